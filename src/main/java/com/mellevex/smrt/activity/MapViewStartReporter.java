/*
 * Runnable that logs a debug line and then reports the map activity's start to the Google
 * Analytics instance for that activity.
 */
package com.mellevex.smrt.activity;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

class MapViewStartReporter implements Runnable {

    final MapViewActivity activity;

    MapViewStartReporter(final MapViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        Log.d("SmrtExpress", "GAV: reportActivityStart()");
        GoogleAnalytics.getInstance(this.activity).reportActivityStart(this.activity);
    }
}
