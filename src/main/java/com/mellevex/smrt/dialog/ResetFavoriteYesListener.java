/*
 * On Yes, dismisses the first dialog and deletes every favorite row for the region from the table
 * that matches the holder's function type. It then shows a toast and closes the database.
 */
package com.mellevex.smrt.dialog;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.mellevex.smrt.R;
import com.mellevex.smrt.resource.FunctionType;

class ResetFavoriteYesListener implements DialogInterface.OnClickListener {

    final ResetFavoriteConfirmListener parent;
    final DialogInterface dialog;

    ResetFavoriteYesListener(ResetFavoriteConfirmListener parent, DialogInterface dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface confirmDialog, int which) {
        dialog.dismiss();

        SQLiteDatabase db = parent.holder.dbHelper.getReadableDatabase();
        // A type other than these four deletes nothing, but the toast saying the reset is done
        // still appears.
        if (parent.holder.type == FunctionType.PATH_SEARCH) {
            // The region is bound as String.valueOf(region), so the REGION column must hold the
            // StationTag's string form for any rows to match.
            db.execSQL("DELETE FROM FAVORITE_PATH WHERE REGION = ?", new Object[]{String.valueOf(parent.region)});
        } else if (parent.holder.type == FunctionType.ARRIVAL_INFO) {
            db.execSQL("DELETE FROM FAVORITE_ARRIVAL WHERE REGION = ?", new Object[]{String.valueOf(parent.region)});
        } else if (parent.holder.type == FunctionType.STATION_INFO) {
            db.execSQL("DELETE FROM FAVORITE_INFO WHERE REGION = ?", new Object[]{String.valueOf(parent.region)});
        } else if (parent.holder.type == FunctionType.MAP_VIEW) {
            db.execSQL("DELETE FROM FAVORITE_MAP_VIEW WHERE REGION = ?", new Object[]{String.valueOf(parent.region)});
        }
        Toast.makeText(parent.holder.context, R.string.favorite_reset_done, Toast.LENGTH_SHORT).show();
        db.close();
    }
}
