/*
 * Shows one station of the route network on a Google map, with a titled pager of stations around
 * it, and hands the shown page's station id back to the caller on exit. onCreate reads the
 * "Target" key from the launching intent and resolves it through the network from ServiceLocator.
 * It then builds the pager, the search panel, the favorite database and the ad, or restarts the
 * app when no network exists. Typed or picked searches go through selectStation, which reports a
 * missing station, asks which line for a transfer station, or rebuilds the pager via selectPage.
 * Home and Back both return "StationIdx" with RESULT_OK.
 */
package com.mellevex.smrt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.adapter.RouteDummyPagerAdapter;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.database.FavoriteDbHelper;
import com.mellevex.smrt.database.FavoriteType;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.util.AppRestarter;
import com.mellevex.smrt.util.VersionUtil;
import com.mellevex.smrt.viewpager.TitlePageIndicator;
import com.mellevex.smrt.widget.Panel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.acra.ACRA;

public class MapViewActivity extends ActionBarActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener, Panel.OnPanelListener {

  // The preference identifier for screen orientation.
  private final static String PREF_SCREEN_ORIENTATION = "preference_app_orientation";

  /**
   * Set once in onCreate; stays null when ServiceLocator has no network, which onCreate and
   * onRestart both answer by restarting the app.
   */
  RouteMap2 network;

  // The actual orientation
  private int screenOrientation;

  // The station specified by the user.
  Resources resources;
  /**
   * Key of the shown station: the "Target" extra in onCreate, then the station of each page shown
   * or selected, so favorite lookups use the station on screen.
   */
  String stationId;

  // The indicating number of pages
  private ViewPager viewPager;
  /**
   * Bound to viewPager in showStation; its page-change listener is replaced on every
   * setupPageChange.
   */
  TitlePageIndicator indicator;

  // The pager adapter of the ViewPager
  RouteDummyPagerAdapter pagerAdapter;
  /**
   * Position of the shown station's title in the pager adapter; Home and Back map it to the
   * station id they return.
   */
  int currentIndex;
  /**
   * Refreshed from the adapter on every setupPageChange.
   */
  int titleCount;

  /**
   * Refreshed from the adapter on every setupPageChange.
   */
  ArrayList postIds;

  // The search panel
  Panel searchPanel;
  /**
   * Dropdown entries come from the network's parallel name and key arrays.
   */
  AutoCompleteTextView searchView;
  String pendingQuery;
  private Button searchButton;

  // For keyboard control
  private InputMethodManager inputMethodManager;

  // Ad
  private RelativeLayout adContainer;

  // Favorite database
  private FavoriteDbHelper favoriteDb;

  // Google Map
  private GoogleMap map;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Call the superclass method first
    super.onCreate(savedInstanceState);

    // Set the UI contents
    setContentView(R.layout.activity_map_view);

