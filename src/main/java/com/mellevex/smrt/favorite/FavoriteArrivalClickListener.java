/*
 * Toggles one arrival favorite. If the station is in the adapter's unchecked set, it inserts the
 * FAVORITE_ARRIVAL row for the current network again, shows the checked star and removes the
 * station from the set. Otherwise it deletes that row, shows the unchecked star and adds the
 * station to the set.
 */
package com.mellevex.smrt.favorite;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellevex.smrt.R;

class FavoriteArrivalClickListener implements View.OnClickListener {

    final FavoriteArrivalAdapter adapter;
    final String stationId;

    FavoriteArrivalClickListener(FavoriteArrivalAdapter adapter, String stationId) {
        this.adapter = adapter;
        this.stationId = stationId;
    }

    @Override
    public void onClick(View v) {

        // Takes the button's grandparent as the row, so the layout must place the button exactly
        // two levels below the row root.
        View parentRow = (View) v.getParent().getParent();
        ImageView favoriteButton = (ImageView) parentRow.findViewById(R.id.favorite_button);

        String sql;
        Object[] args;
        SQLiteDatabase db = adapter.database.getWritableDatabase();

        // Relies on getStationByCode returning an equal Station each time for contains and remove to
        // match.
        if (adapter.favorites.contains(adapter.dataManager.getStationByCode(stationId))) {
            sql = "INSERT INTO FAVORITE_ARRIVAL VALUES(null, ?, ?, '1')";
            // The region is bound as String.valueOf of getNetwork(), so the insert and the delete
            // use the same REGION text.
            args = new Object[]{stationId, String.valueOf(adapter.dataManager.getNetwork())};
            Toast.makeText(adapter.context, R.string.favorite_added, Toast.LENGTH_SHORT).show();
            favoriteButton.setImageResource(R.drawable.favorite_checked);
            adapter.favorites.remove(adapter.dataManager.getStationByCode(stationId));
        } else {
            sql = "DELETE FROM FAVORITE_ARRIVAL WHERE STATION_ID = ? AND REGION = ?";
            args = new Object[]{stationId, String.valueOf(adapter.dataManager.getNetwork())};
            Toast.makeText(adapter.context, R.string.favorite_deleted, Toast.LENGTH_SHORT).show();
            favoriteButton.setImageResource(R.drawable.favorite_unchecked);
            adapter.favorites.add(adapter.dataManager.getStationByCode(stationId));
        }

        // The statement runs after the toast, the icon and the set have already changed. If it
        // throws, the screen shows a state the database does not have.
        db.execSQL(sql, args);
    }
}
