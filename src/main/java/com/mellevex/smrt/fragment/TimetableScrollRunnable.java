/*
 * Runs scrollToCurrentHour once; loadTimetable posts it after the rows are added.
 */
package com.mellevex.smrt.fragment;

class TimetableScrollRunnable implements Runnable {
	final TimetableFragment fragment;

	TimetableScrollRunnable(TimetableFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.scrollToCurrentHour();
	}
}
