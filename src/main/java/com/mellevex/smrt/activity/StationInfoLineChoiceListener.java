package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.util.Log;

import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.smrt.database.DatabaseHelper;

/**
 * Applies the line the user picked for a station that serves several lines.
 */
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

        // Stored on the activity before the lookup so later refreshes use the chosen line; which
        // indexes lines directly.
        this.activity.selectedName = this.lines[which];

        Station resolved = this.activity.repository.findStation(this.station.getIndex(), this.activity.selectedName);
        StationRecord record = this.activity.repository.findRecord(resolved);
        Log.d("SmrtExpress", "selectStationLine() Station: " + resolved);

        // The station is shown only when checkTimetable returns true; the dialog is dismissed
        // either way.
        if(DatabaseHelper.checkTimetable(activity, this.activity.timetableKey, record, resolved)) {
            this.activity.showStation(resolved);
        }
        dialog.dismiss();
    }
}
