/*
 * Handles a pick from the station screen's line-choice list. It records the chosen line in
 * currentTarget and finds the same station on that line. It closes the search and shows that
 * station only if the timetable check passes, and it closes the dialog in every case.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.util.Log;

import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.smrt.database.DatabaseHelper;

class StationInfoLineChoiceListener implements DialogInterface.OnClickListener {

    final StationInfoActivity activity;
    final Station station;
    final String[] lines;

    StationInfoLineChoiceListener(final StationInfoActivity activity,
                                  final String[] lines,
                                  final Station station) {

        this.activity = activity;
        this.lines = lines;
        this.station = station;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which indexes lines directly, so the dialog's items must be this same array in the same
        // order.
        this.activity.currentTarget = this.lines[which];

        Station resolved = this.activity.routeMap.findStationOnLine(this.station.getIndex(), this.activity.currentTarget);
        StationRecord record = this.activity.routeMap.getLineOf(resolved);
        Log.d("SmrtExpress", "selectStationLine() Station: " + resolved);

        // When checkTimetable returns false, the search stays open and the screen keeps its
        // current station.
        if(DatabaseHelper.checkTimetable(activity, this.activity.arrivalRepository, record, resolved)) {
            this.activity.closeSearchAndShow(resolved);
        }
        dialog.dismiss();
    }
}
