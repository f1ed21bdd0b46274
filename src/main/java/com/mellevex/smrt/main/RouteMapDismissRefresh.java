/*
 * When a dialog closes, looks up a station from the map's last query and stored text. If none is
 * found, the map is cleared, undimmed and redrawn. If one is found, both inputs are emptied and
 * the station's id is passed to the map.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

import com.mellevex.model.Station;

class RouteMapDismissRefresh implements DialogInterface.OnDismissListener {
    final RouteMap map;
    RouteMapDismissRefresh(RouteMap routeMap) {
        map = routeMap;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Station station = map.routeData.findStationOnLineByName(
                map.lastQuery, map.storedText);
        if (station == null) {
            map.mapView.clearAll();
            map.mapView.setDimmed(false);
            map.mapView.invalidate();
            return;
        }
        map.storedText = "";
        map.lastQuery = "";
        map.onStationChosen(station.getId());
    }
}
