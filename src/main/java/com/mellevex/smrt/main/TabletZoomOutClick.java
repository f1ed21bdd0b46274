/*
 * Asks the tablet map controller's viewport to zoom out each time the bound view is clicked.
 */
package com.mellevex.smrt.main;

import android.view.View;

class TabletZoomOutClick implements View.OnClickListener {
    final RouteMapTablet tablet;
    TabletZoomOutClick(RouteMapTablet routeMapTablet) {
        tablet = routeMapTablet;
    }

    @Override
    public void onClick(View v) {
        tablet.mapController.getViewport().zoomOut();
    }
}
