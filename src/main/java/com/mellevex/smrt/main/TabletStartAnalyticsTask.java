/*
 * Runnable that logs and reports the tablet activity's start to Google Analytics, using the
 * activity as both context and reported activity.
 */
package com.mellevex.smrt.main;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

class TabletStartAnalyticsTask implements Runnable {
    final RouteMapTablet tablet;
    TabletStartAnalyticsTask(RouteMapTablet routeMapTablet) {
        tablet = routeMapTablet;
    }

    @Override
    public void run() {
        Log.d("SmrtExpress", "GAV: reportActivityStart()");
        GoogleAnalytics.getInstance(tablet).reportActivityStart(tablet);
    }
}
