/*
 * Shows one row per Station for map-view favorites: its name, its line display name and its id,
 * plus a star button. The favorites set holds the stations unchecked while this list is showing. A
 * station in that set shows the unchecked star, and any other station shows the checked star. Each
 * bind attaches a FavoriteMapViewClickListener keyed by the station id, which changes both the set
 * and FAVORITE_MAP_VIEW.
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

public class FavoriteMapViewAdapter extends ArrayAdapter {

	// Entries the user has unchecked in this list
	ArrayList favorites = new ArrayList();
	Context context;
	FavoriteDbHelper database;
	private ArrayList items;
	RouteMap2 dataManager;
	private int layoutId;

	public FavoriteMapViewAdapter(Context context, int layoutId, ArrayList favorites, FavoriteDbHelper database) {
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

		// A null entry skips the bind, so a recycled row keeps the text and listener from its
		// earlier position.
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
            // contains relies on Station.equals, so the station looked up by id in the listener
            // must equal this entry.
            favoriteButton.setImageResource(favorites.contains(station) ? R.drawable.favorite_unchecked : R.drawable.favorite_checked);
            // The listener is replaced on every bind, so a recycled row toggles only the station
            // it now shows.
            favoriteButton.setOnClickListener(new FavoriteMapViewClickListener(this, favoriteContent));
		}

		return row;
	}

}
