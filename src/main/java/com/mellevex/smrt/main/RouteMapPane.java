package com.mellevex.smrt.main;

import android.util.Log;

import com.android.gallery3d.ui.i;
import com.android.gallery3d.ui.r;

/**
 * Root pane that lays out the route map's photo view.
 */
class RouteMapPane extends r {
    final RouteMap routeMap;
    RouteMapPane(RouteMap mapView) {
        routeMap = mapView;
    }

    @Override
    protected void b(i c) {
        c.a();
    }

    @Override
    protected void a(boolean changed, int left, int top, int right, int bottom) {
        Log.d("SmrtExpress", "RootPane : onLayout() " + routeMap.paneHeight);
        // The view starts halfway down paneHeight and fills the rest of the pane's width and
        // height.
        routeMap.photoView.setBounds(0, routeMap.paneHeight / 2, right - left, bottom - top);
    }
}
