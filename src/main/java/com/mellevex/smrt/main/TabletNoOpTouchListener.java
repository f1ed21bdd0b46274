/*
 * Touch listener that always returns false, so it never consumes a touch and the view's normal
 * handling goes on.
 */
package com.mellevex.smrt.main;

import android.view.MotionEvent;
import android.view.View;

class TabletNoOpTouchListener implements View.OnTouchListener {
    final RouteMapTablet tablet;
    TabletNoOpTouchListener(RouteMapTablet routeMapTablet) {
        tablet = routeMapTablet;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
