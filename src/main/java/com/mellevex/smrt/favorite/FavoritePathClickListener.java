/*
 * Finds the items entry whose start and end stations equal the stations looked up from the row's
 * content ids, then toggles that path favorite. An entry in the unchecked set is inserted into
 * FAVORITE_PATH again and removed from the set. Any other entry is deleted and added to the set.
 * At most one entry is handled per click, and if none matches, nothing changes.
 */
package com.mellevex.smrt.favorite;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevex.model.Station;
import com.mellevex.smrt.R;

import java.util.ArrayList;

class FavoritePathClickListener implements View.OnClickListener {

    final FavoritePathAdapter adapter;
    final TextView contentView;
    final Station start;
    final Station end;

    FavoritePathClickListener(FavoritePathAdapter adapter, TextView contentView, Station start, Station end) {
        this.adapter = adapter;
        this.contentView = contentView;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onClick(View v) {

        // Takes the button's grandparent as the row, so the button must sit exactly two levels
        // below the row root.
        View parentRow = (View) v.getParent().getParent();
        ImageView favoriteButton = (ImageView) parentRow.findViewById(R.id.favorite_button);

        // Expects exactly one comma; fewer parts make ids[1] throw.
        String[] ids = contentView.getText().toString().split(",");

        // Scans the items in order and stops at the first entry whose two stations match.
        for (Object item : adapter.items) {
            ArrayList favorite = (ArrayList) item;

            // For example, the content "A,B" splits into ["A","B"]. Only an entry holding stations
            // equal to the lookups for "A" and then "B" matches, so the same stations in reverse
            // order do not.
            if (adapter.dataManager.getStationByCode(ids[0]).equals(favorite.get(0)) && adapter.dataManager.getStationByCode(ids[1]).equals(favorite.get(1))) {
                String sql;
                Object[] args;
                SQLiteDatabase db = adapter.database.getWritableDatabase();

                // Insert and delete both use the raw getId values, so they match the same rows.
                if (adapter.favorites.contains(favorite)) {
                    // The second column is written as null, and the ids come from the start and
                    // end fields rather than from the split text.
                    sql = "INSERT INTO FAVORITE_PATH VALUES(null, ?, null, ?, ?, '1')";
                    args = new Object[]{start.getId(),
                            end.getId(), String.valueOf(adapter.dataManager.getNetwork())};
                    Toast.makeText(adapter.context, R.string.favorite_added, Toast.LENGTH_SHORT).show();
                    favoriteButton.setImageResource(R.drawable.favorite_checked);
                    adapter.favorites.remove(favorite);
                } else {
                    sql = "DELETE FROM FAVORITE_PATH WHERE START_STATION_ID = ? AND END_STATION_ID = ? AND REGION = ?";
                    // The region is bound as String.valueOf of getNetwork(), the same text the
                    // insert stores.
                    args = new Object[]{start.getId(), end.getId(), String.valueOf(adapter.dataManager.getNetwork())};
                    Toast.makeText(adapter.context, R.string.favorite_deleted, Toast.LENGTH_SHORT).show();
                    favoriteButton.setImageResource(R.drawable.favorite_unchecked);
                    adapter.favorites.add(favorite);
                }

                db.execSQL(sql, args);
                // Stops after the first match, so duplicate entries for the same path are never
                // toggled together.
                break;
            }
        }
    }
}
