/*
 * Shows a computed route for one PathMode as an expandable list of sections with the total travel
 * time, and lets the user pick a different train at a section boundary. The constructor pulls the
 * route map, arrival data and path searcher from ServiceLocator and reads the current result for
 * the mode. onCreateView binds the views and calls showResult. A group click opens
 * showSectionDialog, which builds its train rows with buildSectionInfo. selectTrain reruns the
 * search for a chosen time and train and redraws through showResult. The listener classes are
 * given this fragment and use its package-private fields and final methods.
 */
package com.mellevex.smrt.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.PathMode;
import com.mellevex.data.PathSearcher;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Itinerary;
import com.mellevex.model.PathResult;
import com.mellevex.model.Section;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.Timeline;
import com.mellevex.a.timetable.DayType;
import com.mellevex.smrt.R;
import com.mellevex.smrt.adapter.PathInfoAdapter;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.dialog.WaitDialog;
import com.mellevex.smrt.util.VersionUtil;

import java.util.ArrayList;

public class PathInfoFragment extends Fragment {

	private Context context;
	Resources res;
	PathMode mode;
	int selectedIndex = -1;

	/**
	 * Row prefixes for the section dialog; they are filled in onCreateView only when a result
	 * exists, so they stay null otherwise.
	 */
	String previousLabel;
	String currentLabel;
	String nextLabel;
	String expressLabel;
	String selectLastLabel;
	String timeoverLabel;

	private ExpandableListView expandableList;
	private TextView totalTimeView;
	private ImageView prevButton;
	private ImageView nextButton;

	private RouteMap2 networkRepository;
	private ArrivalRepository stationDataSource;
	PathSearcher pathService;
	private PathResult pathResult;

	/**
	 * Hands the context and mode straight to the argument constructor; nothing is put into a
	 * Bundle.
	 */
	public static PathInfoFragment newInstance(Context context, PathMode mode) {
		return new PathInfoFragment(context, mode);
	}

	public PathInfoFragment() {
	}

	/**
	 * Every collaborator is set only here; after the no-argument constructor pathService and
	 * pathResult stay null, and onCreateView then returns the bare layout.
	 */
	public PathInfoFragment(Context context, PathMode mode) {
		this.context = context;
		this.res = context.getResources();
		this.networkRepository = ServiceLocator.getRouteMap();
		this.stationDataSource = ServiceLocator.getArrivalRepository();
		this.pathService = ServiceLocator.getPathSearcher();
		this.pathResult = pathService.getResult(mode);
		this.mode = mode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_path_info, container, false);

		if (pathService != null && pathResult != null) {
			expandableList = (ExpandableListView) v.findViewById(R.id.path_info_main_list);
			totalTimeView = (TextView) v.findViewById(R.id.path_info_total_time);
			prevButton = (ImageView) v.findViewById(R.id.path_info_nav_prev);
			nextButton = (ImageView) v.findViewById(R.id.path_info_nav_next);

			// Without a timetable the nav buttons are hidden and showResult gets clickable false,
			// so no group click listener is installed either.
			boolean clickable = res.getBoolean(R.bool.app_timetable_exist);
			if (!clickable) {
				prevButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
			}
			
			previousLabel = res.getString(R.string.path_result_previous);
			currentLabel = res.getString(R.string.path_result_current);
			nextLabel = res.getString(R.string.path_result_next);
			expressLabel = res.getString(R.string.path_result_express);
			timeoverLabel = res.getString(R.string.common_timeover);
			selectLastLabel = res.getString(R.string.path_result_select_last);

			showResult(pathResult, clickable);
		}

