/*
 * Runnable that logs a debug line and then reports the map activity's stop to the Google Analytics
 * instance.
 */
package com.mellevex.smrt.activity;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

class MapViewStopReporter implements Runnable {

    final MapViewActivity activity;

    MapViewStopReporter(final MapViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        Log.d("SmrtExpress", "GAV: reportActivityStop()");
        GoogleAnalytics.getInstance(this.activity).reportActivityStop(this.activity);
    }
}
