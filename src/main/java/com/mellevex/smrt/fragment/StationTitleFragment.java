/*
 * Fills a station header with the line icon, the station name and the line's display name, and
 * removes the realtime switch from the layout. The station and route map come only through the
 * argument constructor; without a station, the layout is returned as inflated.
 */
package com.mellevex.smrt.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.resource.LineColors;

public class StationTitleFragment extends Fragment {

	private Station station;
	private Resources res;
	private RouteMap2 networkRepository;

	public static StationTitleFragment newInstance(Context context, Station station, int page) {
		return new StationTitleFragment(context, station);
	}

	public StationTitleFragment() {
	}

	public StationTitleFragment(Context context, Station station) {
		this.station = station;
		this.res = context.getResources();
		this.networkRepository = ServiceLocator.getRouteMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_station_title, container, false);

		if (station != null) {
			// the realtime switch is not used here
			SwitchCompat realtimeSwitch = (SwitchCompat) rootView.findViewById(R.id.station_realtime);
			// The null check lets the same code run with a layout that has no switch.
			if (realtimeSwitch != null)
				((ViewGroup) realtimeSwitch.getParent()).removeView(realtimeSwitch);

			ImageView lineImage = (ImageView) rootView.findViewById(R.id.station_line_image);

			TextView stationName = (TextView) rootView.findViewById(R.id.station_name);
			TextView lineName = (TextView) rootView.findViewById(R.id.line_name);

			lineImage.setBackground(res.getDrawable(LineColors.getLineIcon(station.getLineCode())));
			stationName.setText(station.getName());
			// Selecting the name view is what lets a marquee-ellipsized TextView scroll.
			stationName.setSelected(true);
			// The display name is looked up for the line code with its sub suffix stripped by
			// LineColors, while the icon uses the full code.
			lineName.setText(networkRepository.getLineDisplayName(LineColors.stripSubSuffix(station.getLineCode())));
		}

		return rootView;
	}
}
