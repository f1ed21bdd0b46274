/*
 * Clears the map search field on every touch event and returns false, so the field's own touch
 * handling still runs.
 */
package com.mellevex.smrt.activity;

import android.view.MotionEvent;
import android.view.View;

class MapViewTouchListener implements View.OnTouchListener {

    final MapViewActivity activity;

    MapViewTouchListener(final MapViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        this.activity.searchView.setText("");
        return false;
    }
}
