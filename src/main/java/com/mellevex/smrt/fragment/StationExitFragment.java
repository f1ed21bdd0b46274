/*
 * Shows one station's exit list together with its address zone, door type label and accessibility
 * flag. The constructor stores the station and takes the arrival repository from ServiceLocator.
 * When both are present, onCreateView inflates the layout and populateExits loads the exits and
 * fills the views. If loading throws or returns nothing, a failure dialog is shown instead, and
 * its dismiss listener is given this fragment.
 */
package com.mellevex.smrt.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.NamePair;
import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.resource.DoorType;

import java.util.ArrayList;

public class StationExitFragment extends Fragment {

	Context context;
	private Resources res;

	private String exitLabel;

	private Station station;
	private ArrivalRepository stationDataSource;

	private View rootView;

	public StationExitFragment() {
	}

	/**
	 * The exit label is read once here; the no-argument constructor leaves every field null, and
	 * onCreateView then only returns the inflated layout.
	 */
	public StationExitFragment(Context context, Station station) {
		this.context = context;
		this.station = station;
		this.res = context.getResources();
		this.stationDataSource = ServiceLocator.getArrivalRepository();

		this.exitLabel = res.getString(R.string.common_exit);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_station_info, container, false);

		if (station != null && stationDataSource != null) {
			populateExits();
		}

		return rootView;
	}

	/**
	 * Fills the exit, address, door and accessibility views; an exception while loading exits
	 * ends in the same failure dialog as an empty result.
	 */
	public void populateExits() {
		ArrayList<NamePair> exits = null;
		try {
			exits = stationDataSource.getStationInfo2(station);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This returns before any view is touched, so with no exits the address, door and
		// accessibility views keep their layout defaults.
		if (exits == null || exits.size() == 0) {
			AlertDialogHelper dialog = new AlertDialogHelper(context, R.string.title_sorry, R.string.message_search_fail);
			dialog.show();
			dialog.setOnDismissListener(new StationExitDismissListener(this));
			return;
		}

		TextView addrView = (TextView) rootView.findViewById(R.id.station_address);
		TextView doorView = (TextView) rootView.findViewById(R.id.station_door);
		TextView hcapView = (TextView) rootView.findViewById(R.id.station_accessible);

		// A zone of zero or one character removes the whole address block; otherwise each ':'
		// becomes ','. Example: "A:B" is shown as "A,B".
		if (station.getZone().length() <= 1) {
			View wrapper = rootView.findViewById(R.id.station_address_container);
			((ViewGroup) wrapper.getParent()).removeView(wrapper);
		} else {
			addrView.setText(station.getZone().replace(":", ","));
		}

		// DoorType picks the door label resource from the station code.
		doorView.setText(res.getString(DoorType.getLabelResId(station.getCode())));
		hcapView.setText(station.isAccessible() ? R.string.station_info_available : R.string.station_info_unavailable);

		if (exits == null || exits.size() == 0) {
			LinearLayout container = (LinearLayout) rootView.findViewById(R.id.station_info_exit_info_container);
			((ViewGroup) container.getParent()).removeView(container);
		} else {
			LinearLayout exitContainer = (LinearLayout) rootView.findViewById(R.id.station_info_exit_info);
			// Each exit becomes a horizontal row: exitLabel used as a format pattern with the
			// pair's first value and a trailing space, then the second value in light gray.
			for (NamePair exitPair : exits) {
				LinearLayout layout = new LinearLayout(context);
				TextView noView = new TextView(context);
				TextView buildView = new TextView(context);

				noView.setText(String.format(exitLabel, exitPair.getFirst()) + " ");
				noView.setTextColor(Color.WHITE);
				noView.setTextSize(15f);
				noView.setPadding(0, 0, 5, 0);

				buildView.setText(exitPair.getSecond());
				buildView.setTextSize(15f);
				buildView.setTextColor(res.getColor(R.color.light_gray));

				layout.addView(noView);
				layout.addView(buildView);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are in pixels: 10 left and right, 8 above and below each row.
				lp.setMargins(10, 8, 10, 8);
				exitContainer.addView(layout, lp);
			}
		}
	}

}
