/*
 * Asks the map view's viewport to zoom in each time the bound view is clicked.
 */
package com.mellevex.smrt.main;

import android.view.View;

class RouteMapZoomInClick implements View.OnClickListener {
    final RouteMap map;
    RouteMapZoomInClick(RouteMap routeMap) {
        map = routeMap;
    }

    @Override
    public void onClick(View v) {
        map.mapView.getViewport().zoomIn();
    }
}
