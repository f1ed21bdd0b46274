package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.mellevex.model.Station;
import com.mellevex.smrt.R;

/**
 * Saves a path favorite when the dialog button is pressed. It inserts the from and to station ids,
 * with the network tag from the activity's routeMap, into FAVORITE_PATH, then shows a short
 * confirmation toast.
 */
class FavoritePathSaveListener implements DialogInterface.OnClickListener {
	final PathInfoActivity activity;
	final SQLiteDatabase database;
	final Station from;
	final Station to;

	FavoritePathSaveListener(PathInfoActivity activity, SQLiteDatabase database, Station from, Station to) {
		this.activity = activity;
		this.database = database;
		this.from = from;
		this.to = to;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The values are positional, so their order must match the FAVORITE_PATH columns. The
		// first and third columns are written as null and the last as '1'.
		database.execSQL("INSERT INTO FAVORITE_PATH VALUES(null, ?, null, ?, ?, '1')",
				new Object[] {String.valueOf(from.getId()), String.valueOf(to.getId()),
				String.valueOf(activity.routeMap.getNetwork())});

		Toast.makeText(activity, "[" + from.getName() + " - " + to.getName() + "]\n" 
				+ activity.resources.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
	}
}
