/*
 * Shows one station's live next-train countdowns for both directions, together with first-train,
 * last-train and terminal text from the arrival repository. The constructor that takes a context
 * and a station sets up resources, preferences and services. onCreateView then binds the views,
 * adds a rounded progress bar, wires the realtime switch and calls updateViews, which fills in the
 * static text and shows "..." placeholders. onResume restarts the refresh and countdown runnables,
 * which share one Handler, and onDestroyView removes them. showTrainTimes turns a list of
 * TrainStop into a countdown line and a block of detail text for each train.
 */
package com.mellevex.smrt.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.model.StationType;
import com.mellevex.model.TrainStop;
import com.mellevex.a.timetable.DirectionSuffix;
import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.smrt.R;
import com.mellevex.smrt.resource.LineColors;
import com.mellevex.smrt.task.TimeSearchTask;

import java.util.ArrayList;
import java.util.Date;

public class ArrivalInfoFragment extends Fragment {
	
	Context context;
	
	private RouteMap2 stationService;
	private ArrivalRepository timeTable;
	
	TimeSearchTask searchTask;
	private View rootView;
	Station station;
	
	TextView lowerTime;
	TextView upperTime;
	TextView lowerTimeDetail1;
	TextView upperTimeDetail1;
	TextView lowerTimeDetail2;
	TextView upperTimeDetail2;
	ProgressBar progressBar;
	Handler refreshHandler;
	ArrayList<TrainStop> lowerTrains;
	ArrayList<TrainStop> upperTrains;
	
	SwitchCompat realtimeSwitch;
	StationType direction;
	
	Resources resources;
	SharedPreferences preferences;
	
	/**
	 * Set back to 0 every time startUpdates runs.
	 */
	int elapsedTicks = 0;
	
	boolean realtimeOn = false;
	
	Handler handler = new Handler();
	/**
	 * Both runnables are built with this fragment. startUpdates runs them directly, and
	 * stopUpdates removes whatever is queued for them on handler.
	 */
	Runnable refreshRunnable = new ArrivalInfoStarter(this);
	Runnable countdownRunnable = new ArrivalInfoTicker(this);
	
	/**
	 * Refresh period in milliseconds. onCreateView divides it by 1000 to set the progress bar
	 * maximum, so 30000 gives 30 steps.
	 */
	int refreshInterval = 30000;
	
	/**
	 * Context, station and both services stay null here, so onCreateView only inflates the layout
	 * and skips all binding.
	 */
	public ArrivalInfoFragment() {
		
	}
	
	/**
	 * Resources and preferences must be set before init, because onCreateView and updateViews read
	 * them. init also needs station to be non-null, since it reads the station's type.
	 */
	public ArrivalInfoFragment(Context ctx, Station station) {
		this.context = ctx;
		this.station = station;
		this.resources = ctx.getResources();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.init();
	}
	
	/**
	 * Both runnables run at once on the calling thread rather than waiting for a handler post.
	 */
	void startUpdates() {
		elapsedTicks = 0;
		refreshRunnable.run();
		countdownRunnable.run();
	}
	
	/**
	 * Only callbacks queued on handler are removed; a run already in progress is not affected.
	 */
	void stopUpdates() {
		handler.removeCallbacks(refreshRunnable);
		handler.removeCallbacks(countdownRunnable);
	}
	
	private void init() {
		this.stationService = ServiceLocator.getRouteMap();
		this.timeTable = ServiceLocator.getArrivalRepository();
		// The station type is reused as the direction; updateViews compares it with LOWER_END and
		// UPPER_END to skip one side.
		this.direction = this.station.getType();
		Log.d("SmrtExpress", "ArrivalInfoFragment is initialized : " + station.getId());
		this.refreshHandler = new ArrivalInfoHandler(this);
	}
	
