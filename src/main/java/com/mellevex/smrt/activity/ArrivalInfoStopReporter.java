/*
 * Runnable that writes a debug log line and then reports the arrival activity's stop to the Google
 * Analytics instance for that activity.
 */
package com.mellevex.smrt.activity;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

class ArrivalInfoStopReporter implements Runnable {

    final ArrivalInfoActivity activity;

    ArrivalInfoStopReporter(final ArrivalInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        Log.d("SmrtExpress", "GAV: reportActivityStop()");
        GoogleAnalytics.getInstance(this.activity).reportActivityStop(this.activity);
    }
}