		return v;
	}

	/**
	 * Can be called again with a new result, because it replaces the adapter and reattaches every
	 * listener each time. Example: travelTime 25 gives the text " 25" followed by the minutes
	 * string.
	 */
	public void showResult(PathResult result, boolean clickable) {
		// Expander states; not applied, the group indicator is cleared below
		StateListDrawable dw = new StateListDrawable();
		int openId = Resources.getSystem().getIdentifier("expander_open_holo_dark", "drawable", "android");
		int closeId = Resources.getSystem().getIdentifier("expander_close_holo_dark", "drawable", "android");
		dw.addState(new int[] { android.R.attr.state_empty, android.R.attr.state_expanded }, getResources().getDrawable(android.R.color.transparent));
		dw.addState(new int[] { android.R.attr.state_expanded }, getResources().getDrawable(openId));
		dw.addState(StateSet.WILD_CARD, getResources().getDrawable(closeId));

		int travelTime = result.getTravelTime();

		totalTimeView.setText(" " + travelTime + res.getString(R.string.path_result_min));

		PathInfoAdapter adapter = new PathInfoAdapter(context, result);
		expandableList.setAdapter(adapter);
		expandableList.setGroupIndicator(null);
		expandableList.setDividerHeight(0);
		// Passing null clears any earlier group click listener, so a redraw with clickable false
		// also turns section dialogs off.
		expandableList.setOnGroupClickListener(clickable ? new PathInfoGroupClickListener(this, result) : null);

		// One listener instance is shared by both nav buttons.
		PathInfoNavClickListener navListener = new PathInfoNavClickListener(this);
		prevButton.setOnClickListener(navListener);
		nextButton.setOnClickListener(navListener);
	}

	/**
	 * The group index i is halved to get a section number, and an index past the last section
	 * means the arrival end of the final section. Example: with 2 sections, i 5 gives secno 2, so
	 * transferSource is true, realNo is 1, and the title is the last station on section 1's path;
	 * i 2 gives section 1 titled with its first station.
	 */
	final void showSectionDialog(int i) {
		// Rereads the result from pathService rather than using the pathResult field.
		PathResult result = pathService.getResult(mode);
		ArrayList<Section> sections = result.getSections();

		int secno = i / 2;
		boolean transferSource = secno >= sections.size();
		int realNo = transferSource ? secno - 1 : secno;

		Section section = sections.get(realNo);
		ArrayList<String> trains = buildSectionInfo(section, secno, transferSource, previousLabel, currentLabel, nextLabel, expressLabel, timeoverLabel, selectLastLabel);

		ArrayList<Integer> path = section.getPath();
		int targetId = transferSource ? path.get(path.size() - 1) : path.get(0);
		Station station = networkRepository.getStation(targetId);
		Spanned[] items = new Spanned[trains.size()];

		// Example of the express rewrite: a row ending "(12R)" becomes "(12) " followed by the
		// express string.
		for (int j = 0; j < trains.size(); j++) {
			String str = trains.get(j);
			// a trailing "R)" marks an express line code
			if (str != null && str.endsWith("R)"))
				str = str.substring(0, str.length() - 2) + ") " + res.getString(R.string.path_result_express);

			// Row 1 is the current-train row from buildSectionInfo, so it is the one shown in
			// bold.
			if (j == 1)
				items[j] = Html.fromHtml("<b>" + str + "</b>");
			else
				items[j] = new SpannableStringBuilder(str);
		}

		AlertDialog dialog;
		AlertDialog.Builder builder;
		if (!VersionUtil.isAboveApi20()) {
			builder = new ThemedDialogBuilder(getActivity());
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		builder.setTitle(station.getName());
		builder.setItems(items, new PathInfoSelectListener(this));
		dialog = builder.create();
		// The close button is added to the created dialog rather than to the builder, and it has
		// its own dismiss listener.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.common_close), new PathInfoDismissClickListener(this));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The dismiss listener is attached after show() and gets the same row list that was shown
		// as items, so positions in the dialog match positions in that list.
		dialog.setOnDismissListener(new PathInfoTrainDismissListener(this, trains, transferSource, section));
	}

	/**
	 * Returns four rows: the previous train, the current destination and line, then two next
	 * trains. At the transfer end, the last row is replaced by the last-train choice. cursor is
	 * only logged.
	 */
	final ArrayList<String> buildSectionInfo(Section section, int cursor, boolean transferSource, String previousLabel, String currentLabel, String nextLabel, String expressLabel,
			String timeoverLabel, String selectLastLabel) {

		DayType day = pathService.getDayType();
		ArrayList<String> trains = new ArrayList<String>();

		String code = section.getDepartStation();
		StationRecord line = networkRepository.getLineByCode(code);

		ArrayList<Integer> path = section.getPath();
		Timeline timeline = section.getTimeline();

		Timeline nextTail = timeline;
		Log.i("SmrtExpress", "getTrains() section : " + section + ", index: " + cursor + ", last: " + transferSource);
		Log.i("SmrtExpress", "getTrains() timeover: " + timeline.isEmpty() + ", : path: " + path);

		String key = null;

		// With a timeline, the key comes from getQueryTableName2. Without one, it is built from
		// the line's destination, the day name and the route suffix. The same key is reused for
		// the last-train lookup below.
		if (!timeline.isEmpty()) {
			String lineCode = timeline.getName();
			// The destination name is the timeline's last stop at the transfer end and its first
			// stop otherwise.
			String destName = transferSource ? timeline.getLastStopName() : timeline.getFirstStopName();
			key = networkRepository.getQueryTableName2(code, day.name(), lineCode);

			Itinerary[] arrivals = stationDataSource.getTrainTime2(key, day, destName, path, timeline, lineCode, transferSource);

			// Example: lineCode "3R" gives " (3R", which ends with R, so it becomes " (3) " plus
			// expressLabel; lineCode "3" gives " (3)".
			String lineName = " (" + lineCode;
			if (lineName.endsWith("R"))
				lineName = lineName.substring(0, lineName.length() - 1) + ") " + expressLabel;
			else
				lineName = lineName + ")";

			// This indexes arrivals[0..2], so getTrainTime2 must return at least three entries.
			// A train row is "time (train no)", as the nav and dismiss listeners parse it.
			trains.add(previousLabel + arrivals[0]);
			trains.add(currentLabel + destName + lineName);
			// A next arrival whose title is null is shown as the timeover text instead of the
			// arrival itself.
			trains.add(nextLabel + (arrivals[1].getTitle() == null ? timeoverLabel : arrivals[1]));
			trains.add(nextLabel + (arrivals[2].getTitle() == null ? timeoverLabel : arrivals[2]));
		} else {
			// With no timeline, line must be found for the depart code. Only the previous row gets
			// a real train (the last one from getLastTrainTime2), and the other three rows read
			// timeover.
			key = line.getDestination() + day.name() + networkRepository.getRouteSuffix(path, false);
			Itinerary arrival = stationDataSource.getLastTrainTime2(key, null, path, nextTail, day, transferSource);
			trains.add(previousLabel + arrival);

			trains.add(currentLabel + timeoverLabel);
			trains.add(nextLabel + timeoverLabel);
			trains.add(nextLabel + timeoverLabel);
		}

		// Both branches add four rows, so at the transfer end the fourth row, the second next
		// train, is swapped for the last-train row.
		if (transferSource && trains.size() > 0) {
			Itinerary selectiveTrain = stationDataSource.getLastTrainTime2(key, null, path, nextTail, day, transferSource);
			trains.remove(trains.size() - 1);

			trains.add(selectLastLabel + ": " + selectiveTrain);
		}

		return trains;
	}

	/**
	 * Reruns the search from sourceId for the given time and train, then redraws with clickable
	 * true whatever the timetable flag is. getTimeResult returns its result directly, so the
	 * BEST_PATH wait dialog wraps a blocking call. The dismiss sits under the same mode test, so
	 * wait is never null there.
	 */
	final void selectTrain(String time, int sourceId, String trainNo, boolean isExpress, boolean last) {
		WaitDialog wait = null;
		if (mode == PathMode.BEST_PATH) {
			wait = new WaitDialog(context, R.string.message_searching_path);
			wait.start();
		}

		Log.d("SmrtExpress", String.format("selectTrain() Mode : %s, Time : %s, Station : %d, Train : %s", mode, time, sourceId, trainNo));
		PathResult newResult = pathService.getTimeResult(mode, sourceId, time, isExpress, trainNo, last);
		Log.d("SmrtExpress", "selectTrain() Result: " + newResult.toString());
		showResult(newResult, true);

		if (mode == PathMode.BEST_PATH)
			wait.dismissAndStop();
	}

}
