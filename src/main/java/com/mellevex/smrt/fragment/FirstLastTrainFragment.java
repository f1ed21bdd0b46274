/*
 * Builds a table of each station's first and last train times, starting from one station. The
 * context constructor pulls the route map and arrival repository from ServiceLocator. onCreateView
 * then calls loadTrains, which asks getWeeklyTimeInfoById for rows. If the rows are missing, it
 * shows an alert; if not, showTrains clears the container and rebuilds it. The new table has a
 * header row from a string array, a 1-pixel rule, then one row per TrainRow with a station cell
 * followed by converted time cells, and a 3-pixel rule underneath.
 */
package com.mellevex.smrt.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.TrainRow;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.resource.LineColors;

import java.util.ArrayList;

public class FirstLastTrainFragment extends Fragment {
	
	private RouteMap2 stationService;
	private ArrivalRepository trainRepository;
	private View rootView;
	private Station station;
	Context context;
	private Resources resources;
	
	private int textColor;
	
	/**
	 * Leaves station and the repository null, so onCreateView skips loadTrains.
	 */
	public FirstLastTrainFragment() {

	}
	
	public FirstLastTrainFragment(Context ctx, Station station) {
		this.context = ctx;
		this.station = station;
		this.resources = context.getResources();
		this.stationService = ServiceLocator.getRouteMap();
		this.trainRepository = ServiceLocator.getArrivalRepository();
		this.textColor = resources.getColor(R.color.white);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    rootView = inflater.inflate(R.layout.fragment_first_last_train, container, false);
	    if(this.station != null && this.trainRepository != null) {
	    	this.loadTrains(station);
	    }
	    return rootView;
	}
	
	public void loadTrains(Station boundStation) {
		String stationId = boundStation.getId();
		ArrayList list = null;
		// A SQLiteException leaves list null, so a database failure and a null result both end in
		// the same alert.
		try {
			list = trainRepository.getWeeklyTimeInfoById(stationId);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if(list == null) {
			AlertDialogHelper dialogAlert = new AlertDialogHelper(this.context, R.string.title_sorry, R.string.message_search_fail);
			dialogAlert.show();
			// Dismiss dialog listener
			dialogAlert.setOnDismissListener(new FirstLastTrainDismissListener(this));
		} else {
			this.showTrains(list);
		}
	}
	
	
	
	
	
	private void showTrains(ArrayList list) {
		
		LinearLayout container = (LinearLayout)rootView.findViewById(R.id.first_last_info_container);
		container.removeAllViews();
		TableLayout table = new TableLayout(context);
		
		// Columns stretch to fill the width and can also shrink, so long rows fit on screen.
		table.setStretchAllColumns(true);
		table.setShrinkAllColumns(true);
		
		TableRow headerRow = new TableRow(context);
		
		String[] headerTitles = resources.getStringArray(R.array.station_info_first_last_title);
		
		View tb;
		
		for(String headerTitle : headerTitles) {
			tb = createHeaderCell(headerTitle);
			headerRow.addView(tb);
		}
		
		table.addView(headerRow);
		tb = new View(context);
		tb.setBackgroundColor(this.textColor);
		table.addView(tb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		
		
		// Weight 1 so the time columns share the width.
		TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		
		// Each element is cast to TrainRow, so the list must hold only TrainRow objects.
		for(Object o : list) {
			
			String stationId;
			String[] tableRow;
			TableRow tr;
			
			tableRow = ((TrainRow)o).getTimes();
			stationId = ((TrainRow)o).getStationId();
			tr = new TableRow(context);
			tr.addView(createStationCell(stationId));
			
			for(String curTime : tableRow) {
				
				// Times must have the form hour.minute followed by am or pm. For example,
				// "12.15am" becomes "0:15" and "1.05pm" becomes "13:05". Text with neither am nor
				// pm is shown unchanged, and null or empty becomes "-".
				if(curTime != null && !curTime.equals("")) {
					if(curTime.contains("am")) {
						String[] timeArray = curTime.replace("am", "").split("\\.");
						timeArray[0] = timeArray[0].equals("12") ? "0" : timeArray[0];
						curTime = timeArray[0] + ":" + timeArray[1];
					} else if(curTime.contains("pm")) {
						String[] timeArray = curTime.replace("pm", "").split("\\.");
						int pmHour = Integer.parseInt(timeArray[0]);
						// "12pm" stays 12; other hours gain 12.
						pmHour = (pmHour % 12) + 12;
						timeArray[0] = String.valueOf(pmHour);
						curTime = timeArray[0] + ":" + timeArray[1];
					}
				} else {
					curTime = "-";
				}
				tr.addView(createTimeCell(curTime), rowLayoutParams);
			}
			tr.setGravity(Gravity.CENTER_VERTICAL);
			table.addView(tr);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 10);
		container.addView(table, lp);
		tb = new View(context);
		tb.setBackgroundColor(this.textColor);
		container.addView(tb, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
	}

	private View createHeaderCell(String text) {

		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(17);		
		tv.setPadding(5, 20, 5, 10);
		tv.setTextColor(this.textColor);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// FAKE_BOLD_TEXT_FLAG draws bold strokes without switching typeface.
		tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		
		return tv;
	}
	
	private View createStationCell(String stationId) {
		LinearLayout tablesStation = new LinearLayout(context);
		tablesStation.setOrientation(LinearLayout.VERTICAL);
		Station station = stationService.getStationByCode(stationId);
		TextView tvLeft = new TextView(context);
		CharSequence combinedName = "";
		
		// Each index gives one badge: the station's code is padded with non-breaking spaces and
		// set on the background colour of the line it belongs to. The badges are joined on the top
		// line, and the station name goes below them.
		ArrayList<Integer> idList = stationService.getSameLineIndices(station);
		for(int i = 0 ; i < idList.size() ; ++i) {
			Station interchangeStation = stationService.getStation(idList.get(i));
			StationRecord lineRecord = stationService.getLineOf(interchangeStation);
			SpannableString stationCode = new SpannableString("\u00a0" + interchangeStation.getId() + "\u00a0");
			stationCode.setSpan(new BackgroundColorSpan(LineColors.getLineColor(lineRecord.getName())), 0, stationCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stationCode.setSpan(new ForegroundColorSpan(this.textColor), 0, stationCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			combinedName = TextUtils.concat(combinedName, stationCode);
		}
		tvLeft.setText(combinedName);
		tvLeft.setTextColor(textColor);
		tvLeft.setTextSize(14);
		tvLeft.setPadding(10, 13, 0, 0);
		TextView tvRight = new TextView(context);
		tvRight.setText(station.getName());
		tvRight.setTextColor(textColor);
		tvRight.setTextSize(16);
		// The negative top padding draws the name up toward the code badges.
		tvRight.setPadding(10, -3, 0, 7);
		tablesStation.addView(tvLeft);
		tablesStation.addView(tvRight);
		
		return tablesStation;
	}
	
	private View createTimeCell(String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(17);
		// A single line keeps a time such as "13:05" from wrapping inside a narrow column.
		tv.setSingleLine(true);
		tv.setPadding(0, 5, 0, 5);
		tv.setGravity(Gravity.CENTER);

		return tv;
	}
}
