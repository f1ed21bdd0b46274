/*
 * Root layered view of the route map: it clears its buffer as background and places the map view
 * in the lower part of the pane.
 */
package com.mellevex.smrt.main;

import android.util.Log;

import com.android.gallery3d.ui.LayeredView;
import com.android.gallery3d.ui.RenderCanvas;

class RouteMapPane extends LayeredView {
    final RouteMap routeMap;
    RouteMapPane(RouteMap mapView) {
        routeMap = mapView;
    }

    @Override
    protected void onDrawBackground(RenderCanvas c) {
        c.clearBuffer();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d("SmrtExpress", "RootPane : onLayout() " + routeMap.paneHeight);
        // Coordinates are relative to this view. With paneHeight 400 and a 480-high pane, the map
        // spans y 200 to 480.
        routeMap.mapView.layout(0, routeMap.paneHeight / 2, right - left, bottom - top);
    }
}
