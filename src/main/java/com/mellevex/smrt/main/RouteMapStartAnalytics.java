/*
 * Runnable that logs and reports the map activity's start to Google Analytics, using the activity
 * as both context and reported activity.
 */
package com.mellevex.smrt.main;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

class RouteMapStartAnalytics implements Runnable {
    final RouteMap map;
    RouteMapStartAnalytics(RouteMap routeMap) {
        map = routeMap;
    }

    @Override
    public void run() {
        Log.d("SmrtExpress", "GAV: reportActivityStart()");
        GoogleAnalytics.getInstance(map).reportActivityStart(map);
    }
}
