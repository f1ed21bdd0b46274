/*
 * Shows one station through two stacked pagers, a station pager on top and a content pager below,
 * along with a slide-out search panel, a favorite dialog and an ad banner. onCreate reads the
 * station key and function code from the intent extras, takes the shared route map and arrival
 * repository from ServiceLocator, and builds both pagers. If either shared object is missing, it
 * restarts the app instead. A search or a picked suggestion goes through routeToStation, which
 * either asks for a line or checks the timetable before reloading the station pager.
 * stationPosition, contentPosition and functionType are package fields that the listener classes
 * read and update as pages change.
 */
package com.mellevex.smrt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.adapter.StationContentPagerAdapter;
import com.mellevex.smrt.adapter.StationPagerAdapter;
import com.mellevex.smrt.database.DatabaseHelper;
import com.mellevex.smrt.database.FavoriteDbHelper;
import com.mellevex.smrt.database.FavoriteType;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.dialog.WaitDialog;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.util.AppRestarter;
import com.mellevex.smrt.util.VersionUtil;
import com.mellevex.smrt.viewpager.TitlePageIndicator;
import com.mellevex.smrt.viewpager.TitlePageIndicator.IndicatorStyle;
import com.mellevex.smrt.widget.Panel;
import com.mellevex.smrt.widget.Panel.OnPanelListener;

import java.util.ArrayList;

import org.acra.ACRA;

public class StationInfoActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnPanelListener {
	/**
	 * Screen orientation requested in onCreate. It is portrait unless the orientation preference
	 * is false.
	 */
	private int orientation;
	Resources resources;
	RouteMap2 routeMap;
	/**
	 * Station key taken from the "Target" extra. It is used for the first lookup, the favorite
	 * query and the dialog text.
	 */
	String targetName;
	/**
	 * Function code taken from the "Function" extra. ContentPageChangeListener rewrites it
	 * whenever the content page changes, so it always follows contentPosition.
	 */
	int functionType;
	
	ArrivalRepository arrivalRepository;
	
	TitlePageIndicator stationIndicator;
	private ViewPager stationPager;
	StationPagerAdapter stationAdapter;
	
	TitlePageIndicator contentIndicator;
	private ViewPager contentPager;
	StationContentPagerAdapter contentAdapter;
	/**
	 * Pending ids from the station adapter, refreshed on every updateStationIndicator call.
	 */
	ArrayList pendingIds;
	int stationCount;
	/**
	 * Index of the shown station's title in the station adapter. onKeyDown uses it to pick the id
	 * returned to the caller.
	 */
	int stationPosition;
	/**
	 * Content page index. It equals functionType, except that at an open station functions 5 and
	 * up sit two pages lower.
	 */
	int contentPosition;
	
	private InputMethodManager inputManager;
	private Panel searchPanel;
	AutoCompleteTextView searchField;
	private Button searchButton;
	String currentTarget;
	
	private FavoriteDbHelper favoriteHelper;
	
