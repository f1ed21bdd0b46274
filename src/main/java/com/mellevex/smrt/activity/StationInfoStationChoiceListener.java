/*
 * Handles a branch pick from the dialog opened by StationInfoPageChangeListener: it shows the
 * chosen station and then removes that station from pendingIds.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;

import com.mellevex.model.Station;

import java.util.ArrayList;

class StationInfoStationChoiceListener implements DialogInterface.OnClickListener {

    final StationInfoPageChangeListener parent;
    final ArrayList stations;

    StationInfoStationChoiceListener(final StationInfoPageChangeListener parent, final ArrayList stations) {

        this.parent = parent;
        this.stations = stations;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Station selected = (Station) stations.get(which);
        this.parent.activity.closeSearchAndShow(selected);

        // Integer.valueOf makes remove drop the matching value instead of the element at that
        // position.
        this.parent.activity.pendingIds.remove(Integer.valueOf(selected.getIndex()));
        dialog.dismiss();
    }
}
