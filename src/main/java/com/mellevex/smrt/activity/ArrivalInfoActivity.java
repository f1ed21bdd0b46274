/*
 * Shows train arrival information for one or more stations as swipeable pages, and returns the
 * first upcoming train in each direction to the calling activity when the user leaves. onCreate
 * reads the target station id, takes the station network and arrival store from ServiceLocator,
 * and restarts the app if either is missing. Searching, by typing plus the button or by picking a
 * suggestion, runs handleStation, which either asks for a line at interchanges or checks the
 * station and then adds it as a new page via selectStation, showStation and setCurrentStation. The
 * page fields stay package-visible next to helper listener and runnable classes that are
 * constructed with this activity.
 */
package com.mellevex.smrt.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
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
import com.mellevex.model.TrainStop;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.adapter.ArrivalInfoPagerAdapter;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.database.DatabaseHelper;
import com.mellevex.smrt.database.FavoriteDbHelper;
import com.mellevex.smrt.database.FavoriteType;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.fragment.ArrivalInfoFragment;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.util.AppRestarter;
import com.mellevex.smrt.util.VersionUtil;
import com.mellevex.smrt.viewpager.TitlePageIndicator;
import com.mellevex.smrt.viewpager.TitlePageIndicator.IndicatorStyle;
import com.mellevex.smrt.widget.Panel;
import com.mellevex.smrt.widget.Panel.OnPanelListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.acra.ACRA;

public class ArrivalInfoActivity extends ActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnPanelListener {

    /**
     * Keys for the extras that finishWithResult puts on the result Intent; the caller has to read
     * them with these same strings.
     */
    private static final String ARRIVE_UPPER = "UpperEnd";
    
    private static final String ARRIVE_REMAIN_UPPER = "UpperRemain";
    
    private static final String ARRIVE_LOWER = "LowerEnd";
    
    private static final String ARRIVE_REMAIN_LOWER = "LowerRemain";
    
    private static final String IS_REMOTE = "Remote";
  
    private static final String STATION_INDEX = "StationIdx";

    /**
     * Both holders come from ServiceLocator in onCreate; if either is null the app is restarted
     * instead of building the screen.
     */
    RouteMap2 stationDirectory;
    
    ArrivalRepository arrivalRepository;
    
	ArrivalInfoPagerAdapter pagerAdapter;
	
	TitlePageIndicator pageIndicator;
	
	/**
	 * titleCount, stationIndex and pageItems are refreshed from the pager adapter on every
	 * setCurrentStation call; stationIndex picks the fragment used by refresh and
	 * finishWithResult.
	 */
	int titleCount;
	
	int stationIndex;
	
	ArrayList pageItems;
	
	/**
	 * Id of the shown station: the "Target" extra, then each station shown or paged to; it is used
	 * in the favorites lookup and in the favorite dialog text.
	 */
	String targetStationId;
	
	Resources resources;
	
    private ViewPager contentsPager;
    
    private FavoriteDbHelper favoriteDb;
    
    private InputMethodManager inputMethodManager;

    private Panel searchPanel;
    
    private Button searchButton;

    private RelativeLayout adContainer;
    
    AutoCompleteTextView stationSearch;

