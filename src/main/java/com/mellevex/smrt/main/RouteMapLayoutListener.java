/*
 * Layout callback that stores the pane height on the route map the first time a usable layout
 * arrives. It also passes that height to the map view as a pixel offset.
 */
package com.mellevex.smrt.main;

import android.util.Log;

import com.mellevex.smrt.widget.SlidingTabLayout;

class RouteMapLayoutListener implements SlidingTabLayout.OnLayoutListener {
    final RouteMap map;

    RouteMapLayoutListener(RouteMap routeMap) {
        this.map = routeMap;
    }

    @Override
    public void onLayout2(boolean changed, int left, int top, int right, int bottom) {
        // A paneHeight of 0 means not yet measured, so this runs only until a nonzero value is
        // stored.
        if (map.paneHeight == 0) {
            Log.i("SmrtExpress", String.format("onLayout() %d, %d, %d, %d", left, top, right, bottom));
            Log.i("SmrtExpress", String.format("onLayout() Toolbar: %d, HeaderView: %d", map.toolbar.getHeight(), map.header.getHeight()));

            // The height is twice the reported bottom edge, so a bottom of 120 stores 240. A
            // bottom of 0 leaves paneHeight at 0, and the next layout tries again.
            map.paneHeight = bottom * 2;
            // If the map view does not exist yet, only the height is stored.
            if (map.mapView != null) {
                map.mapView.setPixelOffset(map.paneHeight);
            }
        }
    }
}
