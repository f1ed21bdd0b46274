/*
 * Toggles one map-view favorite. If the station is in the adapter's unchecked set, its
 * FAVORITE_MAP_VIEW row for the current network is inserted again, the star turns checked and the
 * station leaves the set. Otherwise the row is deleted, the star turns unchecked and the station
 * joins the set.
 */
package com.mellevex.smrt.favorite;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellevex.smrt.R;

class FavoriteMapViewClickListener implements View.OnClickListener {

    final FavoriteMapViewAdapter adapter;
    final String stationId;

    FavoriteMapViewClickListener(FavoriteMapViewAdapter adapter, String stationId) {
        this.adapter = adapter;
        this.stationId = stationId;
    }

    @Override
    public void onClick(View v) {

        // Takes the button's grandparent as the row, so the layout must keep the button exactly
        // two levels below the row root.
        View parentRow = (View) v.getParent().getParent();
        ImageView favoriteButton = (ImageView) parentRow.findViewById(R.id.favorite_button);

        String sql;
        Object[] args;
        SQLiteDatabase db = adapter.database.getWritableDatabase();

        // Relies on getStationByCode returning an equal Station for the list lookups to match.
        if (adapter.favorites.contains(adapter.dataManager.getStationByCode(stationId))) {
            sql = "INSERT INTO FAVORITE_MAP_VIEW VALUES(null, ?, ?, '1')";
            // The region is bound as String.valueOf of getNetwork(), so the delete branch matches
            // the rows this branch inserts.
            args = new Object[]{stationId, String.valueOf(adapter.dataManager.getNetwork())};
            Toast.makeText(adapter.context, R.string.favorite_added, Toast.LENGTH_SHORT).show();
            favoriteButton.setImageResource(R.drawable.favorite_checked);
            adapter.favorites.remove(adapter.dataManager.getStationByCode(stationId));
        } else {
            sql = "DELETE FROM FAVORITE_MAP_VIEW WHERE STATION_ID = ? AND REGION = ?";
            args = new Object[]{stationId, String.valueOf(adapter.dataManager.getNetwork())};
            Toast.makeText(adapter.context, R.string.favorite_deleted, Toast.LENGTH_SHORT).show();
            favoriteButton.setImageResource(R.drawable.favorite_unchecked);
            adapter.favorites.add(adapter.dataManager.getStationByCode(stationId));
        }

        // The SQL runs last; if it throws, the icon and the set already show the new state.
        db.execSQL(sql, args);
    }
}