	public static ArrivalInfoFragment newInstance(Context ctx, Station station) {
		return new ArrivalInfoFragment(ctx, station);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    rootView = inflater.inflate(R.layout.fragment_arrival_info, container, false);
	    // Both fields are null when the no-argument constructor was used, and then only the bare
	    // layout is returned.
	    if(stationService != null && station != null) {
	    	lowerTime = (TextView) rootView.findViewById(R.id.lower_time);
	    	upperTime = (TextView) rootView.findViewById(R.id.upper_time);
	    	lowerTimeDetail1 = (TextView) rootView.findViewById(R.id.lower_time_detail_1);
	    	upperTimeDetail1 = (TextView) rootView.findViewById(R.id.upper_time_detail_1);
	    	lowerTimeDetail2 = (TextView) rootView.findViewById(R.id.lower_time_detail_2);
	    	upperTimeDetail2 = (TextView) rootView.findViewById(R.id.upper_time_detail_2);
	    	
	    	// The horizontal bar is given a rounded rectangle in the dark action bar colour,
	    	// inside a ClipDrawable anchored left, so the fill widens from the left as progress
	    	// rises.
	    	progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
	    	float[] radii = new float[]{5, 5, 5, 5, 5, 5, 5, 5};
	    	ShapeDrawable roundDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
	    	roundDrawable.getPaint().setColor(resources.getColor(R.color.actionbar_background_color_dark));
	    	ClipDrawable drawable = new ClipDrawable(roundDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
	    	progressBar.setProgressDrawable(drawable);
	    	progressBar.setMax(refreshInterval/1000);
	    	ViewGroup barContainer = (ViewGroup)rootView.findViewById(R.id.station_bar_container);
	    	barContainer.addView(progressBar);
	    	
	    	realtimeSwitch = (SwitchCompat)rootView.findViewById(R.id.station_realtime);
			realtimeSwitch.setOnTouchListener(new TimeSearchTouchListener(this));
			realtimeSwitch.setOnCheckedChangeListener(new ArrivalInfoCheckedListener(this));
	    	// This must come after the lookups above, because updateViews writes to the detail
	    	// views and the switch.
	    	this.updateViews();
	    }
	    return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.restartUpdates();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.stopUpdates();
	}
	
	/**
	 * Clearing queued callbacks first means a resume does not leave an earlier schedule running
	 * next to the new one.
	 */
	public void restartUpdates() {
		this.stopUpdates();
		this.startUpdates();
	}
	
	/**
	 * The realtime note is appended only for exit-only stations with the time search preference
	 * on. Otherwise the switch is taken out of its parent, and the not-supported note is added
	 * only when the station is not exit-only.
	 */
	private void updateViews() {
		ImageView stationLineImageView = (ImageView)rootView.findViewById(R.id.station_line_image);
		TextView stationNameTextView = (TextView)rootView.findViewById(R.id.station_name);
    	TextView lineNameTextView = (TextView)rootView.findViewById(R.id.line_name);

		
    	stationLineImageView.setBackground(resources.getDrawable(LineColors.getLineIcon(station.getLineCode())));
    	stationNameTextView.setText(station.getName());
    	stationNameTextView.setSelected(true);    	

    	
    	lineNameTextView.setText(stationService.getLineDisplayName(LineColors.stripSubSuffix(station.getLineCode())));
    	// Realtime switch visibility
    	if(station.isExitOnly() == true && preferences.getBoolean("preference_func_time_search_mode", false) == true) {
    		// Realtime supported
    		lineNameTextView.append(" / " + resources.getString(R.string.arrival_info_realtime_support));
    	} else {
    		// Realtime not supported
    		if(station.isExitOnly() == false)
    			lineNameTextView.append(" / " + resources.getString(R.string.arrival_info_realtime_not_support));
    		((ViewGroup)realtimeSwitch.getParent()).removeView(realtimeSwitch);
    	}
    	// This runs even when the switch was just removed, because the field still refers to it.
    	realtimeSwitch.setChecked(preferences.getBoolean("preference_func_time_search_mode", false));

    	String lineCode = station.getLineCode();
		String stationId = station.getId();
		String upperDirName = stationService.getOppositeLabel(station, false, true);
  		String lowerDirName = stationService.getDirectionLabel(station, false, true);
  		
  		String[] dirInfoArray = new String[2];
		String[] timeInfoArray = new String[2];
		
  		Date now = TimeUtils.now();
  		String strippedLineCode = LineColors.stripSubSuffix(lineCode);
  		String dateString = TimeUtils.formatDate(now);
  		String[] directionSuffixes = DirectionSuffix.SUFFIXES;
  		String fmtFor = resources.getString(R.string.common_for);
  		String fmtFirstTrain = resources.getString(R.string.arrival_info_first_train);
  		String fmtLastTrain = resources.getString(R.string.arrival_info_last_train);
  		
  		// Each suffix index i builds the key line code (without sub-suffix) + today's date +
  		// suffix. Index 0 fills the upper views and index 1 the lower ones, so the two-element
  		// arrays hold at most two suffixes.
  		for(int i = 0; i < directionSuffixes.length; i++) {
  			String suffix = directionSuffixes[i];
  			String key = strippedLineCode + dateString + suffix;
  			dirInfoArray[i] = timeTable.getDirectionInfo2(key, stationId, i, fmtFor, fmtFirstTrain, fmtLastTrain);
  			timeInfoArray[i] = timeTable.getTerminalList(key, stationId, i, fmtFor);
  		}
  		String fmtTo = resources.getString(R.string.common_to);
  		
		// At a LOWER_END station the lower section is left as inflated; the upper block below is
		// skipped in the same way at UPPER_END.
		if(this.direction != StationType.LOWER_END) {
			TextView lowerDirInfoTextView = (TextView)rootView.findViewById(R.id.lower_direction_info);
			TextView lowerTimeInfoTextView = (TextView)rootView.findViewById(R.id.last_time_data_1);
			lowerDirInfoTextView.setText(dirInfoArray[1]);
			lowerTimeInfoTextView.setText(String.format(fmtTo, lowerDirName));
			lowerTimeInfoTextView.append("\n"+timeInfoArray[1]);
		}
		
		if(this.direction != StationType.UPPER_END) {
			TextView upperDirInfoTextView = (TextView)rootView.findViewById(R.id.upper_direction_info);
			TextView upperTimeInfoTextView = (TextView)rootView.findViewById(R.id.last_time_data_2);
			upperDirInfoTextView.setText(dirInfoArray[0]);
			upperTimeInfoTextView.setText(String.format(fmtTo, upperDirName));
			upperTimeInfoTextView.append("\n"+timeInfoArray[0]);
		}

    	// Placeholders stay in yellow until showTrainTimes writes real times.
    	lowerTime.setText("...");
    	lowerTime.setTextColor(Color.YELLOW);
		upperTime.setText("...");
		upperTime.setTextColor(Color.YELLOW);
		lowerTimeDetail1.setText("...\n...\n...");
		upperTimeDetail1.setText("...\n...\n...");
		lowerTimeDetail2.setText("...\n...\n...");
		upperTimeDetail2.setText("...\n...\n...");
	}
	
	/**
	 * Used only during service hours with a non-empty list; otherwise countdown shows the
	 * time-over text. details needs at least as many entries as trains, because train i writes to
	 * details[i].
	 */
	final void showTrainTimes(ArrayList trains, TextView countdown, TextView[] details) {
		
		if(TimeUtils.isServiceTime() && ((trains.size()) != 0)) {
			
			int i, time;
			int hour, minute, second;
			String strTime;
			
			for(i = 0; i < (trains.size()); i++) {
				
				TrainStop train = (TrainStop)trains.get(i);
				
				// The value is treated as seconds. For example, 3725 gives hour 1, minute 2,
				// second 5, and each non-zero part is followed by its unit string.
				time = train.getPlatform();
				
				// Whole hours, wrapping at 24; e.g. 3 hours (10800 s) gives 3.
				hour = (time/3600) % 24;
				minute = (time/60) % 60;
				second = time % 60;
				
				strTime = "";
				strTime += (hour != 0) ? hour + resources.getString(R.string.common_hour) : "";
				strTime += (minute != 0) ? minute + resources.getString(R.string.common_minute_minimised) : "";
				strTime += (second != 0) ? second + resources.getString(R.string.common_second_minimised) : "";
				
				// At 0 every part is empty, so the text falls back to hour, which is 0 here, plus
				// the minute suffix.
				if(time == 0) {
					strTime = hour + resources.getString(R.string.common_minute_minimised);
				}
				
				if(countdown != null) {
					// Only the first train drives the countdown. At 60 seconds or less it shows
					// the arrive-soon text instead of the time.
					if(i == 0) {
						if(time <= 60) {
							countdown.setText(resources.getString(R.string.common_arrive_soon));
						} else {
							countdown.setText(strTime);
						}
					}
				}
				
				
				String trainNo;
				trainNo = train.getTrainNo();
				// A trailing "R" is dropped before display, so "1234R" is shown as "1234".
				if(trainNo.endsWith("R")) {
					trainNo = trainNo.substring(0, trainNo.length()-1);
				}
				String detail;
				detail = train.getEndStation() + "\n";
				detail += resources.getString(R.string.common_train_no) + " " + trainNo + "\n";
				detail += strTime + resources.getString(R.string.common_arrive_within);
				// Exceptions from setText are caught and printed, so the remaining trains are
				// still filled in.
				if(details[i] != null) {
					try {
						details[i].setText(detail);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			countdown.setText(R.string.common_timeover);
		}
	}
	
	public Station getStation() {
		return this.station;
	}
	
	public ArrayList<TrainStop> getLowerTrains() {
		return this.lowerTrains;
	}
	
	public ArrayList<TrainStop> getUpperTrains() {
		return this.upperTrains;
	}
	
	public boolean isRealtime() {
		return this.realtimeOn;
	}
	
	public enum Result {
		START,
		UPDATE,
		DONE,
		ERROR,
		;
	}
}
