package com.mellevex.smrt.activity;

/**
 * Posted so the pager moves to pagerPosition after the current layout pass.
 */
class StationInfoPageRunnable implements Runnable {

    final StationInfoActivity activity;

    StationInfoPageRunnable(final StationInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        this.activity.viewPager.setCurrentItem(this.activity.pagerPosition);
    }
}
