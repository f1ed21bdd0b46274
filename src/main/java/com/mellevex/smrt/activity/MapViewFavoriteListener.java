/*
 * Stores the map screen's current station as a favorite when the dialog button is pressed, then
 * shows a short toast that names the station's line.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.mellevex.smrt.R;

class MapViewFavoriteListener implements DialogInterface.OnClickListener {

    final MapViewActivity activity;
    final SQLiteDatabase database;

    MapViewFavoriteListener(final MapViewActivity activity,
                            final SQLiteDatabase database) {

        this.activity = activity;
        this.database = database;
    }

    public void onClick(DialogInterface dialog, int id) {

        // The values are bound as parameters; because execSQL throws on error, a failed insert
        // never reaches the toast below.
        this.database.execSQL("INSERT INTO FAVORITE_MAP_VIEW VALUES(null, ?, ?, '1')",
                new Object[] { String.valueOf(this.activity.stationId),
                        String.valueOf(this.activity.network.getNetwork()) });
        Toast.makeText(this.activity, "[" + this.activity.network.getLineNameByCode(this.activity.stationId) + "]\n" +
                this.activity.resources.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
    }
}
