/*
 * Scrolls the tablet map to the first station's coordinates, offset by +170 on x and -30 on y.
 */
package com.mellevex.smrt.main;

import com.mellevex.model.Point2;

class TabletCenterStationTask implements Runnable {
    final RouteMapTablet tablet;
    TabletCenterStationTask(RouteMapTablet routeMapTablet) {
        tablet = routeMapTablet;
    }

    @Override
    public void run() {
        final String stationName = tablet.mapController.getFirstStationName();
        Point2 point2 = tablet.stationRepository.getCoordinates(stationName);
        // A station at (500, 300) scrolls the map to (670, 270).
        tablet.mapController.scrollTo(point2.getX() + 170f, point2.getY() - 30f);
    }
}
