/*
 * Shows one station's timetable as rows of hours with entries for two directions. Creating the
 * view writes the end-station labels and posts a load runnable. The load reads the timetable from
 * the repository, builds one row per hour with white separators, and shows a note when any entry
 * is bold. It then posts a scroll to the current hour, which relies on the separator and row order
 * built here.
 */
package com.mellevex.smrt.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.a.timetable.TimetableType;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.resource.FragmentCatalog;

import java.util.Calendar;

/**
 * Fields without private access are read by the load runnable in this package.
 */
public class TimetableFragment extends Fragment {

	Station station;
	int timetableIndex;
	boolean showLoading;

	Context context;
	private View rootView;

	private ArrivalRepository timetableRepository;
	private RouteMap2 stationNameProvider;

	private Resources resources;

	/**
	 * Leaves every field null; onCreateView then returns the bare layout and loads nothing.
	 */
	public TimetableFragment() {
	}

	public TimetableFragment(Context context, Station station, int timetableIndex, boolean showLoading) {
		this.context = context;
		this.station = station;
		this.timetableIndex = timetableIndex;
		this.showLoading = showLoading;

		this.resources = context.getResources();
		this.timetableRepository = ServiceLocator.getArrivalRepository();
		this.stationNameProvider = ServiceLocator.getRouteMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_timetable, container, false);

		if (station == null) return rootView;

		showEndStations(station);
		// Posted so the load runs on the UI queue after the view is returned and attached.
		rootView.post(new TimetableLoadRunnable(this));

