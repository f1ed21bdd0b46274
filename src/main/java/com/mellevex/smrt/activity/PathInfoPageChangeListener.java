package com.mellevex.smrt.activity;

import android.support.v4.view.ed;
import android.util.Log;

import com.mellevex.data.PathMode;

/**
 * Switches the path mode when the user swipes to another page.
 */
class PathInfoPageChangeListener implements ed {

    final PathInfoActivity activity;

    PathInfoPageChangeListener(final PathInfoActivity activity) {

        this.activity = activity;
    }

    // Page selected
    @Override
    public void a(int position) {

        // The mode comes from the page position and the activity's mode list.
        activity.mode = PathMode.fromPosition(position, activity.modeList);
        Log.d("SmrtExpress", "setIndicator() Mode : " + String.valueOf(activity.mode) + ", Position : " + position);

        activity.refreshPath(false);
    }

    @Override
    public void a(int i, float v, int i1) {

    }

    @Override
    public void b(int i) {

    }
}
