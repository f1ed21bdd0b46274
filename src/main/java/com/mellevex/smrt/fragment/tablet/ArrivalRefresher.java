/*
 * Runs one refresh cycle. It starts a new TimeSearchTask that reports to updateHandler for the
 * fragment's station. It then reposts arrivalUpdater after refreshInterval and resets the elapsed
 * count that ProgressTicker shows.
 */
package com.mellevex.smrt.fragment.tablet;

import com.mellevex.smrt.task.TimeSearchTask;
import com.mellevex.smrt.util.NetworkChecker;

class ArrivalRefresher implements Runnable {

    ArrivalRefresher(ArrivalInfoFragment fragment) {

        this.fragment = fragment;
    }

    public void run() {

        // Realtime stays on only while a network is available. Once it has dropped to false, this
        // line never turns it back on.
        fragment.realtimeOn = fragment.realtimeOn && NetworkChecker.isNetworkAvailable(fragment.context);

        if (fragment.realtimeSwitch != null)
            fragment.realtimeSwitch.setChecked(fragment.realtimeOn);

        fragment.searchTask = new TimeSearchTask(fragment.updateHandler, fragment.resources, fragment.station);

        // Remote use follows the switch state set just above. With no switch, the task always runs
        // without remote data.
        boolean useRemote = fragment.realtimeSwitch != null && fragment.realtimeSwitch.isChecked();
        fragment.searchTask.setUseRemote(useRemote);
        fragment.searchTask.execute(new Void[0]);
        fragment.handler.postDelayed(fragment.arrivalUpdater, fragment.refreshInterval);

        // Zeroing elapsed restarts the progress bar count for the next interval.
        fragment.elapsed = 0;
    }

    final ArrivalInfoFragment fragment;
}
