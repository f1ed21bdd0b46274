package com.mellevex.smrt.main;

import android.content.DialogInterface;

import com.mellevex.model.Station;

/**
 * On dismiss, centres on the selected station if it is on the chosen line. Otherwise it clears the
 * map and undims it.
 */
class RouteMapDismissRefresh implements DialogInterface.OnDismissListener {
    final RouteMap map;
    RouteMapDismissRefresh(RouteMap routeMap) {
        map = routeMap;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Station station = map.database.findStationInLine(
                map.stationName, map.lineCode);
        if (station == null) {
            map.photoView.clearAll();
            map.photoView.setDimmed(false);
            map.photoView.redraw();
            return;
        }
        // The selection is reset only on success, so a failed lookup keeps the old values.
        map.lineCode = "";
        map.stationName = "";
        map.centerOnStation(station.getId());
    }
}
