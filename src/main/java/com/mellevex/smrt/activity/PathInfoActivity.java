/*
 * Shows the path found between two stations in a swipeable pager and lets the user start a new
 * search from a slide-out panel with station fields, time spinners and a day-type spinner. The
 * route map, arrival repository and path searcher all come from ServiceLocator and are shared with
 * other screens. If any of them is missing, or the searcher holds no start or end index, the app
 * is restarted instead. The search button resolves the typed names into station indices in the
 * shared searcher and posts a search runnable. The back key hands the chosen mode back to the
 * caller with RESULT_OK.
 */
package com.mellevex.smrt.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.AbstractWindowedCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.DatabaseStatus;
import com.mellevex.data.PathMode;
import com.mellevex.data.PathSearcher;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.PathResult;
import com.mellevex.model.Station;
import com.mellevex.a.timetable.DayType;
import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.adapter.PathPagerAdapter;
import com.mellevex.smrt.database.FavoriteDbHelper;
import com.mellevex.smrt.database.FavoriteType;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.dialog.WaitDialog;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.util.AppRestarter;
import com.mellevex.smrt.util.VersionUtil;
import com.mellevex.smrt.viewpager.TitlePageIndicator;
import com.mellevex.smrt.viewpager.TitlePageIndicator.IndicatorStyle;
import com.mellevex.smrt.widget.Panel;
import com.mellevex.smrt.widget.Panel.OnPanelListener;

import java.util.ArrayList;

import org.acra.ACRA;

public class PathInfoActivity extends ActionBarActivity implements View.OnClickListener, OnPanelListener {
	/**
	 * Requested screen orientation taken from the orientation preference: portrait, or unspecified
	 * when that preference is off.
	 */
	private int orientation;
	PathResult pathResult;
	/**
	 * True only when the preference, the timetable resource flag and the database status all allow
	 * a best-path search; it also decides which pages the pager adapter builds.
	 */
	boolean bestPathMode;
	private ArrivalRepository timetableData;
	private PathPagerAdapter pagerAdapter;
	/**
	 * Kept in a field so it can be detached and reattached around every programmatic day
	 * selection.
	 */
	private AdapterView.OnItemSelectedListener daySelectedListener;
	private FavoriteDbHelper favoritePathDb;

	private AutoCompleteTextView startStation;
	private AutoCompleteTextView endStation;
	private  Spinner daySpinner;
	private Button searchButton;

	private TitlePageIndicator titleIndicator;
	private ViewPager   viewPager;
	private RelativeLayout adContainer;
	private InputMethodManager inputMethodManager;

