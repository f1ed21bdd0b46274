/*
 * Toggles one station-function favorite in FAVORITE_INFO for the current network. An entry found
 * in the adapter's unchecked set is inserted again and removed from the set. Any other entry is
 * deleted and added to the set. The star icon switches to match.
 */
package com.mellevex.smrt.favorite;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellevex.smrt.R;

import java.util.ArrayList;

class FavoriteInfoClickListener implements View.OnClickListener {

    final FavoriteInfoAdapter adapter;
    final String stationId;
    final String function;

    FavoriteInfoClickListener(FavoriteInfoAdapter adapter, String stationId, String function) {
        this.adapter = adapter;
        this.stationId = stationId;
        this.function = function;
    }

    @Override
    public void onClick(View v) {

        // Takes the button's grandparent as the row, so the button must sit exactly two levels
        // below the row root.
        View parentRow = (View) v.getParent().getParent();
        ImageView favoriteButton = (ImageView) parentRow.findViewById(R.id.favorite_button);

        String sql;
        Object[] args;
        SQLiteDatabase db = adapter.database.getWritableDatabase();

        // Builds a new list equal to the adapter entry. Because ArrayList equality compares
        // elements, contains, remove and add all match it without needing the original object.
        ArrayList target = new ArrayList();
        target.add(stationId);
        target.add(function);

        if (adapter.favorites.contains(target)) {
            sql = "INSERT INTO FAVORITE_INFO VALUES(null, ?, ?, ?, '1')";
            // All three values are bound as text, with the region taken from String.valueOf of
            // getNetwork().
            args = new Object[]{stationId, function, String.valueOf(adapter.dataManager.getNetwork())};
            Toast.makeText(adapter.context, R.string.favorite_added, Toast.LENGTH_SHORT).show();
            favoriteButton.setImageResource(R.drawable.favorite_checked);
            adapter.favorites.remove(target);
        } else {
            sql = "DELETE FROM FAVORITE_INFO WHERE STATION_ID = ? AND FUNCTION = ? AND REGION = ?";
            args = new Object[]{stationId, function, String.valueOf(adapter.dataManager.getNetwork())};
            Toast.makeText(adapter.context, R.string.favorite_deleted, Toast.LENGTH_SHORT).show();
            favoriteButton.setImageResource(R.drawable.favorite_unchecked);
            adapter.favorites.add(target);
        }

        // Runs after the icon and the set have changed. A failing statement leaves the screen
        // showing a state the table does not have.
        db.execSQL(sql, args);
    }
}
