package com.mellevex.smrt.activity;

import android.util.Log;

import com.mellevex.model.Station;

/**
 * Refreshes the activity for a station after a page change settles.
 */
class StationInfoPageResetRunnable implements Runnable {

    final StationInfoPageChangeListener parent;
    final Station station;

    StationInfoPageResetRunnable(final StationInfoPageChangeListener parent, final Station station) {

        this.parent = parent;
        this.station = station;
    }

    @Override
    public void run() {

        Log.w("SmrtExpress", "StationContentPagerAdapter -----------------------------------");
        // The page listener is detached before updateContentIndicator so the refresh cannot fire
        // another page selection.
        this.parent.activity.contentIndicator.setOnPageChangeListener(null);
        this.parent.activity.updateContentIndicator(this.station);
    }
}
