/*
 * Saves the station screen's current target as a favorite when the dialog button is pressed. The
 * row holds the target, the function type and the network. A toast then shows the line name
 * together with the station name passed in.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.mellevex.smrt.R;

class StationInfoFavoriteListener implements DialogInterface.OnClickListener {

    final StationInfoActivity activity;
    final SQLiteDatabase database;
    final String stationName;

    StationInfoFavoriteListener(final StationInfoActivity activity,
                                final SQLiteDatabase database,
                                final String stationName) {

        this.activity = activity;
        this.database = database;
        this.stationName = stationName;
    }

    public void onClick(DialogInterface dialog, int id) {

        // The three values are bound as parameters; execSQL throws on error, so the toast below
        // appears only after a successful insert.
        this.database.execSQL("INSERT INTO FAVORITE_INFO VALUES(null, ?, ?, ?, '1')",
                new Object[] { String.valueOf(this.activity.targetName),
                        String.valueOf(this.activity.functionType),
                        String.valueOf(this.activity.routeMap.getNetwork()) });
        // stationName comes from the constructor rather than the activity, so the toast shows
        // whatever name the dialog was built with.
        Toast.makeText(this.activity, "[" + this.activity.routeMap.getLineNameByCode(this.activity.targetName) + " - " + this.stationName + "]\n" +
                this.activity.resources.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
    }
}
