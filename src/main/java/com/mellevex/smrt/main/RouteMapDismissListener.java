package com.mellevex.smrt.main;

import android.content.DialogInterface;

/**
 * Dismiss handler for the route map's station dialog; it either closes the help panel or moves the
 * guided help forward.
 */
class RouteMapDismissListener implements DialogInterface.OnDismissListener {
    final RouteMap map;
    final String station;

    RouteMapDismissListener(RouteMap map, String station) {
        this.map = map;
        this.station = station;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // A pendingFunction of -1 means no function was picked, so the dismiss only closes help
        // and redraws the map.
        if (map.pendingFunction == -1) {
            map.helpPanel.setOpen(false, false);
            map.mapView.invalidate();
        } else {
            // Skip the two express entries when the station is not an express stop
            if (!map.routeData.isStationActive(station) && map.pendingFunction >= 3) {
                // Adding 2 shifts the choice past the two express entries, e.g. 3 becomes 5.
                map.pendingFunction += 2;
            }
            map.openSelectedStation();
        }
    }
}
