/*
 * When a suggestion is picked on the tablet, resolves its text to a station code and then a
 * station. It clears the map, adds only that station, centres on its position and closes the
 * dialog.
 */
package com.mellevex.smrt.main;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.mellevex.model.Station;

class TabletSearchItemClick implements AdapterView.OnItemClickListener {
    final TabletStationSearchClick parent;
    final AlertDialog dialog;
    TabletSearchItemClick(TabletStationSearchClick tabletStationSearchClick, AlertDialog dialog) {
        this.parent = tabletStationSearchClick;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The parameter named parent here is the adapter view; this.parent is the search click
        // that leads to the tablet.
        String name = parent.getAdapter().getItem(pos).toString();						
        String normalized = this.parent.tablet.stationRepository.getFirstStationCode(name);
        Station station = this.parent.tablet.stationRepository.getStationByCode(normalized);
        this.parent.tablet.mapController.clearAll();
        this.parent.tablet.mapController.addStation(station);
        this.parent.tablet.mapController.moveTo(station.getPosition());
        dialog.dismiss();
    }  
}
