/*
 * Starts one refresh round. It keeps realtime on only while the network is up and syncs the
 * switch. It then launches a new search task with that remote flag, schedules the next round after
 * refreshInterval and resets the tick count.
 */
package com.mellevex.smrt.fragment;

import com.mellevex.smrt.task.TimeSearchTask;
import com.mellevex.smrt.util.NetworkChecker;

class ArrivalInfoStarter implements Runnable {
	final ArrivalInfoFragment fragment;

	ArrivalInfoStarter(ArrivalInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.realtimeOn = fragment.realtimeOn && NetworkChecker.isNetworkAvailable(fragment.context);

		if (fragment.realtimeSwitch != null) {
			fragment.realtimeSwitch.setChecked(fragment.realtimeOn);
		}

		fragment.searchTask = new TimeSearchTask(fragment.refreshHandler, fragment.resources, fragment.station);
		fragment.searchTask.setUseRemote(fragment.realtimeOn);
		fragment.searchTask.execute();

		fragment.handler.postDelayed(fragment.refreshRunnable, fragment.refreshInterval);
		// Resets the count that the ticker raises once per second to fill the progress bar.
		fragment.elapsedTicks = 0;
	}
}
