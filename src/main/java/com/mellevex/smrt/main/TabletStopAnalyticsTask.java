/*
 * Runnable that logs and reports the tablet activity's stop to Google Analytics, using the
 * activity as both context and reported activity.
 */
package com.mellevex.smrt.main;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

class TabletStopAnalyticsTask implements Runnable {
    final RouteMapTablet tablet;
    TabletStopAnalyticsTask(RouteMapTablet routeMapTablet) {
        tablet = routeMapTablet;
    }

    @Override
    public void run() {
        Log.d("SmrtExpress", "GAV: reportActivityStop()");
        GoogleAnalytics.getInstance(tablet).reportActivityStop(tablet);
    }
}
