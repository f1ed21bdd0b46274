/*
 * Runnable that logs and reports the map activity's stop to Google Analytics, using the activity
 * as both context and reported activity.
 */
package com.mellevex.smrt.main;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

class RouteMapStopAnalytics implements Runnable {
    final RouteMap map;
    RouteMapStopAnalytics(RouteMap routeMap) {
        map = routeMap;
    }

    @Override
    public void run() {
        Log.d("SmrtExpress", "GAV: reportActivityStop()");
        GoogleAnalytics.getInstance(map).reportActivityStop(map);
    }
}
