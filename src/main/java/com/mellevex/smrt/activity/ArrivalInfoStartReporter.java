/*
 * Runnable that writes a debug log line and then reports the arrival activity's start to the
 * Google Analytics instance for that activity.
 */
package com.mellevex.smrt.activity;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

class ArrivalInfoStartReporter implements Runnable {

    final ArrivalInfoActivity activity;

    ArrivalInfoStartReporter(final ArrivalInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        Log.d("SmrtExpress", "GAV: reportActivityStart()");
        GoogleAnalytics.getInstance(this.activity).reportActivityStart(this.activity);
    }
}
