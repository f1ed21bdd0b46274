/*
 * Shows one station's timetable for the slot set through setStationIndex. It reads a two-column
 * table from the arrival repository, one column per direction and one string per hour row. It
 * fills the header with neighbouring-station and destination labels, then adds a row per hour with
 * the hour in the middle and minute strings on each side. A notice appears when any minute string
 * contains <b>. With the no-argument constructor the repositories are null and only the bare
 * layout is returned.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.a.timetable.TimetableType;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.resource.FunctionType;

public class TimetableFragment extends StationInfoFragment {
	
	private Station station;
	private String stationCode;
	private Context context;
	private Resources resources;
	private RouteMap2 dataManager;
	private FrameLayout rootView;
	private LayoutInflater inflater;
	private ArrivalRepository scheduleStore;
	private int timeSlot;
	private String timeLabel;
	private RelativeLayout adContainer;
	
	public TimetableFragment() {}
	
	public TimetableFragment(Context context) {
		this.context = context;
		resources = context.getResources();
        dataManager = ServiceLocator.getRouteMap();
        scheduleStore = ServiceLocator.getArrivalRepository();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_station_info, container, false);
		
		if (dataManager == null || scheduleStore == null)
			return rootView;
		
		// showTimetable later uses this inflater to build the timetable view.
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        adContainer = (RelativeLayout) rootView.findViewById(R.id.ad);
        AdConfig.attachAdView(adContainer, AdConfig.createAdView(getActivity(), adContainer, FunctionType.STATION_INFO));

		station = dataManager.getStationByCode(stationCode);
		timeLabel = FragmentCatalog.getName(timeSlot);

		// Slots 0 to 4 all make the same call. Any other slot shows only the ad.
		if (timeSlot == 0) {
			showTimetable(station, timeSlot);
			
		} else if (timeSlot == 1) {
			showTimetable(station, timeSlot);
			
		} else if (timeSlot == 2) {
			showTimetable(station, timeSlot);
			
		} else if (timeSlot == 3) {
			showTimetable(station, timeSlot);
			
		} else if (timeSlot == 4) {
			showTimetable(station, timeSlot);
		}

		return rootView;
	}
	
	public boolean showTimetable(Station station, int type) {
		
		String stationId = station.getId();
		String[][] dwTables = null;

        // A database error or a malformed number is printed and leaves dwTables null, which leads
        // to the failure dialog below.
        try {
			
			String expressTimeLabel = resources.getString(R.string.common_express);
			dwTables = scheduleStore.getTimetable2(station, TimetableType.fromIndex(type), expressTimeLabel);

        } catch(SQLiteException e){
        	e.printStackTrace();

        } catch(NumberFormatException e){
        	e.printStackTrace();
        }

		// With no table, a sorry dialog is shown and false is returned; nothing is added to
		// rootView.
		if (dwTables == null) {

            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(context, R.string.title_sorry, R.string.message_search_timetable_fail);
            alertDialogHelper.show();
			return false;
			
		} else {
			
			// The view is inflated without a parent and added to rootView at the end.
			View timetable = inflater.inflate(R.layout.fragment_timetable, null);
			final ScrollView scrollView = (ScrollView) timetable.findViewById(R.id.timetable_scroll_layout);
			
			String upwardStation;
			String downwardStation;
			String upwardDest;
			String downwardDest;
			
			// Express slots pass true as the second flag to the direction label lookups and take
			// destinations from the line detail and description. Other slots use the terminal code
			// and terminal name.
			if (FragmentCatalog.isExpress(type)) {

				upwardStation = dataManager.getDirectionLabel(stationId, true, true);
				downwardStation = dataManager.getOppositeLabel(stationId, true, true);
				downwardDest = dataManager.getLineDetail(stationId);
				upwardDest = dataManager.getLineDescription(stationId);
				
			} else {
				
				upwardStation = dataManager.getDirectionLabel(stationId, false, true);
				downwardStation = dataManager.getOppositeLabel(stationId, false, true);
				downwardDest = dataManager.getTerminalCode(station);
				upwardDest = dataManager.getTerminalName(station);
			}
			
			String formatStr = resources.getString(R.string.common_to);
			String downDest = "";
			// An empty destination leaves its label blank instead of a formatted "to" text.
			if(!downwardDest.equals(""))
				downDest = String.format(formatStr, downwardDest);

			String upDest = "";
			if(!upwardDest.equals(""))
				upDest = String.format(formatStr, upwardDest);
			
			
			TextView currentStation = (TextView) timetable.findViewById(R.id.present_station_in_timetable);
			currentStation.setText(station.getName());
			currentStation.setSelected(true);// set focus for text view of station name
			
			((TextView) timetable.findViewById(R.id.previous_station_in_timetable)).setText(upwardStation);
			((TextView) timetable.findViewById(R.id.later_station_in_timetable)).setText(downwardStation);
			((TextView) timetable.findViewById(R.id.lower_end_station)).setText(downDest);
			((TextView) timetable.findViewById(R.id.upper_end_station)).setText(upDest);
			
			LinearLayout timetableContent = (LinearLayout) timetable.findViewById(R.id.timetable_content);
			timetableContent.removeAllViews();
			// The scroll is reset now and again after a delay below.
			scrollView.scrollTo(0, 0);
			
			boolean bold = false;
			// after the first 20 hours, stop at the first hour without any departure
			for (int i = 0; i < dwTables[0].length && (i < 20 || dwTables[0][i] != null || dwTables[1][i] != null); i++) {
				
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				TextView upwardMinute = new TextView(context);
				TextView timetableMinute = new TextView(context);
				TextView downwardMinute = new TextView(context);
				// Row i is labelled hour i+5, so row 0 shows 5 and row 19 shows 24. With 24 rows
				// and nothing in rows 20 to 23, the loop ends after row 19.
				String t = String.valueOf(i + 5);


				// Column 0 goes to the right-hand view and column 1 to the left-hand view, because
				// of the order the views are added below. Strings are parsed as HTML, so <b>
				// renders as bold.
				downwardMinute.setText(dwTables[0][i] != null ? Html.fromHtml(dwTables[0][i]) : null);
				downwardMinute.setTextSize(20);
				downwardMinute.setTextColor(resources.getColor(R.color.light_gray));
				timetableMinute.setText(t);
				upwardMinute.setText(dwTables[1][i] != null ? Html.fromHtml(dwTables[1][i]) : null);
				upwardMinute.setTextSize(20);
				upwardMinute.setTextColor(resources.getColor(R.color.light_gray));
				
				// Any bold time in either direction makes the notice below appear.
				if (!bold && (dwTables[0][i] != null && dwTables[0][i].contains("<b>") || (dwTables[1][i] != null && dwTables[1][i].contains("<b>")))) {
					bold = true;
				}
				
				downwardMinute.setGravity(Gravity.RIGHT);
				timetableMinute.setGravity(Gravity.CENTER);
				timetableMinute.setTextSize(40);
				timetableMinute.setPadding(10, 0, 10, 0);
				timetableMinute.setTextColor(Color.YELLOW);
				upwardMinute.setGravity(Gravity.LEFT);
				// The two side columns have weight 1 each, so they share the leftover width
				// equally while the hour column wraps its text.
				row.addView(upwardMinute, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				row.addView(timetableMinute, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				row.addView(downwardMinute, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				row.setPadding(5, 5, 5, 5);
				row.setGravity(Gravity.CENTER_VERTICAL);
				timetableContent.addView(row); 
				
				// A 1 px divider follows each row, and a 2 px border closes the list after the
				// loop.
				View divider = new View(context);
				divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
				divider.setBackgroundColor(Color.WHITE);
				timetableContent.addView(divider);
			}

			// 添加最后的边框线
			View divider = new View(context);
			divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
			divider.setBackgroundColor(Color.WHITE);
			timetableContent.addView(divider);

			LinearLayout informContainer = (LinearLayout) timetable.findViewById(R.id.inform_container);
			if (bold) { //只要有1个时刻被<b>加粗，就显示提示
				
				TextView inform = (TextView) timetable.findViewById(R.id.inform);
				
				formatStr = resources.getString(R.string.station_info_bold_timetable);
				String stationName = station.getName();
				// The station word is added only when the name does not already end with it, so it
				// is never doubled.
				String informMessage = String.format(formatStr, stationName.endsWith(resources.getString(R.string.common_station)) ? stationName : stationName + resources.getString(R.string.common_station));
				inform.setText(informMessage);
				informContainer.setVisibility(View.VISIBLE);

			} else {
				
				informContainer.setVisibility(View.GONE);
			}

			// The scroll to the top is repeated 450 ms later, once the view has been added to
			// rootView below.
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {

					scrollView.scrollTo(0, 0);
				}
			}, 450);

			// Each successful call adds another timetable view to rootView; onCreateView makes
			// only one call.
			rootView.addView(timetable);
		}
		
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The ad follows the fragment's lifecycle. adContainer is null when onCreateView returned
	 * early, hence the checks.
	 */
	@Override
	public void onResume() {
		super.onResume();
        if(adContainer != null){
			AdConfig.resumeAd(adContainer);
        }
	}

    @Override
    public void onPause() {
        super.onPause();
        if(adContainer != null){
            AdConfig.pauseAd(adContainer);
        }       
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adContainer != null){
            AdConfig.removeAd(adContainer, false);
        } 
    }
	
	/**
	 * Stored for the station lookup in onCreateView.
	 */
	@Override
	public void setStationCode(String stationCode) {
		super.setStationCode(stationCode);
		this.stationCode = stationCode;
	}

	/**
	 * The index is used as the timetable slot. It picks the TimetableType and whether express
	 * labels are used.
	 */
	@Override
	public void setStationIndex(int index) {
		super.setStationIndex(index);
		this.timeSlot = index;
	}
}
