/*
 * Asks the tablet map controller's viewport to zoom in each time the bound view is clicked.
 */
package com.mellevex.smrt.main;

import android.view.View;

class TabletZoomInClick implements View.OnClickListener {
    final RouteMapTablet tablet;
    TabletZoomInClick(RouteMapTablet routeMapTablet) {
        tablet = routeMapTablet;
    }

    @Override
    public void onClick(View v) {
        tablet.mapController.getViewport().zoomIn();
    }
}
