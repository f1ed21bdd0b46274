package com.mellevex.smrt.activity;

/**
 * Moves the pager to stationIndex once it runs on the view's queue.
 */
class ArrivalInfoPageRunnable implements Runnable {

    final ArrivalInfoActivity activity;

    ArrivalInfoPageRunnable(final ArrivalInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        this.activity.pageIndicator.setCurrentItem(this.activity.stationIndex);
    }
}
