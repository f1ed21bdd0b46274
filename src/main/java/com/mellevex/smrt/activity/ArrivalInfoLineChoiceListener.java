/*
 * Handles a pick from the line-choice list. It records the chosen line on the activity and finds
 * the same station on that line. It moves the arrival screen there only if the timetable check
 * passes, and it closes the dialog either way.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;

import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.smrt.database.DatabaseHelper;

class ArrivalInfoLineChoiceListener implements DialogInterface.OnClickListener {

    final ArrivalInfoActivity activity;
    final Station station;
    final String[] lines;

    ArrivalInfoLineChoiceListener(final ArrivalInfoActivity activity,
                                  final String[] lines,
                                  final Station station) {

        this.activity = activity;
        this.lines = lines;
        this.station = station;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which indexes this array directly, so the dialog's items must come from the same array
        // in the same order.
        this.activity.pendingQuery = this.lines[which];

        Station resolved = this.activity.stationDirectory.findStationOnLine(this.station.getIndex(), this.activity.pendingQuery);
        StationRecord record = this.activity.stationDirectory.getLineOf(resolved);

        // A false result from checkTimetable leaves the screen on its current station.
        if(DatabaseHelper.checkTimetable(activity, this.activity.arrivalRepository, record, resolved)) {
            this.activity.selectStation(resolved);
        }
        dialog.dismiss();
    }
}
