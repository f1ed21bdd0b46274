/*
 * Builds the global analytics tracker off the main thread, started from SmrtExpress.onCreate, and
 * stores it in the application's tracker map, where getTracker later returns it instead of
 * creating another.
 */
package com.mellevex.smrt;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

class TrackerInitializer implements Runnable {
	
	TrackerInitializer(SmrtExpress smrtExpress) {
		this.app = smrtExpress;
	}
	
	@Override
	public void run(){
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
		analytics.enableAutoActivityReports(app);
		Tracker t = analytics.newTracker(R.xml.global_tracker);
		
		t.enableAutoActivityTracking(true);
		t.enableAdvertisingIdCollection(true);
		t.enableExceptionReporting(true);
		app.trackers.put(TrackerType.GLOBAL_TRACKER, t);
	}
	
	final SmrtExpress app;
	
}
