package com.mellevex.smrt.activity;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Started on a new thread from StationInfoActivity.onStart. It logs the event and reports the
 * activity's start to Google Analytics.
 */
class StationInfoStartRunnable implements Runnable {
	final StationInfoActivity activity;

	StationInfoStartRunnable(StationInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.d("SmrtExpress", "GAV: reportActivityStart()");
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}
}