    // Initialize action bar
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);

    // Get a resource instance.
    resources = getResources();

    // Get the station ID specified from Intent argument.
    Intent currentIntent = getIntent();
    Bundle bArgs = currentIntent.getExtras();
    // Reads the station key passed under the "Target" extra.
    stationId = bArgs.getString("Target");

    // Initializes the actual station network.
    network = ServiceLocator.getRouteMap();
    // On this path nothing below runs, so adContainer stays null, which is why the ad lifecycle
    // methods check it.
    if (network == null) {
      AppRestarter.restartApp(this);
    } else {
      // Set the screen orientation based on the option.
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
      // Defaults to true, so the screen is locked to portrait unless the preference is turned off,
      // in which case the system picks the orientation.
      boolean isPortraitOnly = pref.getBoolean(PREF_SCREEN_ORIENTATION, true);
      screenOrientation = isPortraitOnly ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
          : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
      setRequestedOrientation(screenOrientation);

      // Initialize station selections.
      Station station = network.getStationByCode(stationId);

      // Must run before any menu or key handling, since it creates pagerAdapter, viewPager and
      // indicator, which Home and Back read.
      showStation(station);
      // Tags crash reports with the station key; Back removes the tag before finishing.
      ACRA.getErrorReporter().putCustomData("StationID", stationId);
      inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      /******************** Search panel initialization begins ********************/

      searchPanel = (Panel) findViewById(R.id.search_panel);
      searchPanel.setOnPanelListener(this);
      searchButton = (Button) findViewById(R.id.search_panel_btn);

      FilterableListAdapter listAdapter =
        new FilterableListAdapter(this, android.R.layout.simple_dropdown_item_1line,
            network.getLineNames(), network.getDisplayNames());
      searchView = (AutoCompleteTextView) findViewById(R.id.search_target_station);
      // Prefills the search field with the launch station's name.
      searchView.setText(station.getName());
      searchView.setAdapter(listAdapter);
      searchView.setOnItemClickListener(this);
      searchView.setHintTextColor(resources.getColor(R.color.light_gray));
      searchView.setOnTouchListener(new MapViewTouchListener(this));
      searchButton.setOnClickListener(this);

      /******************** Search panel initialization ends ********************/

      // Initialize the favorite database
      favoriteDb = new FavoriteDbHelper(this, "favoritemap.db", null, 1, FavoriteType.MAP);

      // Initialize the advertisement.
      adContainer = (RelativeLayout) findViewById(R.id.ad);
      // Builds an ad view for the MAP_VIEW function and places it in the container.
      AdConfig.attachAdView(
          adContainer, AdConfig.createAdView(this, adContainer, FunctionType.MAP_VIEW));
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    // Repeats the onCreate check when the activity comes back from being stopped.
    if (network == null) {
      AppRestarter.restartApp(this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Skipped when onCreate took the restart path and never found the container.
    if (adContainer != null) {
      AdConfig.resumeAd(adContainer);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (adContainer != null) {
      AdConfig.pauseAd(adContainer);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (adContainer != null) {
      AdConfig.removeAd(adContainer, false);
    }
    if (favoriteDb != null) {
      favoriteDb.close();
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Each start runs the reporter on a new thread so the UI thread does not wait on it; onStop
    // does the same with the stop reporter.
    Thread startAsync = new Thread(new MapViewStartReporter(this));
    // Launch a thread.
    startAsync.start();
  }

  @Override
  public void onStop() {
    super.onStop();

    Thread stopAsync = new Thread(new MapViewStopReporter(this));
    // Launch a thread.
    stopAsync.start();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Create a menu specified in XML
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_map, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Check the MenuItem using its unique ID
    switch (item.getItemId()) {
      case android.R.id.home:
        // Looks up the station id at currentIndex in the adapter's list and unboxes it as an
        // Integer to return to the caller.
        int targetPageId = (Integer) ((RouteDummyPagerAdapter) viewPager.getAdapter())
          .getStationIds().get(currentIndex);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("StationIdx", targetPageId);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        break;
      case R.id.menu_search:
        // Toggles the panel with animation.
        searchPanel.setOpen(!searchPanel.isOpen(), true);
        break;
      case R.id.menu_favorite:
        SQLiteDatabase db = favoriteDb.getWritableDatabase();
        // Checks with bound arguments whether this station key is already saved for the current
        // region, taken from the network's metadata.
        AbstractWindowedCursor cursor = (AbstractWindowedCursor) db.rawQuery(
            "SELECT * FROM FAVORITE_MAP_VIEW WHERE STATION_ID = ? AND REGION = ?",
            new String[] {String.valueOf(stationId), String.valueOf(network.getNetwork())});

        AlertDialog.Builder dialog;
        // Uses the platform builder above API 20 and the themed builder otherwise; showLineChoice
        // makes the same choice.
        if (VersionUtil.isAboveApi20()) {
          dialog = new AlertDialog.Builder(this);
        } else {
          dialog = new ThemedDialogBuilder(this);
        }

        // Fill the items
        dialog.setTitle(R.string.favorite_map_view);

        // Any matching row means the station is already a favorite; the message shows the
        // normalised station name either way.
        if (cursor.getCount() >= 1) {
          dialog.setMessage("[" + network.getLineNameByCode(stationId) + "]" + "\n"
              + resources.getString(R.string.favorite_already_on_list));
        } else {
          dialog.setMessage("[" + network.getLineNameByCode(stationId) + "]" + "\n"
              + resources.getString(R.string.favorite_will_add));
        }

        // Create the dialog.
        AlertDialog alert = dialog.create();

        // When the outside of the dialog box is clicked,
        // it closes the dialog box automatically.
        alert.setCanceledOnTouchOutside(true);

        // Fill the buttons
        if (cursor.getCount() >= 1) {
          // Already saved: only an OK button, which dismisses.
          alert.setButton(
              DialogInterface.BUTTON_POSITIVE,
              resources.getString(R.string.common_ok),
              new MapViewDismissListener(this));
        } else {
          // Not yet saved: OK hands the open writable database to the favorite listener, and
          // Cancel closes the dialog.
          alert.setButton(
              DialogInterface.BUTTON_POSITIVE,
              resources.getString(R.string.common_ok),
              new MapViewFavoriteListener(this, db));

          alert.setButton(
              DialogInterface.BUTTON_NEGATIVE,
              resources.getString(R.string.common_cancel),
              new MapViewCloseListener(this));
        }

        // The count was already read for both branches, so the cursor is closed before the dialog
        // shows; the database stays open for the listener.
        if (cursor != null) {
          cursor.close();
        }

        alert.show();
        break;
    }
    // Every item, handled or not, is also passed to the superclass.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;

    // When 'BACK' key is pressed, close the Search Panel
    // or finish this Activity.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // A first Back press only closes an open search panel and consumes the key; the next one
      // leaves the activity.
      if (searchPanel.isOpen()) {
        searchPanel.setOpen(false, true);
        result = true;
      } else {
        ACRA.getErrorReporter().removeCustomData("StationID");

        int targetPageId = (Integer) ((RouteDummyPagerAdapter) viewPager.getAdapter())
          .getStationIds().get(currentIndex);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("StationIdx", targetPageId);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        // The superclass still receives the key after finish, and its result becomes this method's
        // result.
        result = super.onKeyDown(keyCode, event);
      }
    } else if (keyCode == KeyEvent.KEYCODE_MENU) {
      // Menu key-down is not consumed here; the menu opens on key-up instead.
      result = false;
    } else {
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }

  @SuppressWarnings("deprecation")
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      openOptionsMenu();
    }
    // Returns true for every key, so the superclass never sees a key-up.
    return true;
  }

  /**
   * Event handler for clicking the Search button.
   */
  @Override
  public void onClick(View v) {
    String query = searchView.getText().toString();
    // Converts the typed name to a key with getFirstStationCode before lookup; a null station
    // leads to the "does not exist" dialog in selectStation.
    Station target = network.getStationByCode(network.getFirstStationCode(query));
    selectStation(target);
  }

  /**
   * Event Handler for clicking the item of the auto-complete dialog.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Adapter adapter = parent.getAdapter();
    // The chosen dropdown text is hashed the same way as typed text.
    String query = network.getFirstStationCode(adapter.getItem(position).toString());
    selectStation(network.getStationByCode(query));
  }

  public void moveToStation(Station target, boolean initial) {
    LatLng position = new LatLng(target.getLat(), target.getLng());

    // Get the Map Object
    map = ((MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map)).getMap();
    if (initial) {
      // Initial display: zoom in from a distance
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 10));
      map.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
    } else {
      // Move to the new station
      map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
    }
  }

  /**
   * Select a target station to show.
   * @param target - The station to be shown.
   */
  void selectStation(Station target) {
    // Three outcomes: no station shows an error dialog, a transfer station asks for a line, and
    // any other station closes the panel and rebuilds the pager.
    if (target == null) {
      // Report that the station does not exist.
      new AlertDialogHelper(this,
          R.string.title_sorry, R.string.message_station_does_not_exist).show();
    } else if (target.isTransfer()) {
      // If it is a transfer station, let's call a dialog to check which line to show.
      ArrayList lineNames = network.getConnectedStationIds(target);
      // The line dialog appears only for two or more lines; a transfer station listed on fewer
      // lines does nothing.
      if (lineNames.size() >= 2) {
        showLineChoice(lineNames, target);
      }
    } else {
      // Show the selected station definitely.
      searchPanel.setOpen(false, true); // true == with animation
      selectPage(target, true);
    }
  }

  /**
   * Show the station on the line with providing a list.
   * @param lineNames - The list of names of lines to show.
   * @param target - The station to be shown.
   */
  private void showLineChoice(ArrayList lineNames, Station target) {
    // Two parallel arrays: internal line names go to the listener and display titles from
    // getLineDisplayName go to the dialog, matched by index.
    int maxIdx = lineNames.size();
    // -1 leaves no item preselected.
    int DEFAULT_CHECK_ITEM = -1;
    String[] lineNameArray = new String[maxIdx];
    String[] titleArray = new String[maxIdx];
    for (int i = 0; i < maxIdx; i++) {
      lineNameArray[i] = (String) lineNames.get(i);
      titleArray[i] = network.getLineDisplayName(lineNameArray[i]);
    }

    AlertDialog.Builder dialog;
    if (VersionUtil.isAboveApi20()) {
      dialog = new AlertDialog.Builder(this);
    } else {
      dialog = new ThemedDialogBuilder(this);
    }

    // Fill the items
    dialog.setSingleChoiceItems(titleArray, DEFAULT_CHECK_ITEM,
        new MapViewLineChoiceListener(this, lineNameArray, target));

    // Set the title
    dialog.setTitle(R.string.title_line);

    // Create the dialog.
    AlertDialog alert = dialog.create();

    // When the outside of the dialog box is clicked,
    // it closes the dialog box automatically.
    alert.setCanceledOnTouchOutside(true);

    alert.show();
  }

  /**
   * Show the station using the ViewPager.
   * @param currentStation - The station to be shown.
   */
  public void showStation(Station currentStation) {

    // Builds a new adapter around the station; selectPage later reinitialises this same adapter
    // rather than creating another.
    pagerAdapter =
      new RouteDummyPagerAdapter(getSupportFragmentManager(), currentStation);
    viewPager = (ViewPager) findViewById(R.id.contents_pager);
    viewPager.setAdapter(pagerAdapter);

    // Page indicator
    float density = getResources().getDisplayMetrics().density;
    indicator = (TitlePageIndicator) findViewById(R.id.indicator);
    indicator.setViewPager(viewPager);
    indicator.setTextSize(14 * density);
    indicator.setFooterLineHeight(1.5f * density);
    indicator.setFooterIndicatorHeight(3.5f * density);
    indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
    // ARGB colors: unselected titles are partly transparent black, the selected title opaque black
    // on a white background.
    indicator.setTextColor(0xAA000000);
    indicator.setSelectedColor(0xFF000000);
    indicator.setSelectedBold(true);
    indicator.setBackgroundColor(0xFFFFFFFF);

    // true marks the first display: jump to the page and zoom in from a distance.
    setupPageChange(currentStation, true);
  }

  /**
   * Select a station to show on the ViewPager.
   * @param currentStation - The station to be shown.
   * @param showStation - The flag passed on to the pager adapter.
   */
  public void selectPage(Station currentStation, boolean showStation) {

    stationId = currentStation.getId();
    // Page change.
    pagerAdapter.init(currentStation, showStation);
    // The adapter is refreshed both before setupPageChange reads its lists and index and again
    // after.
    pagerAdapter.notifyDataSetChanged();
    setupPageChange(currentStation, false);
    pagerAdapter.notifyDataSetChanged();
  }

  /**
   * Set up the page change.
   * @param currentStation - The station to be shown.
   * @param showStation - Whether this is the initial display.
   */
  private void setupPageChange(Station currentStation, boolean showStation) {
    ArrayList stationIds = pagerAdapter.getStationIds();
    titleCount = pagerAdapter.getTitleCount();
    // The index comes from looking up the station's name among the adapter's titles.
    currentIndex = pagerAdapter.indexOfTitle(currentStation.getName());

    postIds = pagerAdapter.getPostIds();

    // First display sets the page and camera at once; later changes are posted to the indicator
    // and run afterwards on the UI thread.
    if (showStation) {
      indicator.setCurrentItem(currentIndex);
      moveToStation(currentStation, showStation);
    } else {
      indicator.post(new MapViewPageRunnable(this, currentStation));
    }

    // The new listener captures this call's station id list, replacing the previous one.
    indicator.setOnPageChangeListener(new MapViewPageChangeListener(this, stationIds));
  }

  @Override
  public void onPanelOpened(Panel panel) {
    // Hide the keypad
    if (getCurrentFocus() != null) {
      // Hides the soft keyboard when the panel opens, only if a view currently has focus.
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  @Override
  public void onPanelClosed(Panel panel) {}
}