		return rootView;
	}

	public void showEndStations(Station station) {
		String messageFormat = resources.getString(R.string.common_to);

		String lowerEndName;
		// Express indexes take the line detail and description; other indexes take the terminal
		// code and name.
		if (FragmentCatalog.isExpress(timetableIndex)) {
			lowerEndName = stationNameProvider.getLineDetail(station);

		} else {
			lowerEndName = stationNameProvider.getTerminalCode(station);
		}

		String upperEndName;
		if (FragmentCatalog.isExpress(timetableIndex)) {
			upperEndName = stationNameProvider.getLineDescription(station);

		} else {
			upperEndName = stationNameProvider.getTerminalName(station);
		}

		// An empty name gives empty text rather than the format with a blank end station.
		String lowerToText = lowerEndName.equals("") ? "" : String.format(messageFormat, lowerEndName);
		String upperToText = upperEndName.equals("") ? "" : String.format(messageFormat, upperEndName);

		TextView lowerText = rootView.findViewById(R.id.lower_end_station);
		lowerText.setText(lowerToText);

		TextView upperText = rootView.findViewById(R.id.upper_end_station);
		upperText.setText(upperToText);
	}

	public void loadTimetable(Station station, int timetableIndex) {
		// Stays null if either caught exception is thrown, which leads to the failure dialog
		// below.
		String[][] timetable = null;

		try {
			String expressText = resources.getString(R.string.common_express);
			timetable = timetableRepository.getTimetable2(station, TimetableType.fromIndex(timetableIndex), expressText);

		} catch (SQLiteException e) {
			e.printStackTrace();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (timetable == null) {
			new AlertDialogHelper(context, R.string.title_sorry, R.string.message_search_timetable_fail).show();
			return;
		}

		View separator = new View(context);
		LayoutParams separatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		separator.setLayoutParams(separatorParams);
		separator.setBackgroundColor(Color.WHITE);

		LinearLayout parent = rootView.findViewById(R.id.timetable_content);
		// Clears earlier rows, so a reload replaces the table instead of adding to it.
		parent.removeAllViews();
		parent.addView(separator);

		boolean exception = false;
		// Column index hour is labelled hour + 5, so index 0 shows "5" and index 19 shows "24".
		for (int hour = 0; hour < timetable[0].length; hour++) {
			// Indexes below 20 always get a row, even if empty; from index 20 on, the first index
			// with no entries on either side ends the table.
			if (hour >= 20 && timetable[0][hour] == null && timetable[1][hour] == null)
				break;

			LinearLayout itemLayout = new LinearLayout(context);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);

			TextView leftText = new TextView(context);
			TextView centerText = new TextView(context);
			TextView rightText = new TextView(context);

			// Entries hold markup, rendered by Html.fromHtml; direction 0 goes on the right and
			// direction 1 on the left.
			rightText.setText((timetable[0][hour] != null) ? Html.fromHtml(timetable[0][hour]) : null);
			rightText.setTextSize(16);
			rightText.setTextColor(resources.getColor(R.color.light_gray));

			centerText.setText(String.valueOf(hour + 5));

			leftText.setText((timetable[1][hour] != null) ? Html.fromHtml(timetable[1][hour]) : null);
			leftText.setTextSize(16);
			leftText.setTextColor(resources.getColor(R.color.light_gray));

			// Any bold entry in either direction turns on the note under the table; both directions
			// match "<b>".
			if (!exception && ((timetable[0][hour] != null && timetable[0][hour].contains("<b>") ||
			                    timetable[1][hour] != null && timetable[1][hour].contains("<b>")))) {

				exception = true;
			}

			rightText.setGravity(Gravity.RIGHT);
			centerText.setGravity(Gravity.CENTER);
			centerText.setTextSize(40);
			centerText.setPadding(10, 0, 10, 0);
			centerText.setTextColor(Color.YELLOW);
			leftText.setGravity(Gravity.LEFT);

			itemLayout.addView(leftText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			itemLayout.addView(centerText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			itemLayout.addView(rightText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));

			itemLayout.setPadding(5, 5, 5, 5);
			itemLayout.setGravity(Gravity.CENTER_VERTICAL);
			parent.addView(itemLayout);

			// Each row is followed by a 1-pixel separator, so the container holds the first
			// separator and then alternates row and separator; scrollToCurrentHour counts on this
			// order.
			separator = new View(context);
			separatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
			separator.setLayoutParams(separatorParams);
			separator.setBackgroundColor(Color.WHITE);
			parent.addView(separator);
		}

		// A 2-pixel separator closes the table.
		separator = new View(context);
		LayoutParams separatorParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		separator.setLayoutParams(separatorParams2);
		separator.setBackgroundColor(Color.WHITE);
		parent.addView(separator);

		final LinearLayout informLayout = rootView.findViewById(R.id.inform_container);

		if (exception) {
			TextView inform = rootView.findViewById(R.id.inform);
			String informFormat = resources.getString(R.string.station_info_bold_timetable);
			String stationName = station.getName();
			// Adds the station suffix only when the name lacks it, so it is never doubled.
			if (!stationName.endsWith(resources.getString(R.string.common_station)))
				stationName = stationName + resources.getString(R.string.common_station);

			inform.setText(String.format(informFormat, stationName));
			informLayout.setVisibility(View.VISIBLE);

		} else {
			informLayout.setVisibility(View.GONE);
		}

		// Posted so the row heights are measured before the scroll sums them.
		parent.post(new TimetableScrollRunnable(this));
	}

	/**
	 * Finds the scroll offset by adding the heights of the first (hour - 5) * 2 children. At 8
	 * o'clock it sums six children (separator, rows 5 to 7 and their separators) and lands on the
	 * separator above row 8. Hours 0 to 3 are treated as 25, giving the separator above row 25.
	 * Hour 4 gives a negative count, so the loop does not run and the view stays at the top.
	 */
	final void scrollToCurrentHour() {
		ScrollView scrollView = rootView.findViewById(R.id.timetable_scroll_layout);
		Calendar c = Calendar.getInstance();
		c.setTime(TimeUtils.now());
		int hour = c.get(Calendar.HOUR_OF_DAY);

		if (hour <= 3) hour = 25;

		// The scroll view's first child must be the row container filled by loadTimetable, with
		// the separator and row order above.
		LinearLayout line = (LinearLayout) scrollView.getChildAt(0);

		int y = 0;
		for (int i = 0; i < (hour - 5) * 2; i++) {
			View item = line.getChildAt(i);
			y += item.getHeight();
		}

		scrollView.scrollTo(0, y);
	}
}