    String pendingQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrival_info);
		
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		resources = getResources();
		
        Bundle extras = getIntent().getExtras();
        // The launching Intent must carry the station id under "Target".
        targetStationId = extras.getString("Target");

        stationDirectory = ServiceLocator.getRouteMap();
        arrivalRepository = ServiceLocator.getArrivalRepository();
        
        // In this branch no views, pager or ad are set up, so adContainer stays null, and the
        // lifecycle methods below check it before touching the ad.
        if (stationDirectory == null || arrivalRepository == null){
        	AppRestarter.restartApp(this);
        } else {

        	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    		boolean useOrientation = pref.getBoolean("preference_app_orientation", true);
    		int setOrientation = useOrientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    		setRequestedOrientation(setOrientation);
    		
            Station station = stationDirectory.getStationByCode(targetStationId);
            setupPager(station);
    		// Tags crash reports with the station name; finishWithResult removes the same key on
    		// the way out.
    		ACRA.getErrorReporter().putCustomData("StationID", station.getName());

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            searchPanel = (Panel) findViewById(R.id.search_panel);
            searchPanel.setOnPanelListener(this);

            searchButton = (Button) findViewById(R.id.search_panel_btn);
            
    		FilterableListAdapter stationAdapter = new FilterableListAdapter(this,
					android.R.layout.simple_dropdown_item_1line, stationDirectory
							.getLineNames(), stationDirectory
							.getDisplayNames());

            stationSearch = (AutoCompleteTextView) findViewById(R.id.search_target_station);
            stationSearch.setText(station.getName());
            stationSearch.setAdapter(stationAdapter);
            stationSearch.setOnItemClickListener(this);
            stationSearch.setHintTextColor(resources.getColor(R.color.light_gray));
            stationSearch.setOnTouchListener(new ArrivalInfoTouchListener(this));

            searchButton.setOnClickListener(this);

    		// Favorite arrivals are kept in their own database file at schema version 1, using the
    		// ARRIVAL favorite type.
    		favoriteDb = new FavoriteDbHelper(this, "favoritearrival.db", null, 1, FavoriteType.ARRIVAL);

    		adContainer = (RelativeLayout) findViewById(R.id.ad);
    		AdConfig.attachAdView(adContainer, AdConfig.createAdView(this, adContainer, FunctionType.ARRIVAL_INFO));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The same missing-data check as onCreate, repeated when the activity comes back from
        // being stopped.
        if (stationDirectory == null || arrivalRepository == null){
        	AppRestarter.restartApp(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    	
    	if (adContainer != null) AdConfig.resumeAd(adContainer);
    }

    @Override
    protected void onPause() {
        super.onPause();
    	
    	if (adContainer != null) AdConfig.pauseAd(adContainer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    	
    	if (adContainer != null) AdConfig.removeAd(adContainer, false);
    	if (favoriteDb != null) favoriteDb.close();
    }

    @Override
	public void onStart() {
		super.onStart();

		// The reporters run on new threads, so whatever work they do stays off the UI thread
		// during start and stop.
		Thread t = new Thread(new ArrivalInfoStartReporter(this));
		t.start();
	}

	@Override
	public void onStop() {
		super.onStop();

		Thread t = new Thread(new ArrivalInfoStopReporter(this));
		t.start();

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_arrival_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Refresh acts only on the fragment of the station page selected by the last
				// setCurrentStation call.
				ArrivalInfoFragment f = (ArrivalInfoFragment) pagerAdapter.getItem(stationIndex);
				f.restartUpdates();
				break;
			
	        case android.R.id.home:
	            finishWithResult();
	            break;
	            
	        case R.id.menu_search:
	            searchPanel.setOpen(!searchPanel.isOpen(), true);
	            break;
	
			case R.id.menu_favorite:
	
				SQLiteDatabase db = favoriteDb.getWritableDatabase();
				String query = "SELECT * FROM FAVORITE_ARRIVAL WHERE STATION_ID = ? AND REGION = ?";
				// Both parameters are passed as strings: the target station id and the network's
				// current region.
				AbstractWindowedCursor acs = (AbstractWindowedCursor) db.rawQuery(query, new String[] {
						String.valueOf(targetStationId), String.valueOf(stationDirectory.getNetwork()) });
	
				AlertDialog.Builder builder;
				if (VersionUtil.isAboveApi20()) {
					builder = new AlertDialog.Builder(this);
				}
				else {
					builder = new ThemedDialogBuilder(this);
				}

				builder.setTitle(R.string.favorite_arrival_info);

				// A count of one or more means this station and region are already saved, so the
				// dialog only offers OK; otherwise OK gets a listener holding the writable
				// database and Cancel is added.
				if (acs.getCount() >= 1) {
					builder.setMessage("["+ stationDirectory.getLineNameByCode(targetStationId) +"]\n" + resources.getString(R.string.favorite_already_on_list)); 
				}
				else {
					builder.setMessage("["+ stationDirectory.getLineNameByCode(targetStationId) +"]\n" + resources.getString(R.string.favorite_will_add)); 
				}

				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);

				if (acs.getCount() >= 1) {
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.common_ok), new ArrivalInfoDismissListener(this));
				}
				else {
					dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.common_ok), new ArrivalInfoFavoriteListener(this, db));
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.common_cancel), new ArrivalInfoCloseListener(this));
				}
				// The cursor is needed only for its count, so it is closed before the dialog
				// shows, while db stays open for the OK listener.
				if (acs != null) {
					acs.close();
				}
				dialog.show();

				break;
	    }
	    return super.onOptionsItemSelected(item);
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open search panel and consumes the key, since result stays
			// true; only with the panel closed does it leave the screen.
			if (searchPanel.isOpen()){
				searchPanel.setOpen(false, true);
			}
			else {
				// Finish activity
				finishWithResult();
				// finishWithResult has already set the result and called finish before the default
				// back handling runs.
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
    
    private void finishWithResult() {
		ACRA.getErrorReporter().removeCustomData("StationID");

    	ArrivalInfoFragment f = (ArrivalInfoFragment) pagerAdapter.getItem(stationIndex);

    	// The isRealtime value is passed back unchanged under IS_REMOTE.
    	boolean realtime = f.isRealtime();
    	ArrayList upper = f.getUpperTrains();
    	ArrayList lower = f.getLowerTrains();
    	Station station = f.getStation();

		// Compute train arrival data when the fragment has none
    	if (realtime == false && (upper == null || lower == null)){
    		String type = resources.getString(R.string.common_for);
    		String normal = resources.getString(R.string.common_express);

            HashMap trains = arrivalRepository.getArrivalTimesByDirection(station, type, normal);

    		if (trains == null){
    			finish();
    			return;
    		}

			upper = (ArrayList) trains.get("Upper");
    		lower = (ArrayList) trains.get("Lower");
    	}
    	
    	Intent intent = new Intent();

    	// For example, with two upper stops and no lower stops, the Intent gets UpperEnd and
    	// UpperRemain from the first upper stop plus Remote and StationIdx, and the result is
    	// RESULT_OK; with both lists empty it is RESULT_CANCELED.
    	if (upper != null && lower != null) {
			if (upper.size() <= 0 && lower.size() <= 0) {
				setResult(Activity.RESULT_CANCELED, intent);
			} else {
				if (upper.size() > 0) {
					TrainStop ts1 = (TrainStop) upper.get(0);
					intent.putExtra(ARRIVE_UPPER, ts1.getEndStation());
					intent.putExtra(ARRIVE_REMAIN_UPPER, ts1.getPlatform());
				}
				if (lower.size() > 0) {
					TrainStop ts1 = (TrainStop) lower.get(0);
					intent.putExtra(ARRIVE_LOWER, ts1.getEndStation());
					intent.putExtra(ARRIVE_REMAIN_LOWER, ts1.getPlatform());
				}
	
				intent.putExtra(IS_REMOTE, realtime);
				intent.putExtra(STATION_INDEX, station.getIndex());
				setResult(Activity.RESULT_OK, intent);
			}
		}
		else {
			setResult(Activity.RESULT_CANCELED, intent);
		}
		this.finish();
	}

	@Override
	public void onClick(View v) {

        // The typed text is resolved name to id to Station; handleStation treats a null Station as
        // a station that does not exist.
        String station = stationSearch.getText().toString();
        String stationId = stationDirectory.getFirstStationCode(station);
        Station targetStation = stationDirectory.getStationByCode(stationId);

        handleStation(targetStation, targetStation == null ? null : stationDirectory.getLineOf(targetStation));

	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The chosen suggestion's text is resolved the same way as typed input in onClick.
        String station = adapter.getItem(position).toString();
        String stationId = stationDirectory.getFirstStationCode(station);
        Station targetStation = stationDirectory.getStationByCode(stationId);

        handleStation(targetStation, targetStation == null ? null : stationDirectory.getLineOf(targetStation));
	}
	
	private void chooseLine(ArrayList lines, final Station station){

		// displayed and ids are parallel, so displayed[i] is the line name for ids[i] and the
		// listener can map the chosen index back to a line id.
		String[] displayed = new String[lines.size()];
		final String[] ids = new String[lines.size()];
		
		int i;
		for (i = 0; i < lines.size(); i++){
			ids[i] = (String) lines.get(i);
			displayed[i] = stationDirectory.getLineDisplayName(ids[i]);
		}
		
		AlertDialog.Builder builder;
		if (VersionUtil.isAboveApi20()) {
			builder = new AlertDialog.Builder(this);
		}
		else {
			builder = new ThemedDialogBuilder(this);
		}

		// The -1 leaves no line pre-selected.
		builder.setSingleChoiceItems(displayed, -1, new ArrivalInfoLineChoiceListener(this, ids, station));
		builder.setTitle(R.string.title_line);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}
	
	private void handleStation(Station station, StationRecord record){
        if (station == null) {
			new AlertDialogHelper(this, R.string.title_sorry, R.string.message_station_does_not_exist).show();
        }
        else if (station != null && station.isTransfer()) {
        	// Interchange stations need a line choice before a page is added; the dialog opens
        	// only when at least two lines are listed.
        	ArrayList lines = stationDirectory.getConnectedStationIds(station);
        	
        	if (lines.size() >= 2){
        		chooseLine(lines, station);
        	}

		} else {
			// Stations that are not interchanges are added only when DatabaseHelper.checkTimetable
			// returns true for this record and store.
			boolean timetableReady = DatabaseHelper.checkTimetable(
					this, arrivalRepository, record, station);

			if (timetableReady) {
				selectStation(station);
			}
        }

	}
	
	void selectStation(Station station) {

		// The keyboard is hidden only when a view has focus, because the window token comes from
		// that view.
		if (getCurrentFocus() != null){
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		searchPanel.setOpen(false, true);
        showStation(station, true);

	}

	/**
	 * Indicator sizes are given in pixels scaled by screen density; for example, at density 2.0
	 * the text is 14 × 2.0 = 28 px and the footer indicator is 7 px high.
	 */
	private void setupPager(Station target) {
        pagerAdapter = new ArrivalInfoPagerAdapter(getSupportFragmentManager(), this, target);
        contentsPager = (ViewPager) findViewById(R.id.contents_pager);
        contentsPager.setAdapter(pagerAdapter);
        
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;

        pageIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        pageIndicator.setViewPager(contentsPager);
        pageIndicator.setTextSize(14f * density);
        pageIndicator.setFooterLineHeight(1.5f * density);
        pageIndicator.setFooterIndicatorHeight(3.5f * density);
        pageIndicator.setFooterIndicatorStyle(IndicatorStyle.Underline);
        pageIndicator.setTextColor(0xAA000000);
        pageIndicator.setSelectedColor(0xFF000000);
        pageIndicator.setSelectedBold(true);
        pageIndicator.setBackgroundColor(0xFFFFFFFF);
        
        // The first station is selected immediately, before the adapter is initialized.
        setCurrentStation(target, true);

        pagerAdapter.notifyDataSetChanged();
        
	}

	/**
	 * The adapter is prepared with the pager before the page is added, and selection happens only
	 * after the page exists, so stationIndex refers to the new page.
	 */
	public void showStation(Station station, boolean scrollIntoView) {
		targetStationId = station.getId();
		// Prepare page
		pagerAdapter.removeAllItems(contentsPager);
		
		// Add page
		pagerAdapter.init(station, scrollIntoView);
		// The pager must hear of the new page count before it lays out again.
		pagerAdapter.notifyDataSetChanged();

		setCurrentStation(station, false);
		
	}

	private void setCurrentStation(Station station, boolean immediate) {

		ArrayList pages = pagerAdapter.getStationIds();
		titleCount = pagerAdapter.getTitleCount();
		stationIndex = pagerAdapter.indexOfTitle(station.getName());
		pageItems = pagerAdapter.getPostIds();
		
		// Immediate selection is used only during setup; later selections are posted to the
		// indicator's queue so they run after the pager has taken in the newly added page.
		if (immediate){
			pageIndicator.setCurrentItem(stationIndex);
		}
		else {
			// Defer the page selection to the indicator's message queue
			pageIndicator.post(new ArrivalInfoPageRunnable(this));
		}

		// The page-change listener is replaced on every call so it holds the current list of page
		// stations.
		pageIndicator.setOnPageChangeListener(new ArrivalInfoPageChangeListener(this, pages));
		
	}

	@Override
	public void onPanelClosed(Panel panel) {
		// Hide the soft keyboard
		if (getCurrentFocus() != null){
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onPanelOpened(Panel panel) {}

}
