package com.mellevex.smrt.activity;

/**
 * Posted so the pager moves to stationPosition after the current layout pass.
 */
class StationInfoPageRunnable implements Runnable {

    final StationInfoActivity activity;

    StationInfoPageRunnable(final StationInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        this.activity.stationIndicator.setCurrentItem(this.activity.stationPosition);
    }
}
