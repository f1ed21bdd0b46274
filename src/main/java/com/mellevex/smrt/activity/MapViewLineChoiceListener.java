package com.mellevex.smrt.activity;

import android.content.DialogInterface;

import com.mellevex.model.Station;

/**
 * Applies the chosen line to the pager and recenters the map on it.
 */
class MapViewLineChoiceListener implements DialogInterface.OnClickListener {

    final MapViewActivity activity;
    final Station station;
    final String[] lines;

    MapViewLineChoiceListener(final MapViewActivity activity,
                              final String[] lines,
                              final Station station) {

        this.activity = activity;
        this.lines = lines;
        this.station = station;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        this.activity.pendingQuery = this.lines[which];

        Station resolved = this.activity.network.findStationOnLine(this.station.getIndex(), this.activity.pendingQuery);
        // The pager and the map move to the chosen line only when a station is found.
        if(resolved != null)
            this.activity.selectPage(resolved, true);
        dialog.dismiss();
        this.activity.searchPanel.setOpen(false, true);
    }
}
