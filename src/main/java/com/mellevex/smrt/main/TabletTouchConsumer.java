/*
 * Touch listener whose return value is fixed when it is built: true consumes every touch on the
 * view, false lets every touch pass on.
 */
package com.mellevex.smrt.main;

import android.view.MotionEvent;
import android.view.View;

class TabletTouchConsumer implements View.OnTouchListener {
    final RouteMapTablet tablet;
    final boolean consume;
    TabletTouchConsumer(final RouteMapTablet routeMapTablet, final boolean consume2) {
        tablet = routeMapTablet;
        consume = consume2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return consume;
    }
}
