/*
 * Runs a day change posted by PathInfoSpinnerListener. It shows a wait dialog, sets the day from
 * the spinner position through DayType.fromIndex, reloads results with false, then dismisses the
 * dialog.
 */
package com.mellevex.smrt.activity;

import com.mellevex.a.timetable.DayType;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

class SpinnerSelectRunnable implements Runnable {
	final PathInfoSpinnerListener listener;
	final int position;

	SpinnerSelectRunnable(PathInfoSpinnerListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void run() {
		//Show wait dialog
		final WaitDialog dialog = new WaitDialog(listener.activity, R.string.message_searching);
		dialog.start();
		
		//Set fields and find result
		listener.activity.pathSearcher.searchOnDay(DayType.fromIndex(position), false);
		listener.activity.reloadResults(false);
		
		//Dismiss wait dialog
		dialog.dismissAndStop();
	}
}
