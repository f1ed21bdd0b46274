/*
 * Shows station-function favorites. Each item is a two-element list of a station id string and a
 * function code string. The title is the station name plus the FragmentCatalog name for the
 * function, and the content is "id,function"; for example, ["S1","2"] gives the content "S1,2".
 * The favorites set holds the entries unchecked during this screen, and that decides which star
 * each row shows. A FavoriteInfoClickListener toggles both the set and the database.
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
import com.mellevex.smrt.resource.FragmentCatalog;

import java.util.ArrayList;

public class FavoriteInfoAdapter extends ArrayAdapter {

	// Entries the user has unchecked in this list
	ArrayList favorites = new ArrayList();
	Context context;
	FavoriteDbHelper database;
	private ArrayList items;
	RouteMap2 dataManager;
	private int layoutId;

	public FavoriteInfoAdapter(Context context, int layoutId, ArrayList favorites, FavoriteDbHelper database) {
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

		ArrayList favorite = (ArrayList) items.get(position);

		if (favorite != null) {

            String stationId = (String) favorite.get(0);
            String function = (String) favorite.get(1);
            // parseInt throws NumberFormatException if the stored function text is not a decimal
            // integer.
            int functionType = Integer.parseInt(function);

            // The result is dereferenced below, so every stored id must resolve to a Station.
            Station station = dataManager.getStationByCode(stationId);
            String record = FragmentCatalog.getName(functionType);

            String stationName = station.getName();
            String lineName = dataManager.getLineDisplayName(station.getLineCode());
            // The content uses the parsed int, so a stored function of "02" shows as "S1,2" here,
            // while the listener is still given "02".
            String favoriteContent = stationId + "," + functionType;

			TextView recordView = (TextView) row.findViewById(R.id.favorite_station);
			TextView recordLine = (TextView) row.findViewById(R.id.favorite_line);
			TextView content = (TextView) row.findViewById(R.id.favorite_content);

			recordView.setText(stationName + " - " + record);
            // Marks the title as selected, which a marquee-ellipsized TextView needs before it
            // will scroll.
            recordView.setSelected(true);
            recordLine.setText(lineName);
            content.setText(favoriteContent);

            ImageView favoriteButton = (ImageView) row.findViewById(R.id.favorite_button);
            // contains uses ArrayList.equals, which compares element by element, so a fresh list
            // holding the same two strings matches this entry.
            favoriteButton.setImageResource(favorites.contains(favorite) ? R.drawable.favorite_unchecked : R.drawable.favorite_checked);
            // The listener gets the original function string, so SQL uses the stored text and not
            // the parsed int.
            favoriteButton.setOnClickListener(new FavoriteInfoClickListener(this, stationId, function));
		}

		return row;
	}
}