	/**
	 * Stays null when onCreate takes the restart branch, which is why the lifecycle methods below
	 * check it first.
	 */
	private RelativeLayout adLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_info);

		//UI (Title bar)
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		//Context
		resources = getResources();
		// The launching intent must carry extras. getExtras() returns null otherwise, and the next
		// line would throw.
		Bundle extras = getIntent().getExtras();
		targetName = extras.getString("Target");
		functionType = extras.getInt("Function");
		routeMap = ServiceLocator.getRouteMap();
		arrivalRepository = ServiceLocator.getArrivalRepository();
		
		// application exit
		if (routeMap == null || arrivalRepository == null) {
			AppRestarter.restartApp(this);
			
		} else {
			//UI - Orientation
			SharedPreferences orientationPref = PreferenceManager.getDefaultSharedPreferences(this);
			// The preference defaults to true, which gives portrait. False leaves the choice to
			// the system.
			orientation = orientationPref.getBoolean("preference_app_orientation", true) ? 
					 ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			 setRequestedOrientation(orientation);
			
			//UI - Station page
			Station station = routeMap.getStationByCode(targetName);
			// Example: function 5 at an open station gives page 3, while a closed station or a
			// function of 0 to 2 keeps the same number. ContentPageChangeListener applies the
			// inverse mapping.
			contentPosition = (station.isClosed() || functionType < 3) ? functionType : (functionType-2);	
			setupStationPager(station);
			
			//UI - Content page
			setupContentPager(station, contentPosition);
			
			//Favorite info
			favoriteHelper = new FavoriteDbHelper(this, "favoriteinfo.db", null, 1, FavoriteType.INFO);
			
			//Report custom data
			ACRA.getErrorReporter().putCustomData("StationID", station.getName());
			
			//Menubar - Search
			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			searchPanel = (Panel) findViewById(R.id.search_panel);
			searchPanel.setOnPanelListener(this);
			searchButton = (Button) findViewById(R.id.search_panel_btn);
			
			// Names are shown and keys are kept alongside them. A picked item's string is hashed
			// back to a key in onItemClick.
			FilterableListAdapter adapter = new FilterableListAdapter(
					this, android.R.layout.simple_dropdown_item_1line, routeMap.getLineNames(), routeMap.getDisplayNames());
			searchField = (AutoCompleteTextView) findViewById(R.id.search_target_station); 
			// The field is prefilled with the current name, and SearchTouchClearListener empties
			// it on the first touch.
			searchField.setText(station.getName());
			searchField.setAdapter(adapter);
			searchField.setOnItemClickListener(this);
			searchField.setHintTextColor(resources.getColor(R.color.light_gray));
			searchField.setOnTouchListener(new SearchTouchClearListener(this));
			searchButton.setOnClickListener(this);
			
			//View - Ads
			adLayout = (RelativeLayout) findViewById(R.id.ad);
			AdConfig.attachAdView(adLayout, AdConfig.createAdView(this, adLayout, FunctionType.STATION_INFO));
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// app restart
		if (routeMap == null || arrivalRepository == null) {
			AppRestarter.restartApp(this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (adLayout != null) {
			AdConfig.resumeAd(adLayout);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adLayout != null) {
			AdConfig.pauseAd(adLayout);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adLayout != null) {
			AdConfig.removeAd(adLayout, false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics reporting runs on a fresh thread each time, keeping it off the main thread.
		new Thread(new StationInfoStartRunnable(this)).start();
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   new Thread(new StationInfoStopRunnable(this)).start();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_station_info, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {	
		case android.R.id.home:
			// Up finishes without setting a result, unlike the back key path in onKeyDown.
			finish();
			break;
			
		case R.id.menu_search:
			searchPanel.setOpen(!searchPanel.isOpen(), true);
			break;
			
		case R.id.menu_favorite:
			// Favorite dialog
			
			SQLiteDatabase db = favoriteHelper.getWritableDatabase();
			// A favorite is keyed by station key, function code and the route map's metadata
			// value. Any matching row means it is already saved.
			AbstractWindowedCursor cur = (AbstractWindowedCursor) db.rawQuery("SELECT * FROM FAVORITE_INFO WHERE STATION_ID = ?" 
					+ " AND FUNCTION = ? AND REGION = ?", new String[] {String.valueOf(targetName),
					String.valueOf(functionType), String.valueOf(routeMap.getNetwork())});
			String functionName = FragmentCatalog.getName(functionType);
			
			AlertDialog.Builder builder;
			// Newer API levels use the stock builder and older ones use the themed builder.
			if (VersionUtil.isAboveApi20()) {
				builder = new AlertDialog.Builder(this);
			} else {
				builder = new ThemedDialogBuilder(this);
			}
			builder.setTitle(R.string.favorite_station_info);

			if (cur.getCount() >= 1) {
				builder.setMessage("[" + routeMap.getLineNameByCode(targetName) + " - " + functionName + "]\n" 
								+ resources.getString(R.string.favorite_already_on_list));	
			} else {
				builder.setMessage("[" + routeMap.getLineNameByCode(targetName) + " - " + functionName + "]\n" 
								+ resources.getString(R.string.favorite_will_add));
			}
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			
			// An existing favorite gets only an OK that dismisses. A new one gets an OK that
			// inserts through the still-open writable database, plus Cancel.
			if (cur.getCount() >= 1) {
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.common_ok), new StationInfoDismissListener(this));
			} else {
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.common_ok), new StationInfoFavoriteListener(this, db, functionName));
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.common_cancel), new StationInfoCloseListener(this));
			}
			// The row count has already been read twice, so the cursor can close before the dialog
			// shows. The database itself stays open for StationInfoFavoriteListener.
			if (cur != null) {
				cur.close();
			}
			dialog.show();
			break;
			
		}
		
		// Every item, handled or not, still reaches the superclass.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the search panel is open, back only closes it and the key is consumed.
			if (searchPanel.isOpen()) {
				searchPanel.setOpen(false, true);
			} else {
				ACRA.getErrorReporter().removeCustomData("StationID");
				// stationPosition must index the adapter's id list. updateStationIndicator sets it
				// after every load.
				int stationId = (Integer) ((StationPagerAdapter)stationPager.getAdapter()).getStationIds().get(stationPosition);
				Intent resultIntent = new Intent();	//Result intent
				// The caller receives the shown station's id as "StationIdx" with RESULT_OK.
				resultIntent.putExtra("StationIdx", stationId); 
				setResult(Activity.RESULT_OK, resultIntent); 
				finish();

				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	@Override
	public void onClick(View view) {
		String targetKey = searchField.getText().toString();
		// Typed text goes through the same getFirstStationCode as a picked suggestion, so both
		// paths resolve keys the same way. An unknown name gives a null station and no line.
		Station station = routeMap.getStationByCode(routeMap.getFirstStationCode(targetKey));
		
		routeToStation(station, station == null ? null : routeMap.getLineOf(station));
	}
	
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		Adapter adapter = adapterView.getAdapter();
		// The adapter item's toString is the display name, which is then hashed to a key.
		String targetKey = adapter.getItem(position).toString();
		targetKey = routeMap.getFirstStationCode(targetKey);
		Station station = routeMap.getStationByCode(targetKey);
		routeToStation(station, station == null ? null : routeMap.getLineOf(station));
	}
	
	private void showLineChoiceDialog(ArrayList lineList, Station station) {
		// The two arrays are parallel, so choice i in the dialog maps to lineKeys[i] inside
		// StationInfoLineChoiceListener.
		String[] lineKeys = new String[lineList.size()];
		String[] lineNames = new String[lineList.size()];
		for (int index = 0;index < lineList.size();index ++) {
			lineKeys[index] = (String) lineList.get(index);
			lineNames[index] = routeMap.getLineDisplayName(lineKeys[index]);
		}
		
		AlertDialog.Builder builder;
		if (VersionUtil.isAboveApi20()) { 
			builder = new AlertDialog.Builder(StationInfoActivity.this);
		} else {
			builder = new ThemedDialogBuilder(StationInfoActivity.this);
		}
		// Passing -1 as the checked item means nothing is preselected.
		builder.setSingleChoiceItems(lineNames, -1, new StationInfoLineChoiceListener(this, lineKeys, station));

		builder.setTitle(R.string.title_line);
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void routeToStation(Station station, StationRecord record) {
		// A null station falls through to the timetable branch. A transfer station with fewer than
		// two lines does nothing.
		if (station != null && station.isTransfer()) {
			ArrayList linesOfClusters = routeMap.getConnectedStationIds(station);
			if (linesOfClusters.size() >= 2)
				showLineChoiceDialog(linesOfClusters, station);
		} else {
			//Check timetable
			if (DatabaseHelper.checkTimetable(this, arrivalRepository, record, station)) {
				closeSearchAndShow(station);
			}
		}
	}

	final void closeSearchAndShow(Station station) {
		// The keyboard is hidden only when some view holds focus, because getCurrentFocus() can be
		// null.
		if (getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		searchPanel.setOpen(false, true);
		// Loads in init mode, but updateStationIndicator is still called with false, so the
		// selection is posted.
		refreshStationPager(station, true);
		// A station at the index the pager already shows brings no page change, so its pages are
		// reset here, as StationInfoPageResetRunnable does after a swipe.
		if (stationPager.getCurrentItem() == stationPosition) {
			targetName = station.getId();
			contentIndicator.setOnPageChangeListener(null);
			updateContentIndicator(station);
		}
	}
	
	public void setupStationPager(Station station) {
		//Create an adapter
		stationAdapter = new StationPagerAdapter(getSupportFragmentManager(), this, station);
		
		//Set up the pager
		stationPager = (ViewPager) findViewById(R.id.station_pager);
		stationPager.setAdapter(stationAdapter);
		
		// Sizes scale by density. At density 2.0, for example, the 14 text size becomes 28 px.
		final float density = getResources().getDisplayMetrics().density;
		
		//Bind the title indicator to the pager
		stationIndicator = (TitlePageIndicator) findViewById(R.id.station_indicator);
		stationIndicator.setViewPager(stationPager);
		stationIndicator.setTextSize(14*density);
		stationIndicator.setFooterLineHeight(1.5f*density);
		stationIndicator.setFooterIndicatorHeight(3.5f*density);
		stationIndicator.setFooterIndicatorStyle(IndicatorStyle.Underline);
		stationIndicator.setTextColor(0xaa000000);
		stationIndicator.setSelectedColor(0xff000000);
		stationIndicator.setSelectedBold(true);
		stationIndicator.setBackgroundColor(0xffffffff);
		
		//Set page index
		updateStationIndicator(station, true);	//initMode
		stationAdapter.notifyDataSetChanged();
	}

	public void refreshStationPager(Station station, boolean isInit) {
		// Old pages are cleared before the new station loads, so no stale pages mix with new ones.
		stationAdapter.removeAllItems(stationPager);
		stationAdapter.load(station, isInit);
		// The pager must hear of the new page count before it lays out again.
		stationAdapter.notifyDataSetChanged();
		updateStationIndicator(station, false);
	}
	
	public void updateStationIndicator(Station station, boolean isInit) {
		ArrayList stationIds = stationAdapter.getStationIds();
		stationCount = stationAdapter.getTitleCount();
		// Looked up by title after the load, so it reflects the adapter's new contents.
		stationPosition = stationAdapter.indexOfTitle(station.getName());
		pendingIds = stationAdapter.getPendingIds();
		
		if (isInit) {
			stationIndicator.setCurrentItem(stationPosition);
		} else {
			// Outside of init, the selection is posted to run later on the UI thread.
			stationIndicator.post(new StationInfoPageRunnable(this));
		}
		// Each call replaces the page listener with one bound to the current station id list.
		stationIndicator.setOnPageChangeListener(new StationInfoPageChangeListener(this, stationIds));
	}
	
	public void setupContentPager(Station station, int pagerItem) {
		android.support.v4.app.FragmentManager.enableDebugLogging(false);

		//Bind pager and indicator 
		contentPager = (ViewPager) findViewById(R.id.content_pager);
		contentAdapter  = new StationContentPagerAdapter(getSupportFragmentManager(), this, station);
		contentPager.setAdapter(contentAdapter);

		final float density = getResources().getDisplayMetrics().density;

		contentIndicator = (TitlePageIndicator) findViewById(R.id.content_indicator);
		// Binds with pagerItem as the initial page, which is contentPosition from onCreate.
		contentIndicator.setViewPager(contentPager, pagerItem);
		contentIndicator.setTextSize(14*density);
		contentIndicator.setFooterLineHeight(1.5f*density);
		contentIndicator.setFooterIndicatorHeight(3.5f*density);
		contentIndicator.setFooterIndicatorStyle(IndicatorStyle.Triangle);
		contentIndicator.setFooterColor(0xeeeeeeee);
		contentIndicator.setSelectedBold(true);

		//Set page index
		setContentIndicator(station, true);
		contentAdapter.notifyDataSetChanged();
	}

	public void updateContentIndicator(Station station) {
		final WaitDialog waitDialog = new WaitDialog(this, R.string.message_loading);
		waitDialog.start();

		//UI - Content page
		Log.d("SmrtExpress", "[Content:updateContentIndicator] item : " + contentPosition + ", function : " + functionType);
		// The content position is recomputed after the rebuild, replacing the previous value.
		contentAdapter.removeAllItems(contentPager, 6);
		contentPosition = contentAdapter.initFragments(station);
		Log.d("SmrtExpress", "[Content:updateContentIndicator] item : " + contentPosition + ", currentItem : " + contentPager.getCurrentItem());
		setContentIndicator(station, false);
		
		waitDialog.dismissAndStop();
	}
	
	
	public void setContentIndicator(Station station, boolean isInit) {
		// The adapter gets the function code before the indicator moves to contentPosition.
		contentAdapter.setFunction(functionType);
		Log.d("SmrtExpress", "[Content:setContentIndicator()] item : " + contentPosition + ", function : " + functionType);
		contentIndicator.setCurrentItem(contentPosition);
		// The listener is rebound so page changes map against this station's closed state.
		contentIndicator.setOnPageChangeListener(new ContentPageChangeListener(this, station));
	}
	
	@Override
	public void onPanelClosed(Panel panel) {
	}
	
	@Override
	public void onPanelOpened(Panel panel) {
		//Dismiss keyboard
		if (getCurrentFocus() != null) {
			// Opening the panel hides any keyboard left over from the focused view.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
