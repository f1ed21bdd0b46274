/*
 * Asks the map view's viewport to zoom out each time the bound view is clicked.
 */
package com.mellevex.smrt.main;

import android.view.View;

class RouteMapZoomOutClick implements View.OnClickListener {
    final RouteMap map;
    RouteMapZoomOutClick(RouteMap routeMap) {
        map = routeMap;
    }

    @Override
    public void onClick(View v) {
        map.mapView.getViewport().zoomOut();
    }
}
