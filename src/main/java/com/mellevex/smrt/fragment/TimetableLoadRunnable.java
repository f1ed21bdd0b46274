/*
 * Runs the fragment's timetable load on the UI queue. A wait dialog surrounds the load only while
 * showLoading is set, and the flag is cleared afterwards so later runs skip the dialog.
 */
package com.mellevex.smrt.fragment;

import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

class TimetableLoadRunnable implements Runnable {
	final TimetableFragment fragment;

	TimetableLoadRunnable(TimetableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		WaitDialog waitDialog = null;

		if (fragment.showLoading) {
			waitDialog = new WaitDialog(fragment.context, R.string.message_loading);
			waitDialog.start();
		}

		fragment.loadTimetable(fragment.station, fragment.timetableIndex);

		if (fragment.showLoading) {
			fragment.showLoading = false;
			// Non-null here because the same flag was checked before the load.
			waitDialog.dismissAndStop();
		}
	}
}
