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
        // A helpStep of -1 means no guided help is running, so the dismiss only closes help and
        // redraws the map.
        if (map.helpStep == -1) {
            map.helpPanel.setOpen(false, false);
            map.routeMapView.refresh();
        } else {
            // Skip two help steps when the station is not a transfer station
            if (!map.stationDb.isTransferStation(station) && map.helpStep >= 3) {
                // Adding 2 before advanceHelp() lands three steps ahead, e.g. step 3 becomes 6.
                map.helpStep += 2;
            }
            map.advanceHelp();
        }
    }
}