	PathMode pathType;
	RouteMap2 routeMap;
	Spinner departTimeSpinner;
	Spinner arrivalTimeSpinner;
	/**
	 * Depart time per path mode, indexed by PathMode ordinal; the array has three entries, so it
	 * assumes at most three modes.
	 */
	String[] departTimes;
	PathSearcher pathSearcher;
	Resources resources;
	boolean searchPending = false;
	Panel searchPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_path_info);	

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		routeMap = ServiceLocator.getRouteMap();
		timetableData = ServiceLocator.getArrivalRepository();
		pathSearcher = ServiceLocator.getPathSearcher();
		// Without these shared services nothing on this screen can be built, so the app is
		// restarted; the return skips the rest of setup, leaving adContainer null.
		if(routeMap == null || pathSearcher == null || timetableData == null) {
			AppRestarter.restartApp(this);
			return;
		}
		
		ArrayList<Integer> startIndexList = pathSearcher.getStartIndices();
		ArrayList<Integer> endIndexList = pathSearcher.getEndIndices();
		// The station fields below need at least one start and one end index, so empty lists are
		// treated the same way as missing services.
		if(startIndexList.size() < 1 || endIndexList.size() < 1) {
			AppRestarter.restartApp(this);
			return;
		}

		// Several indices may share one station name, and only the first is needed to fill in the
		// text fields.
		int startIndex = startIndexList.get(0);
		int endIndex = endIndexList.get(0);

		resources = getResources();
		DatabaseStatus databaseStatus = pathSearcher.getDbStatus();
		boolean timetableExists = resources.getBoolean(R.bool.app_timetable_exist);

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean portrait = sharedPref.getBoolean("preference_app_orientation", true);
		orientation = portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		// Falls back to SHORTEST_PATH when any condition fails. For example, a database status
		// other than LOADED or OLD forces shortest-path mode even if the preference is on.
		bestPathMode = sharedPref.getBoolean("preference_func_path_search_mode", true) && timetableExists &&
			(databaseStatus == DatabaseStatus.LOADED || databaseStatus == DatabaseStatus.OLD);
		pathType = bestPathMode ? PathMode.BEST_PATH : PathMode.SHORTEST_PATH;

		setRequestedOrientation(orientation);
		// May be null; the favorite menu item and the back key both check for that before using
		// it.
		pathResult = pathSearcher.getResult(pathType);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		searchPanel = (Panel)findViewById(R.id.path_info_search_panel);
		searchPanel.setOnPanelListener(this);

		// One adapter is shared by both station fields, and it filters station names alongside
		// station codes.
		FilterableListAdapter autoCompleteAdapter = new FilterableListAdapter(this, android.R.layout.simple_dropdown_item_1line, routeMap.getLineNames(), routeMap.getDisplayNames());

		startStation = (AutoCompleteTextView) findViewById(R.id.startStation);
		endStation = (AutoCompleteTextView) findViewById(R.id.endStation);
		startStation.setText(routeMap.getLineNameOf(startIndex));
		endStation.setText(routeMap.getLineNameOf(endIndex));

		startStation.setAdapter(autoCompleteAdapter);
		endStation.setAdapter(autoCompleteAdapter);
		View.OnTouchListener touchListener = new PathInfoTouchListener(this);
		startStation.setOnTouchListener(touchListener);
		endStation.setOnTouchListener(touchListener);

		searchButton =(Button) findViewById(R.id.path_info_search_btn);
		searchButton.setOnClickListener(this);

		// Without a timetable there are no times to show, so the whole depart/arrival/day row is
		// hidden.
		if(!timetableExists) {
			findViewById(R.id.path_info_time_container).setVisibility(View.GONE);
		}

		View.OnTouchListener timeTouchListener = new PathInfoTimeTouchListener(this);

		departTimeSpinner = (Spinner)findViewById(R.id.path_info_depart_time);
		// The tags let the single shared time touch listener tell the two spinners apart.
		departTimeSpinner.setTag("Depart");
		departTimeSpinner.setOnTouchListener(timeTouchListener);	

		arrivalTimeSpinner = (Spinner)findViewById(R.id.path_info_arrival_time);
		arrivalTimeSpinner.setTag("Arrival");
		arrivalTimeSpinner.setOnTouchListener(timeTouchListener);

		daySelectedListener = new PathInfoSpinnerListener(this);
		daySpinner = (Spinner)findViewById(R.id.path_info_day_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.path_result_day_type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySpinner.setAdapter(adapter);
		
		// setup and display viewpager
		setupViewPager();
		String currentTime = TimeUtils.currentTime(); 
		// Every mode starts from the current time. updateTime(true) then leaves the depart
		// spinner as set in setupViewPager, which shows the searcher's depart time.
		departTimes = new String[] {currentTime, currentTime, currentTime};
		updateTime(true);

		// Registered only after all views and the pager exist, so the listener can update them.
		pathSearcher.setHandler(new PathInfoStatusListener(this));

		// database for path bookmark
		favoritePathDb = new FavoriteDbHelper(this, "favoritepath.db", null, 1, FavoriteType.PATH);

		// display ad
		adContainer = (RelativeLayout)findViewById(R.id.ad);
		AdConfig.attachAdView(adContainer, AdConfig.createAdView(this, adContainer, FunctionType.PATH_SEARCH));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	    // Re-checks the shared services when the activity comes back from being stopped, since
	    // they may have been cleared in the meantime.
	    if(routeMap == null || pathSearcher == null) {
	    	AppRestarter.restartApp(this);
	    	return;
	    }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adContainer stays null when onCreate returned early, so every ad call is guarded.
		if(adContainer != null) AdConfig.resumeAd(adContainer);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adContainer != null) AdConfig.pauseAd(adContainer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adContainer != null) AdConfig.removeAd(adContainer, false);
		if(favoritePathDb != null) favoritePathDb.close();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics start and stop calls run on their own threads so the lifecycle callbacks are
		// not blocked.
		Thread tracker = new Thread(new AnalyticsStartRunnable(this));
		tracker.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		Thread tracker = new Thread(new AnalyticsStopRunnable(this));
		tracker.start();
	}

	/**
	 * Create menu handler
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_path_info, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu item selection handler
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home :
			finish();
			break;

		case R.id.menu_search :
			// Toggles the search panel open or closed, with animation.
			searchPanel.setOpen(!searchPanel.isOpen(), true);
			break;

		case R.id.menu_favorite :
			if(pathResult != null && routeMap != null) {
				Station startTarget = routeMap.getStation(pathResult.getStartIndex());
				Station endTarget = routeMap.getStation(pathResult.getEndIndex());

				SQLiteDatabase db = favoritePathDb.getWritableDatabase();
				// Looks for an existing favorite with the same start and end station ids and the
				// same region. Only the row count is used from the result.
				AbstractWindowedCursor cursor = (AbstractWindowedCursor)db.rawQuery("SELECT * FROM FAVORITE_PATH WHERE START_STATION_ID = ?" +
						" AND END_STATION_ID = ? AND REGION = ?", new String[] {
						String.valueOf(startTarget.getId()), String.valueOf(endTarget.getId()),
						String.valueOf(routeMap.getNetwork()) });

				AlertDialog.Builder builder = VersionUtil.isAboveApi20() ? 
						new AlertDialog.Builder(this) : new ThemedDialogBuilder(this);

				builder.setTitle(R.string.favorite_path_info);
				if(cursor.getCount() >= 1) {
					builder.setMessage("[" + startTarget.getName() + " - " + endTarget.getName() +
							"]\n" + resources.getString(R.string.favorite_already_on_list));
				}
				else {
					builder.setMessage("[" + startTarget.getName() + " - " + endTarget.getName() + 
							"]\n" + resources.getString(R.string.favorite_will_add));
				}

				AlertDialog dialog = builder.create(); 
				dialog.setCanceledOnTouchOutside(true);

				// An existing favorite gets only an OK button. A new one gets OK, wired to a
				// listener that receives the writable db and both stations, plus a Cancel button.
				if(cursor.getCount() >= 1) {
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.common_ok),
						new PathInfoDismissListener(this));
				}
				else {
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.common_ok), 
						new FavoritePathSaveListener(this, db, startTarget, endTarget));
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.common_cancel), 
						new PathInfoAlertDismissListener(this));
				}

				// The count has already been read for the message and buttons, so the cursor can
				// be closed before the dialog is shown.
				if(cursor != null) cursor.close();
				dialog.show();
			}
			break;

		case R.id.menu_reset : // reset day type to default
			// The listener is removed so the programmatic selection does not trigger a reload,
			// then restored for user selections.
			daySpinner.setOnItemSelectedListener(null);
			daySpinner.setSelection(TimeUtils.getDefaultDayType(), true);
			daySpinner.setOnItemSelectedListener(daySelectedListener);
			pathSearcher.searchOnDay(DayType.fromIndex(TimeUtils.getDefaultDayType()), false);
			// Passing false also rebuilds the depart spinner from departTimes.
			reloadResults(false);
			break;

		case R.id.menu_refresh :
			WaitDialog waitDialog = new WaitDialog(this, R.string.message_searching_path);
			waitDialog.start();
			
			// Searches again from the current time and restores the searcher's own day type before
			// reloading. The wait dialog brackets a reload that runs synchronously on this thread.
			pathSearcher.searchNow(false);
			daySpinner.setOnItemSelectedListener(null);
			daySpinner.setSelection(pathSearcher.getDayTypeIndex(), true);
			daySpinner.setOnItemSelectedListener(daySelectedListener);

			reloadResults(true);
			waitDialog.dismissAndStop();
			break;
		}
		// Every case, including home and refresh, still falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Method to implement OnClickListener interface.
	 */
	@Override
	public void onClick(View v) {
		String start = startStation.getText().toString();
		String end   = endStation.getText().toString(); 

		// Compares the raw text, so identical names are rejected before any station lookup.
		if(start.equals(end)) {
			AlertDialog.Builder builder = VersionUtil.isAboveApi20() ? 
					new AlertDialog.Builder(this) : new ThemedDialogBuilder(this);

			builder.setTitle(R.string.title_error);
			builder.setMessage(R.string.message_input_another_station);
			builder.setPositiveButton(R.string.common_confirm, null);
			builder.show();
			return;
		}

		// set search station
		pathSearcher.clearStartIndices();
		pathSearcher.clearEndIndices();
		// Every selectable station whose name matches is added, so one name can yield several
		// indices. The else-if means a station counts as a start or an end, never both; that is
		// sound because equal names were rejected above.
		for(int i = 0 ; i < routeMap.getStationCount() ; i++) {
			Station station = routeMap.getStation(i);
			if(station.getName().equals(start) && station.isHidden()) {
				pathSearcher.addStartIndex(i);
			}
			else if(station.getName().equals(end) && station.isHidden()) {
				pathSearcher.addEndIndex(i);
			}
		}
		
		if(pathSearcher.getStartIndices().size() == 0 || pathSearcher.getEndIndices().size() == 0) {
			AlertDialog.Builder builder = VersionUtil.isAboveApi20() ? 
					new AlertDialog.Builder(this) : new ThemedDialogBuilder(this);
				
			builder.setTitle(R.string.title_error);	
			// When both lists are empty, only the start-station message is shown.
			if(pathSearcher.getStartIndices().size() == 0) {
				builder.setMessage(R.string.message_input_start_station_again);		
			}
			else if(pathSearcher.getEndIndices().size() == 0) {
				builder.setMessage(R.string.message_input_end_station_again);					
			}

			builder.setPositiveButton(R.string.common_confirm, null);
			builder.show();
			return;
		}

		// Posting to the view's queue runs the search after this click handler returns.
		v.post(new PathInfoSearchRunnable(this));
	}

	/**
	 * Method to implement OnKeyDown listener.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// An open panel is just closed and the key is consumed (result stays true); the screen is
		// left only once the panel is closed.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(searchPanel.isOpen()) {
				searchPanel.setOpen(false, true);
			}
			else {
				ACRA.getErrorReporter().removeCustomData("StartStationID");
				ACRA.getErrorReporter().removeCustomData("EndStationID");
				
				// The mode and RESULT_OK are handed back only when a result exists. The superclass
				// then still handles the back key.
				if(pathSearcher != null && pathResult != null) {
					pathSearcher.setSelectedMode(pathType);
					setResult(RESULT_OK);
					finish();
					searchPanel.setOpen(false, true);
				}

				result = super.onKeyDown(keyCode, event);
			}
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;	
	}

	/**
	 * Setup view pager and page indicator
	 */
	private void setupViewPager() {
		// view pager setting
		pagerAdapter = new PathPagerAdapter(getSupportFragmentManager(), this, bestPathMode);
		viewPager = (ViewPager)findViewById(R.id.contents_pager);
		viewPager.setAdapter(pagerAdapter);

		// Indicator sizes are given in pixels, so they are scaled by density. For example, at
		// density 2.0 the text is 28 px and the underline indicator 7 px high.
		float density = getResources().getDisplayMetrics().density;

		// page indicator setting
		titleIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		titleIndicator.setViewPager(viewPager);
		titleIndicator.setTextSize(14.0f * density);
		titleIndicator.setFooterLineHeight(1.5f * density);
		titleIndicator.setFooterIndicatorHeight(3.5f * density);
		titleIndicator.setFooterIndicatorStyle(IndicatorStyle.Underline);
		// Colors are ARGB: unselected titles are semi-transparent black, and the selected title is
		// opaque black.
		titleIndicator.setTextColor(0xAA000000);
		titleIndicator.setSelectedColor(0xFF000000);
		titleIndicator.setSelectedBold(true);
		titleIndicator.setBackgroundColor(0xFFFFFFFF);

		// The depart spinner starts with the searcher's depart time, shown after the short
		// "depart" label.
		final String statusText = pathSearcher.getDepartTime(pathType);
		final String departCode = resources.getString(R.string.common_depart_minimised);
		final String departTimeStr = departCode + " " + statusText;
		departTimeSpinner.setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { departTimeStr }));

		setPageChangeListener();	
	}		

	/**
	 * Reload current path information
	 */
	void reloadResults(boolean changed) {
		pagerAdapter.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
		updateTime(changed);
	}

	/**
	 * Update depart/arrival time spinners and day type selection.
	 */
	public void updateTime(boolean changed) {
		// The depart time comes from this activity's per-mode array, while the arrival time comes
		// from the searcher for the same mode.
		String departTime = departTimes[pathType.ordinal()];
		String arrTime = pathSearcher.getArrivalTime(pathType);
		Log.d("SmrtExpress", "updateTime() depart : " + departTime + ", arrive :" + arrTime);

		final String departCode = resources.getString(R.string.common_depart_minimised);
		String departTimeStr = departCode + " " + departTime;
		// With changed set, the depart spinner keeps whatever it shows now; the arrival spinner is
		// always rebuilt.
		if(!changed) {
			departTimeSpinner.setAdapter(
					new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { departTimeStr } ));
		}

		final String arrivalCode = resources.getString(R.string.common_arrive_minimised);
		String arrivalTimeStr = arrivalCode + " " + arrTime;
		arrivalTimeSpinner.setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] { arrivalTimeStr } ));

		// Syncs the day spinner to the searcher without firing daySelectedListener, which would
		// otherwise start another reload.
		daySpinner.setOnItemSelectedListener(null);
		daySpinner.setSelection(pathSearcher.getDayTypeIndex(), true);
		daySpinner.setOnItemSelectedListener(daySelectedListener);
	}

	/**
	 * Set page change listener.
	 */
	private void setPageChangeListener() {
		titleIndicator.setOnPageChangeListener(new PathInfoPageChangeListener(this));
	}

	@Override
	public void onPanelClosed(Panel panel) {
		// Hides the soft keyboard left open from the station fields, but only when some view holds
		// focus and so has a window token.
		if(getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onPanelOpened(Panel panel) {}
}
