/*
 * Handles a branch pick from the dialog opened by MapViewPageChangeListener: it selects the chosen
 * station and then drops it from postIds.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;

import com.mellevex.model.Station;

import java.util.ArrayList;

class MapViewStationChoiceListener implements DialogInterface.OnClickListener {

    final MapViewPageChangeListener parent;
    final ArrayList stations;

    MapViewStationChoiceListener(final MapViewPageChangeListener parent, final ArrayList stations) {

        this.parent = parent;
        this.stations = stations;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Station selected = (Station) stations.get(which);
        this.parent.activity.selectStation(selected);

        // Integer.valueOf forces remove(Object), so the value is removed rather than the element
        // at that position.
        this.parent.activity.postIds.remove(Integer.valueOf(selected.getIndex()));
        dialog.dismiss();
    }
}
