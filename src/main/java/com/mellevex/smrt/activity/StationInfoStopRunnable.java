package com.mellevex.smrt.activity;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Started on a new thread from StationInfoActivity.onStop. It logs the event and reports the
 * activity's stop to Google Analytics.
 */
class StationInfoStopRunnable implements Runnable {
	final StationInfoActivity activity;

	StationInfoStopRunnable(StationInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.d("SmrtExpress", "GAV: reportActivityStop()");
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}
}
