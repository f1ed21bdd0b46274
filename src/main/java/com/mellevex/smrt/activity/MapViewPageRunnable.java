/*
 * Runnable that sets the map pager to the activity's currentIndex and then moves the map to the
 * station given at construction; currentIndex is read when the runnable runs, not when it is
 * created.
 */
package com.mellevex.smrt.activity;

import com.mellevex.model.Station;

class MapViewPageRunnable implements Runnable {

    final MapViewActivity activity;
    final Station station;

    MapViewPageRunnable(final MapViewActivity activity, final Station station) {

        this.activity = activity;
        this.station = station;
    }

    @Override
    public void run() {

        this.activity.indicator.setCurrentItem(this.activity.currentIndex);
        this.activity.moveToStation(this.station, false);
    }
}
