package com.mellevex.smrt.activity;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Logs the event and reports PathInfoActivity's start to Google Analytics. It runs on whichever
 * thread executes this Runnable.
 */
class AnalyticsStartRunnable implements Runnable {
	final PathInfoActivity activity;

	AnalyticsStartRunnable(PathInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.d("SmrtExpress", "GAV: reportActivityStart()");
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}
}
