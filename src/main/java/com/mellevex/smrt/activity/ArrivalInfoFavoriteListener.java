/*
 * Saves the arrival screen's current station as a favorite when the dialog button is pressed, then
 * confirms it with a short toast that names the station's line.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.mellevex.smrt.R;

class ArrivalInfoFavoriteListener implements DialogInterface.OnClickListener {

    final ArrivalInfoActivity activity;
    final SQLiteDatabase database;

    ArrivalInfoFavoriteListener(final ArrivalInfoActivity activity,
                                final SQLiteDatabase database) {

        this.activity = activity;
        this.database = database;
    }

    public void onClick(DialogInterface dialog, int id) {

        // The station id and network are bound as parameters rather than joined into the SQL text,
        // so their contents cannot change the statement.
        this.database.execSQL("INSERT INTO FAVORITE_ARRIVAL VALUES(null, ?, ?, '1')",
                new Object[] { String.valueOf(this.activity.targetStationId),
                        String.valueOf(this.activity.stationDirectory.getNetwork()) });
        // execSQL throws on failure, so this toast appears only after the row has been inserted.
        Toast.makeText(this.activity, "[" + this.activity.stationDirectory.getLineNameByCode(this.activity.targetStationId) + "]\n" +
                this.activity.resources.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
    }
}
