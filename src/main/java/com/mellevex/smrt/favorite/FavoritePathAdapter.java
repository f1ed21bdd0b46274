/*
 * Shows path favorites. Each item is a two-element list of a start Station and an end Station. A
 * row shows "start name - end name" as its title and "startId,endId" as its hidden content, with a
 * star that reads the unchecked favorites set. Each bind hands the row's content view and both
 * stations to a FavoritePathClickListener, which toggles the set and FAVORITE_PATH.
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

public class FavoritePathAdapter extends ArrayAdapter {

	// Entries the user has unchecked in this list
	ArrayList favorites = new ArrayList();
	Context context;
	FavoriteDbHelper database;
	ArrayList items;
	RouteMap2 dataManager;
	private int layoutId;

	public FavoritePathAdapter(Context context, int layoutId, ArrayList favorites, FavoriteDbHelper database) {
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

		// Both get calls run before the null check, so every entry must be a non-null list with at
		// least two elements; only null stations skip the bind.
		Station start = (Station) favorite.get(0);
		Station end = (Station) favorite.get(1);

		// If either station is null the bind is skipped, leaving a recycled row's earlier text and
		// listener in place.
		if (start != null && end != null) {

			String record = "";
			record += start.getName();
			record += " - ";
			record += end.getName();

			TextView recordView = (TextView) row.findViewById(R.id.favorite_title);
			TextView content = (TextView) row.findViewById(R.id.favorite_content);

			recordView.setText(record);
			recordView.setSelected(true);
			// The click listener later splits this text at the comma, so ids must not contain a
			// comma themselves.
			content.setText(start.getId() + "," + end.getId());

            ImageView favoriteButton = (ImageView) row.findViewById(R.id.favorite_button);
            // contains uses ArrayList.equals, which holds when both stations in the entry are
            // equal.
            favoriteButton.setImageResource(favorites.contains(favorite) ? R.drawable.favorite_unchecked : R.drawable.favorite_checked);
            // The content TextView itself is passed, so the listener reads this row's text when
            // the click happens, not when the row is bound.
            favoriteButton.setOnClickListener(new FavoritePathClickListener(this, content, start, end));
		}

		return row;
	}

}
