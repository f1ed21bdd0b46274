/*
 * Keeps the path screen's mode in step with its pager: each selected position is turned into a
 * PathMode using the activity's bestPathMode, logged, and followed by updateTime(false) so the
 * times shown match that mode.
 */
package com.mellevex.smrt.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.mellevex.data.PathMode;

class PathInfoPageChangeListener implements ViewPager.OnPageChangeListener {

    final PathInfoActivity activity;

    PathInfoPageChangeListener(final PathInfoActivity activity) {

        this.activity = activity;
    }

    // Page selected
    @Override
    public void onPageSelected(int position) {

        activity.pathType = PathMode.fromIndex(position, activity.bestPathMode);
        Log.d("SmrtExpress", "setIndicator() Mode : " + String.valueOf(activity.pathType) + ", Position : " + position);

        activity.updateTime(false);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
