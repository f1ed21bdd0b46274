package com.mellevex.smrt.activity;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Logs the event and reports PathInfoActivity's stop to Google Analytics. It runs on whichever
 * thread executes this Runnable.
 */
class AnalyticsStopRunnable implements Runnable {
	final PathInfoActivity activity;

	AnalyticsStopRunnable(PathInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Log.d("SmrtExpress", "GAV: reportActivityStop()");
	   	GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}
}
