/*
 * Clears the arrival search field on every touch event and returns false, so the field still
 * handles the touch itself.
 */
package com.mellevex.smrt.activity;

import android.view.MotionEvent;
import android.view.View;

class ArrivalInfoTouchListener implements View.OnTouchListener {

    final ArrivalInfoActivity activity;

    ArrivalInfoTouchListener(final ArrivalInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        this.activity.stationSearch.setText("");
        return false;
    }
}
