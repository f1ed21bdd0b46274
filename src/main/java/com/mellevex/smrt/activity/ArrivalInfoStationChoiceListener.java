/*
 * Handles a branch pick from the dialog opened by ArrivalInfoPageChangeListener: it selects the
 * chosen station and then clears that station's pending prompt.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;

import com.mellevex.model.Station;

import java.util.ArrayList;

class ArrivalInfoStationChoiceListener implements DialogInterface.OnClickListener {

    final ArrivalInfoPageChangeListener parent;
    final ArrayList stations;

    ArrivalInfoStationChoiceListener(final ArrivalInfoPageChangeListener parent, final ArrayList stations) {

        this.parent = parent;
        this.stations = stations;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Station selected = (Station) stations.get(which);
        this.parent.activity.selectStation(selected);

        // Integer.valueOf makes remove drop the matching value rather than the element at that
        // position.
        this.parent.activity.pageItems.remove(Integer.valueOf(selected.getIndex()));
        dialog.dismiss();
    }
}
