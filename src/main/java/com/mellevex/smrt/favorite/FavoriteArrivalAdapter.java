/*
 * Shows one row per Station for arrival favorites: its name, its line display name and its id,
 * plus a star button. The favorites set holds the stations the user has unchecked while this list
 * is showing. A row shows the unchecked star only when its station is in that set; every other row
 * is drawn as a saved favorite. Each bind attaches a new FavoriteArrivalClickListener, which
 * updates the database and the set.
 */
package com.mellevex.smrt.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.database.FavoriteDbHelper;

import java.util.ArrayList;

public class FavoriteArrivalAdapter extends ArrayAdapter {

	// Entries the user has unchecked in this list
	ArrayList favorites = new ArrayList();
	Context context;
	FavoriteDbHelper database;
	private ArrayList items;
	RouteMap2 dataManager;
	private int layoutId;

	public FavoriteArrivalAdapter(Context context, int layoutId, ArrayList favorites, FavoriteDbHelper database) {
		super(context, layoutId, favorites);

		this.context = context;
		this.layoutId = layoutId;
		this.items = favorites;
		this.database = database;
        dataManager = ServiceLocator.getRouteMap();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View row = view;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutId, null);
		}

		// Items is the same list passed to super. A null entry leaves a recycled row's old text
		// and listener in place.
		Station station = (Station) items.get(position);

		if (station != null) {

            String stationName = station.getName();
            String lineName = dataManager.getLineDisplayName(station.getLineCode());
            String favoriteContent = station.getId();

			TextView recordStation = (TextView) row.findViewById(R.id.favorite_station);
			TextView recordLine = (TextView) row.findViewById(R.id.favorite_line);
			TextView content = (TextView) row.findViewById(R.id.favorite_content);

			recordStation.setText(stationName);
			recordLine.setText(lineName);
			content.setText(favoriteContent);

            ImageView favoriteButton = (ImageView) row.findViewById(R.id.favorite_button);
            // contains compares with Station.equals, so the station the click listener looks up
            // must equal this one for the star to match.
            favoriteButton.setImageResource(favorites.contains(station) ? R.drawable.favorite_unchecked : R.drawable.favorite_checked);
            // A new listener is attached on every bind, so a recycled row never toggles the
            // station it showed before.
            favoriteButton.setOnClickListener(new FavoriteArrivalClickListener(this, favoriteContent));
		}

		return row;
	}

}
