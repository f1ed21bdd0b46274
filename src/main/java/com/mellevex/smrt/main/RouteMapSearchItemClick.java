/*
 * When a suggestion is picked, resolves its text to a station code and then a station. It replaces
 * whatever the map shows with that one station, centres the map on it and closes the dialog.
 */
package com.mellevex.smrt.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.mellevex.model.Station;

class RouteMapSearchItemClick implements AdapterView.OnItemClickListener {
    final RouteMapStationSearchClick parent;
    final AlertDialog dialog;
    RouteMapSearchItemClick(RouteMapStationSearchClick routeMapStationSearchClick,
            AlertDialog dialog) {
        this.parent = routeMapStationSearchClick;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The item's toString is taken as the name handed to getFirstStationCode.
        String name = adapterView.getAdapter().getItem(pos).toString();						
        String normalized = parent.map.routeData.getFirstStationCode(name);
        Station station = parent.map.routeData.getStationByCode(normalized);
        parent.map.mapView.clearAll();
        parent.map.mapView.addStation(station);
        parent.map.mapView.moveTo(station.getPosition());
        dialog.dismiss();	
    }  
}
