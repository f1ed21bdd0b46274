/*
 * Runs the main route map screen. onCreate builds the navigation drawer and reads the preferences.
 * It takes the network and store from ServiceLocator, creates mapView at a restored or default
 * position, and wires the search, info and help panels, tabs, ads and the on-map buttons. onResume
 * picks a map image source and attaches it to the GL view, and onPause pauses that chain again.
 * The current function (path search, arrival info, station info or map view) decides how searches
 * resolve, which detail activity opens and how onActivityResult redraws the map and panels.
 * Preference changes, keys and drag callbacks adjust this state live.
 */
package com.mellevex.smrt.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery3d.ui.GLRootView;
import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.PathSearcher;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.PathResult;
import com.mellevex.model.Point2;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StationTag;
import com.mellevex.model.StationType;
import com.mellevex.smrt.R;
import com.mellevex.smrt.activity.AboutUsActivity;
import com.mellevex.smrt.activity.ArrivalInfoActivity;
import com.mellevex.smrt.activity.MapViewActivity;
import com.mellevex.smrt.activity.PathInfoActivity;
import com.mellevex.smrt.activity.StationInfoActivity;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.adapter.DummyPagerAdapter;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.adapter.NavDrawerAdapter;
import com.mellevex.smrt.billing.BillingPrefActivity;
import com.mellevex.smrt.billing.DonatePrefActivity;
import com.mellevex.smrt.database.DatabaseHelper;
import com.mellevex.smrt.database.FavoriteDbHelper;
import com.mellevex.smrt.database.FavoriteType;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.dialog.FavoriteDialog;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.dialog.WaitDialog;
import com.mellevex.smrt.gesture.DragListener;
import com.mellevex.smrt.gesture.OverlayView;
import com.mellevex.smrt.gesture.ScrollState;
import com.mellevex.smrt.map.MapImageLoader;
import com.mellevex.smrt.model.NavSection;
import com.mellevex.smrt.preference.PrefActivity;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.resource.FunctionResolver;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.task.ConfigLoadThread;
import com.mellevex.smrt.util.AppRestarter;
import com.mellevex.smrt.util.LocaleUtil;
import com.mellevex.smrt.util.ScreenSizeUtil;
import com.mellevex.smrt.util.VersionUtil;
import com.mellevex.smrt.widget.Panel;
import com.mellevex.smrt.widget.SlidingTabLayout;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.acra.ACRA;

public class RouteMap extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
                   AdapterView.OnItemClickListener, DragListener {

    //region instance variables
    FunctionType function;

    /**
     * When true, the back key on an idle map finishes the activity at once instead of showing the
     * confirmExit dialog; read in onCreate and kept current by onSharedPreferenceChanged.
     */
    private boolean directFinish;
    /**
     * Defaults to true; whenever the preference changes, the new value is also pushed to the
     * planner through setDbReady.
     */
    boolean pathSearchMode;
    /**
     * Decides whether searchPanel starts open; a preference change also forwards it to mapView.
     */
    private boolean showSearchBox;
    /**
     * Handed to mapView once in onCreate; later preference changes go straight to mapView without
     * updating this field.
     */
    private boolean scrollEnabled;
    /**
     * Gates both reading the saved viewport in onCreate and writing it back in onDestroy, so
     * turning it off stops both.
     */
    private boolean restoreLastLocation;

    /**
     * Language code from preferences, default "default"; onResume overwrites it with the device
     * locale when no stream exists for the stored language.
     */
    private String language;
    /**
     * Set when the language preference differs from language; a direct-finish back press then also
     * calls System.exit(0), ending the whole process rather than just this activity.
     */
    boolean languageChanged;

    /**
     * Metadata from routeData; used both as ACRA custom data and to choose which map image files
     * onResume loads.
     */
    private StationTag region;

    /**
     * Network data from ServiceLocator; if it or mapRoute is null, onCreate and onRestart restart
     * the app instead of building the screen.
     */
    RouteMap2 routeData;
    String storedText;
    /**
     * Holds the text of the last search that matched more than one station, recorded just before
     * the line-choice dialog opens.
     */
    String lastQuery;
    /**
     * Store from ServiceLocator; supplies the database path, version, name and state used at
     * startup, and is reset on a direct finish outside path search.
     */
    ArrivalRepository mapRoute;

    /**
     * One favorites database per function, each in its own file; the favorites menu picks the
     * helper that matches function.
     */
    private FavoriteDbHelper pathFavorites;
    private FavoriteDbHelper arrivalFavorites;
    private FavoriteDbHelper infoFavorites;
    private FavoriteDbHelper mapFavorites;

    /**
     * Stream for the map image, reopened on every onResume.
     */
    private InputStream mapStream;
    /**
     * Rebuilt on each onResume from whichever of the three image sources is found, then paired
     * with mapView in mapController.
     */
    private com.android.gallery3d.data.MapImageSource mapSource;

    /**
     * Created in setContentView rather than onCreate, so it exists before onResume resumes it and
     * sets its content pane.
     */
    private GLRootView glView;
    private OverlayView overlayView;

    /**
     * Created once in onCreate; nearly every station selection, path display and reset in this
     * activity goes through its methods.
     */
    com.android.gallery3d.ui.PhotoView mapView;
    /**
     * Created fresh in each onResume from mapView and mapSource and paused in onPause; stays null
     * if onResume failed before creating it.
     */
    private com.android.gallery3d.ui.PhotoStateListener mapController;
    /**
     * A RouteMapPane bound to this activity; onCreate hands it mapView and onResume installs it as
     * the GL view's content pane.
     */
    private final com.android.gallery3d.ui.LayeredView scrollListener = new RouteMapPane(this);

    /**
     * Looked up in setContentView, so it is already set when onCreate links it to the view pager.
     */
    private SlidingTabLayout tabLayout;

    private RelativeLayout adLayout;

    /**
     * header is shifted vertically by the drag callbacks; toolbar's height is the furthest it may
     * move up.
     */
    View header;
    View toolbar;
    /**
     * Drag offset at which the current hide gesture began; onDragEnd sets it back to 0.
     */
    private int scrollY;
    /**
     * Twice the bottom of the tab bar from its first layout; 0 means not yet measured. RouteMapPane
     * lays the map view out from half of it.
     */
    int paneHeight;
    /**
     * Last state reported by RouteMapFlagListener from the config load.
     */
    boolean toggleState;

    Panel searchPanel;
    Panel infoPanel;
    Panel helpPanel;

    private LinearLayout controllerLayout;
    private LinearLayout pathSearchLayout;
    private LinearLayout targetSearchLayout;

    private LinearLayout infoPanelContent;
    private LinearLayout helpPanelContent;

    private RelativeLayout glContainer;

    private TextView viewDetail;
    private TextView infoText1;
    private TextView infoText2;

    TextSwitcher helpText;

    AutoCompleteTextView startStation;
    AutoCompleteTextView endStation;
    private AutoCompleteTextView targetStation;

    private Button pathSearchButton;
    private Button funcSearchButton;

    /**
     * Function index passed to StationInfoActivity as the "Function" extra; -1 is the value it
     * returns to after each use.
     */
    int pendingFunction = -1;

    DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;

    Resources resources;

    int currentPage = 0;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView is overridden below, so this call also builds the GL container and finds
        // tabLayout before anything else runs.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.routemap);

        resources = getResources();

        // FunctionResolver must be loaded before getFunction, getFunctionLabels and
        // indexOfFunction are used further down.
        FunctionResolver.load(this);
        FragmentCatalog.init(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        ArrayList<NavSection> menus = new ArrayList<>();
        String[] headers = resources.getStringArray(R.array.drawer_headers);

        // Builds one drawer section per header: group 0 holds the app entries, group 1 the sponsor
        // entries, and any further header adds a null entry so list positions still match headers.
        for (int group = 0; group < headers.length; group++) {
            NavSection section = null;
            String header = headers[group];
            if (group == 0) {
                String[] titles = resources.getStringArray(R.array.drawer_app_titles);
                String[] summaries = resources.getStringArray(R.array.drawer_app_summaries);

                PackageManager packageManager = getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    // Only the second title and summary are changed: the installed versionName and
                    // versionCode are appended to them.
                    titles[1] = titles[1] + packageInfo.versionName;
                    summaries[1] = summaries[1] + packageInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                section = new NavSection(header, titles, summaries);
            } else if (group == 1) {
                String[] titles = resources.getStringArray(R.array.drawer_sponsor_titles);
                String[] summaries = resources.getStringArray(R.array.drawer_sponsor_summaries);

                section = new NavSection(header, titles, summaries);
            }

            menus.add(section);
        }

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        drawerList.setAdapter(new NavDrawerAdapter(this, menus));
        drawerList.setOnItemClickListener(new RouteMapItemClickListener(this));

        // The two string ids are passed to the toggle as its open and close descriptions; the
        // toggle also serves as the drawer listener below.
        drawerToggle = new RouteMapDrawerToggle(
                this, this, drawerLayout, R.string.switch_on, R.string.switch_off);
        drawerLayout.setDrawerListener(drawerToggle);

        drawerToggle.setDrawerIndicatorEnabled(true);
        // syncState runs again in onPostCreate, once restored instance state has been applied.
        drawerToggle.syncState();

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        preference.registerOnSharedPreferenceChangeListener(this);

        // The function preference is stored as a string, so it is parsed to an int before
        // FunctionResolver maps it to a FunctionType; the default "0" gives index 0.
        function = FunctionResolver.getFunction(
                Integer.valueOf(preference.getString("preference_app_func", "0")));
        directFinish = preference.getBoolean("preference_app_direct_finish", false);
        pathSearchMode = preference.getBoolean("preference_func_path_search_mode", true);
        showSearchBox = preference.getBoolean("preference_show_search_box", false);
        scrollEnabled = preference.getBoolean("preference_routemap_scroll", true);
        restoreLastLocation = preference.getBoolean("preference_routemap_last_location", true);
        language = preference.getString("preference_app_lang", "default");
        // Ad promotion state is read here so AdConfig knows it before attachAd runs further down.
        AdConfig.initialized = preference.getBoolean("preference_ad_run_promotion", false);

        // Screen density scales both the map view arguments and, in updateControls, the button
        // sizes.
        final float density = resources.getDisplayMetrics().density;
        // Large screens are forced to landscape, and the orientation preference is stored as false
        // so the settings screen matches.
        if (ScreenSizeUtil.isLargeScreen(this)) {
            //large screen is fixed landscape
            preference.edit().putBoolean("preference_app_orientation", false).apply();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            // A true preference locks portrait; false leaves orientation unspecified so the system
            // decides.
            final int orientation = preference.getBoolean("preference_app_orientation", true) ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            setRequestedOrientation(orientation);
        }

        routeData = ServiceLocator.getRouteMap();
        mapRoute = ServiceLocator.getArrivalRepository();

        // Both data sources must be present; otherwise the else branch at the end restarts the
        // app.
        if (routeData != null && mapRoute != null) {
            region = routeData.getNetwork();
            Log.d("SmrtExpress",
                    "RouteMap.onCreate() path: " + mapRoute.getPath());

            //region set ACRA custom data
            ACRA.getErrorReporter().putCustomData("Region", String.valueOf(region));
            ACRA.getErrorReporter().putCustomData("Location", LocaleUtil.getCurrentLanguage());
            ACRA.getErrorReporter().putCustomData("Pref Location", language);
            //endregion
            Log.d("SmrtExpress","RouteMap.onCreate() Lang : " + language);

            // Each helper gets its own file at schema version 1, so favorites of different
            // functions never share a table.
            pathFavorites = new FavoriteDbHelper(this,
                    "favoritepath.db", null, 1, FavoriteType.PATH);
            arrivalFavorites = new FavoriteDbHelper(this,
                    "favoritearrival.db", null, 1, FavoriteType.ARRIVAL);
            infoFavorites = new FavoriteDbHelper(this,
                    "favoriteinfo.db", null, 1, FavoriteType.INFO);
            mapFavorites = new FavoriteDbHelper(this,
                    "favoritemap.db", null, 1, FavoriteType.MAP);

            //retrieve metadata version
            String url = resources.getString(R.string.app_repo_url) +
                    mapRoute.getFileName();
            Log.i("SmrtExpress", "RouteMap.onCreate() URL: " + url);

            // The config load runs on its own thread; its results come back through the handler to
            // RouteMapFlagListener, not in this method.
            Handler loadHandler = DatabaseHelper.createStatusHandler(
                    this, url, new RouteMapFlagListener(this));
            new ConfigLoadThread(this, loadHandler, mapRoute.getVersion(),
                    mapRoute.getStatus()).start();

            com.android.gallery3d.util.DisplayUtils.initialize(this);
            // Both routeData values are divided by the screen density and then by 2 before being
            // passed; for example a value of 8 on a density-2 screen becomes 2.
            mapView = new com.android.gallery3d.ui.PhotoView(this, null,
                    routeData.getOffsetX() / density / 2,
                    routeData.getOffsetY() / density / 2);

            float scale;
            Point2 p;

            // The saved value has the form scale:x:y, for example "1.500000:120:340" giving scale
            // 1.5 and point (120, 340). When nothing is saved, routeData.getTitle() is the
            // default.
            if (restoreLastLocation) {
                String buffer = preference.getString("preference_app_location_last",
                        routeData.getTitle());
                String[] array = buffer.split(":");

                try{
                    Log.d("SmrtExpress", String.format(
                            "onCreate() Scale: %s, X: %s, Y: %s", array[0], array[1], array[2]));
                    scale = Float.parseFloat(array[0]);
                    p = new Point2(Integer.parseInt(array[1]),Integer.parseInt(array[2]));
                }catch (Exception e){
                    // The zoom preference is a string, defaulting to the
                    // app_route_map_default_zoom resource, and is parsed to a float.
                    scale = Float.valueOf(preference.getString(
                            "preference_app_hd_zoom", resources.getString(
                            R.string.app_route_map_default_zoom)));
                    String point = preference.getString(
                            "preference_app_station", routeData.getTitle());
                    p = routeData.getCoordinates(point);
                }
            } else {
                scale = Float.valueOf(preference.getString("preference_app_hd_zoom",
                        resources.getString(R.string.app_route_map_default_zoom)));
                String buffer = preference.getString("preference_app_station",
                        routeData.getTitle());
                p = routeData.getCoordinates(buffer);
            }
            // The starting scale and point, the scroll flag and the function all reach mapView
            // before scrollListener is bound to it.
            mapView.setFocus(scale, p);
            mapView.setKeepMode(scrollEnabled);
            mapView.setStationSource(function);
            scrollListener.addChild(mapView);

            // Tab labels come in FunctionResolver order, so indexOfFunction(function) selects the
            // tab for the current function.
            ArrayList<String> labels = FunctionResolver.getFunctionLabels();
            ViewPager viewPager = (ViewPager) findViewById(R.id.contents_pager);
            viewPager.setAdapter(new DummyPagerAdapter(getSupportFragmentManager(), labels));
            viewPager.setCurrentItem(FunctionResolver.indexOfFunction(function));

            tabLayout.setViewPager(viewPager);
            // Tab changes go to RouteMapPageListener.
            tabLayout.setOnPageChangeListener(new RouteMapPageListener(this));

            //region set action panel relative
            header = findViewById(R.id.header);

            // The toolbar becomes the action bar; home-as-up gives the drawer toggle its button,
            // which onOptionsItemSelected forwards.
            toolbar = findViewById(R.id.toolbar);
            Toolbar topBar = (Toolbar) toolbar;
            topBar.setTitle(R.string.app_name);
            setSupportActionBar(topBar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            infoPanel = (Panel) findViewById(R.id.routemap_info_panel);
            helpPanel = (Panel) findViewById(R.id.routemap_help_panel);

            infoPanelContent = (LinearLayout) findViewById(R.id.routemap_info_panel_content);
            // Taps on both panel content areas go to onClick, which decides by view id what they
            // do.
            infoPanelContent.setOnClickListener(this);

            infoText1 = (TextView) findViewById(R.id.routemap_info_text1);
            infoText2 = (TextView) findViewById(R.id.routemap_info_text2);

            helpPanelContent = (LinearLayout) findViewById(R.id.routemap_help_panel_content);
            helpPanelContent.setOnClickListener(this);
            helpText = (TextSwitcher) findViewById(R.id.routemap_help_panel_text);

            helpPanel.setOnPanelListener(new RouteMapPanelOpenListener(this));

            // Marking the texts as selected is what lets marquee-ellipsized single lines scroll
            // when they are too long.
            infoText1.setSelected(true);
            infoText2.setSelected(true);

            searchPanel = (Panel) findViewById(R.id.routemap_search_panel);
            pathSearchLayout = (LinearLayout) findViewById(R.id.path_search_layout);
            targetSearchLayout = (LinearLayout) findViewById(R.id.target_search_layout);
            searchPanel.setOnPanelListener(new RouteMapPanelCloseListener(this));
            // The search panel's first open state follows the preference; updateSearchLayout then
            // shows the inner layout that fits the function.
            searchPanel.setOpen(showSearchBox, true);
            updateSearchLayout();
            // mapView reopens the search panel after clearing the map when the preference is on.
            mapView.setPanel(searchPanel);
            mapView.setPanelVisible(showSearchBox);

            viewDetail = (TextView) findViewById(R.id.routemap_info_view_detail);
            // Fake bold is added through the paint flags, keeping any flags already set.
            viewDetail.setPaintFlags(
                    viewDetail.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

            startStation = (AutoCompleteTextView) findViewById(R.id.routemap_start_station);
            endStation = (AutoCompleteTextView) findViewById(R.id.routemap_end_station);
            targetStation = (AutoCompleteTextView) findViewById(R.id.routemap_target_station);

            pathSearchButton = (Button) findViewById(R.id.routemap_path_search_btn);
            funcSearchButton = (Button) findViewById(R.id.routemap_func_search_btn);

            // One adapter, built from the parallel name and key arrays, serves all three station
            // fields.
            FilterableListAdapter adapter = new FilterableListAdapter(this,
                    android.R.layout.simple_dropdown_item_1line,
                    routeData.getLineNames(), routeData.getDisplayNames());

            startStation.setAdapter(adapter);
            endStation.setAdapter(adapter);
            targetStation.setAdapter(adapter);

            // Picking a suggestion in any of the three fields goes to onItemClick, which behaves
            // differently per function.
            startStation.setOnItemClickListener(this);
            endStation.setOnItemClickListener(this);
            targetStation.setOnItemClickListener(this);

            final View.OnTouchListener touchListener = new RouteMapTouchListener(this);
            startStation.setOnTouchListener(touchListener);
            endStation.setOnTouchListener(touchListener);
            targetStation.setOnTouchListener(touchListener);

            startStation.setHintTextColor(resources.getColor(R.color.light_gray));
            endStation.setHintTextColor(resources.getColor(R.color.light_gray));
            targetStation.setHintTextColor(resources.getColor(R.color.light_gray));

            pathSearchButton.setOnClickListener(this);
            funcSearchButton.setOnClickListener(this);
            //endregion

            adLayout = (RelativeLayout) findViewById(R.id.ad);
            // The ad view is created and attached, and the shared ad counter is raised once per
            // creation of this screen.
            AdConfig.attachAdView(adLayout, AdConfig.createAdView(this, adLayout, null));
            AdConfig.incrementAdCount();

            controllerLayout = (LinearLayout) findViewById(R.id.controller);

            // Control buttons are built from three preferences that default to current-position
            // on, zoom on and right alignment.
            updateControls(
                    preference.getBoolean("preference_routemap_current", true),
                    preference.getBoolean("preference_routemap_zoom", true),
                    preference.getBoolean("preference_routemap_controller", true));
        } else {
            //map data is missing, restart
            AppRestarter.restartApp(this);
        }
    }

    //region UI Flow Control
    @SuppressWarnings("deprecation")
    public void setContentView(int layoutResID) {
        // The view lookups happen right after inflation because onCreate relies on tabLayout and
        // glView being set when super.setContentView returns.
        super.setContentView(layoutResID);
        glContainer = (RelativeLayout) findViewById(R.id.gl_container);
        glContainer.setBackgroundColor(Color.WHITE);
        glContainer.invalidate();
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(true);
        tabLayout.setOnLayoutListener(new RouteMapLayoutListener(this));

        // The overlay is added before the GL view, so it sits first in glContainer's child order;
        // the GL surface is requested as a media overlay.
        overlayView = new OverlayView(this);
        GLRootView view = new GLRootView(this);
        view.setZOrderMediaOverlay(true);
        glContainer.addView(overlayView);
        glContainer.addView(view);
        this.glView = view;
    }

    protected void onRestart() {
        // After a stop the shared network or store may be gone; the activity restarts the app
        // rather than running on null data.
        super.onRestart();

        if (routeData == null || mapRoute == null) {
            //map data is missing, restart
            AppRestarter.restartApp(this);
        }
    }

    public void onStart() {
        super.onStart();

        // Analytics start and stop run on new threads so they never block the UI thread.
        final Runnable analyticsStart = new RouteMapStartAnalytics(this);
        new Thread(analyticsStart).start();
    }

    public void onStop() {
        super.onStop();

        final Runnable analyticsStop = new RouteMapStopAnalytics(this);
        new Thread(analyticsStop).start();
    }

    protected void onDestroy() {
        super.onDestroy();

        // Work here runs only when the activity is really finishing, not when it is destroyed for
        // recreation.
        if (this.isFinishing()) {
            if (mapView != null) {
                if (restoreLastLocation) {
                    com.android.gallery3d.ui.Viewport viewport = mapView.getViewport();
                    float scale = viewport.getScale();
                    int x = viewport.getX();
                    int y = viewport.getY();
                    Log.d("SmrtExpress", String.format(
                            "onDestroy() Scale: %f, X: %d, Y: %d", scale, x, y));

                    // %f follows the default locale, so a decimal comma is replaced; for example
                    // "1,500000:120:340" becomes "1.500000:120:340", which Float.parseFloat in
                    // onCreate can read.
                    String buffer = String.format("%f:%d:%d", scale, x, y).replace(',', '.');
                    PreferenceManager.getDefaultSharedPreferences(this).edit().
                            putString("preference_app_location_last", buffer).apply();
                }

                mapView.clearAll();
                mapView.clearState();
            }

            if (adLayout != null) {
                // The ad is removed only on a real finish; onPause and onResume merely pause and
                // resume it.
                AdConfig.removeAd(adLayout, true);
            }
        }
    }

    protected void onResume() {
        super.onResume();

        //Resume AD Layout if any AD Launched
        if (this.adLayout != null) {
            AdConfig.resumeAd(adLayout);
        }
        try {
            // The map image is chosen in three steps: a stream for the region and stored language,
            // otherwise a file at the path for the device language, otherwise the default bundled
            // stream.
            this.mapStream = MapImageLoader.openMapStream(
                    this, this.region, this.language);

            if (mapStream != null) {
                final String name = "/local/map/" +
                        MapImageLoader.getMapFileName(this, this.region, false);
                mapSource = new com.android.gallery3d.data.MapImageSource(name, this, mapStream);
            } else {
                //Not download by user or Load fail
                this.language = LocaleUtil.getCurrentLanguage();
                final String path = MapImageLoader.getMapPath(
                        this, this.region, this.language, true);
                File mapFile = new File(path);
                if (mapFile.exists()) {
                    final String name = "/local/map/" +
                            MapImageLoader.getMapFileName(this, this.region, false);
                    mapSource = new com.android.gallery3d.data.MapImageSource(name, this, path);
                } else {
                    // Last resort: the default stream, named with getMapFileName's flag set to
                    // true.
                    this.mapStream = MapImageLoader.openDefaultMapStream(this, this.region);
                    final String name = "/local/map/" +
                            MapImageLoader.getMapFileName(this, this.region, true);
                    mapSource = new com.android.gallery3d.data.MapImageSource(name, this, mapStream);
                }
            }

            // A new controller is built on every resume, then mapView, the GL view and the
            // controller are started in this order.
            mapController = new com.android.gallery3d.data.MapImageAdapter(mapView, mapSource);
            mapView.addLayer(mapController);
            glView.onResume();
            glView.setContentPane(scrollListener);
            mapView.refresh();
            mapController.onChanged();

            // When mapController.isActive() returns false, a preference flag is recorded and the screen
            // closes with a short toast.
            if (!mapController.isActive()) {
                Toast.makeText(this, R.string.routemap_not_support, Toast.LENGTH_SHORT).show();
                PreferenceManager.getDefaultSharedPreferences(this).edit().
                        putBoolean("preference_not_support", true).apply();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.routemap_error, Toast.LENGTH_SHORT).show();
            finish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.routemap_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    protected void onPause() {
        super.onPause();

        //Pause AD Layout if any AD Launched
        if (this.adLayout != null) {
            AdConfig.pauseAd(adLayout);
        }

        // If onResume failed, mapController may be null; the resulting exception lands in this
        // catch and the activity finishes.
        try {
            this.glView.onPause();
            this.mapView.reset();
            this.mapController.onDismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.routemap_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.routemap_path_search_btn:
                // The info screen opens only when searchPath succeeded, so a validation error
                // leaves the user on the map.
                boolean findPath = searchPath(
                        startStation.getText().toString(),
                        endStation.getText().toString());

                if (findPath) {
                    openSelectedStation();
                }
                break;
            case R.id.routemap_func_search_btn:
                // The single target field's text is searched with the true flag, so the map calls
                // in searchStation run as well.
                searchStation(targetStation.getText().toString(), true);
                break;
            case R.id.routemap_info_panel_content:
                openSelectedStation();
                break;
            case R.id.routemap_help_panel_content:
                // In path search, tapping the help panel calls mapView.setShowMarkers(true) and closes the
                // panel; in station info it searches again by the name of the first station from
                // mapView.getStations().
                if (function == FunctionType.PATH_SEARCH) {
                    mapView.setShowMarkers(true);
                    helpPanel.setOpen(false, true);
                } else if (function == FunctionType.STATION_INFO) {
                    ArrayList<Station> stations = mapView.getStations();
                    if (stations.size() > 0) {
                        searchStation(stations.get(0).getName(), false);
                    }
                }
                break;
        }
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle needs configuration changes to update its indicator.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    void selectDrawerItem(int position) {
        Log.d("SmrtExpress", "onDrawerSelect() position: " + position);
        // Only positions 3, 4, 6 and 7 open screens; every other position simply closes the
        // drawer.
        switch (position) {
            case 3:
                Intent aboutUs = new Intent(this, AboutUsActivity.class);
                startActivity(aboutUs);
                break;
            case 4:
                Intent pref = new Intent(this, PrefActivity.class);
                startActivity(pref);
                break;
            case 6:
                Intent billingPref = new Intent(this, BillingPrefActivity.class);
                startActivity(billingPref);
                break;
            case 7:
                Intent donate = new Intent(this, DonatePrefActivity.class);
                startActivity(donate);
                break;
        }

        drawerLayout.closeDrawer(drawerList);
    }

    private void updateControls(boolean isCurrentEnabled, boolean isZoomEnabled,
                                boolean isControllerAlignRight) {
        // Nothing happens without the layout or when both current and zoom buttons are off.
        if (this.controllerLayout != null && (isCurrentEnabled || isZoomEnabled)) {
            final float density = this.resources.getDisplayMetrics().density;
            // Sizes follow density: at density 2 the padding is 20 px, each button 70 px and the
            // gap 10 px.
            final int padding = (int)(10 * density);
            final int size = (int) (35 * density);
            final int space = (int) (5 * density);

            this.controllerLayout.removeAllViews();
            // With ads enabled, the bottom padding grows to 60 dp (120 px at density 2), keeping
            // the buttons clear of the ad area.
            this.controllerLayout.setPadding(padding, 0, padding, (AdConfig.isEnabled()) ?
                    (int)(60 * density) : padding);
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) controllerLayout.getLayoutParams();
            // The controller sits at the bottom and goes right or left depending on the alignment
            // preference.
            params.gravity = ((isControllerAlignRight) ? Gravity.RIGHT : Gravity.LEFT) |
                    Gravity.BOTTOM;

            if (isCurrentEnabled && isZoomEnabled) {
                this.controllerLayout.addView(createCurrentButton(),
                        new LinearLayout.LayoutParams(size, size));
                // A blank view of gap height separates the current-position button from the zoom
                // pair.
                this.controllerLayout.addView(new View(this),
                        new LinearLayout.LayoutParams(size, space));
                this.controllerLayout.addView(createZoomInButton(),
                        new LinearLayout.LayoutParams(size, size));
                this.controllerLayout.addView(createZoomOutButton(),
                        new LinearLayout.LayoutParams(size, size));
            } else if (isCurrentEnabled) {
                this.controllerLayout.addView(createCurrentButton(),
                        new LinearLayout.LayoutParams(size, size));
            } else if (isZoomEnabled) {
                this.controllerLayout.addView(createZoomInButton(),
                        new LinearLayout.LayoutParams(size, size));
                this.controllerLayout.addView(createZoomOutButton(),
                        new LinearLayout.LayoutParams(size, size));
            }
        }
    }

    private ImageView createCurrentButton() {
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.zoom_button_current);
        view.setClickable(true);
        // Each button gets its own listener class bound to this activity.
        view.setOnClickListener(new RouteMapStationSearchClick(this));
        return view;
    }

    private ImageView createZoomInButton() {
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.zoom_button_plus);
        view.setClickable(true);
        view.setOnClickListener(new RouteMapZoomInClick(this));
        return view;
    }

    private ImageView createZoomOutButton() {
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.zoom_button_minus);
        view.setClickable(true);
        view.setOnClickListener(new RouteMapZoomOutClick(this));
        return view;
    }
    //endregion

    //region Station search
    final void updateSearchLayout() {
        // Only path search needs start and end fields; every other function uses the single target
        // field.
        if (function == FunctionType.PATH_SEARCH) {
            pathSearchLayout.setVisibility(View.VISIBLE);
            targetSearchLayout.setVisibility(View.GONE);
        } else {
            pathSearchLayout.setVisibility(View.GONE);
            targetSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    private void searchStation(String matchStation, boolean closeKeyboard) {
        // Stations with type BRANCH_SUB are dropped from the name matches before any decision is
        // made.
        ArrayList<Station> stations = routeData.getStationsOnLine(matchStation);

        for (int i = 0; i < stations.size(); i++) {
            Station s = stations.get(i);
            if (s.getType() == StationType.BRANCH_SUB) {
                stations.remove(s);
                // The next station has moved into this index, so it is checked next.
                i--;
            }
        }

        // An empty result does nothing, with no message to the user.
        if (stations.size() == 0) {
            return;
        } else if (closeKeyboard) {
            mapView.clearAll();
            mapView.addStation(stations.get(0));
            mapView.setDimmed(true);

            if (helpPanel.isOpen()) {
                helpPanel.setOpen(false, true);
            }
        }

        // A single match goes straight to onStationChosen; several matches open a dialog listing
        // each one's line so the user can choose.
        if (stations.size() == 1) {
            onStationChosen(stations.get(0).getId());
        } else {
            lastQuery = matchStation;
            String[] display = new String[stations.size()];
            String[] value = new String[stations.size()];

            for (int i = 0; i < stations.size(); i++) {
                // value holds line codes and display their normal names in the same order;
                // RouteMapOptionClick receives value to map a pick back to a code.
                value[i] = stations.get(i).getLineCode();
                display[i] = routeData.getLineDisplayName(value[i]);
            }

            AlertDialog.Builder builder;
            // From API 21 the plain builder is used; older versions get ThemedDialogBuilder.
            if (VersionUtil.isAboveApi20()) {
                builder = new AlertDialog.Builder(this);
            } else {
                builder = new ThemedDialogBuilder(this);

            }
            builder.setSingleChoiceItems(display,
                    -1, new RouteMapOptionClick(this, value));
            builder.setTitle(R.string.title_line);
            AlertDialog dialog = builder.create();
            // Dismissing the line dialog runs RouteMapDismissRefresh.
            dialog.setOnDismissListener(new RouteMapDismissRefresh(this));
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView listView, View view, int selection, long id) {
        // The suggestion text is what the adapter returns for the picked row.
        String match = listView.getAdapter().getItem(selection).toString();

        if (function == FunctionType.PATH_SEARCH) {
            String startText = startStation.getText().toString();
            String endText = endStation.getText().toString();

            // Once both fields are filled, picking a suggestion runs the path search at once; a
            // successful search then opens the info screen.
            if (!startText.equals("") && !endText.equals("")) {
                boolean success = searchPath(startText, endText);
                if (success) {
                    mapView.setDimmed(true);
                    openSelectedStation();
                }
            } else {
                // With one field still empty, the picked name is hashed into a key and that
                // station alone is shown on the map.
                String key = routeData.getFirstStationCode(match);
                Station s = routeData.getStationByCode(key);

                mapView.clearAll();
                mapView.addStation(s);
                mapView.moveTo(s.getPosition());
            }
        } else {
            // Other functions treat the pick like the search button.
            searchStation(match, true);
        }
    }
    //endregion

    //region Menu Control
    private void closePanels() {
        // Only one panel closes per call: the info panel if open, otherwise the help panel.
        if (infoPanel.isOpen()) {
            infoPanel.setOpen(false, true);
        } else {
            helpPanel.setOpen(false, true);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first; when it consumes the event nothing else
        // runs.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menu_search:
                // The search button always closes the info panel and toggles the search panel.
                infoPanel.setOpen(false, true);
                searchPanel.setOpen(!searchPanel.isOpen(), true);
                break;
            case R.id.menu_favorite:
                FavoriteDialog favDialog = new FavoriteDialog();
                favDialog.setContext(this);
                // The favorites dialog is set to the current function and its matching database;
                // for an unlisted function no helper is set.
                favDialog.setType(function);

                if (function == FunctionType.PATH_SEARCH) {
                    favDialog.setDbHelper(pathFavorites);
                } else if (function == FunctionType.ARRIVAL_INFO) {
                    favDialog.setDbHelper(arrivalFavorites);
                } else if (function == FunctionType.STATION_INFO) {
                    favDialog.setDbHelper(infoFavorites);
                } else if (function == FunctionType.MAP_VIEW) {
                    favDialog.setDbHelper(mapFavorites);
                }

                favDialog.buildContent();
                // The dialog only appears when favorites exist, and only then is the dismiss
                // listener attached.
                if (favDialog.getHasItems()) {
                    AlertDialog dialog = favDialog.showDialog();
                    dialog.setOnDismissListener(new RouteMapPathDismiss(this, favDialog));
                    dialog.setCanceledOnTouchOutside(true);
                }
                break;
            case R.id.menu_reset:
                resetMap();
                break;
            case R.id.menu_setting:
                Intent pref = new Intent(this, PrefActivity.class);
                startActivity(pref);
                break;
        }
        // Every item still reaches super, even after being handled here.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Network Map
    private boolean searchPath(String startText, String endText) {
        boolean success = false;

        // Identical start and end texts are rejected before the planner is touched.
        if (startText.equals(endText)) {
            new AlertDialogHelper(this, R.string.title_error,
                    R.string.message_input_another_station).show();
        } else {
            PathSearcher planner = ServiceLocator.getPathSearcher();
            // The shared planner is reset and its end list cleared before every search, so earlier
            // endpoints and via stations never leak into this one.
            planner.reset();
            planner.clearEndIndices();

            // Every station index is scanned: matching start names that pass isHidden go to
            // addStartIndex, matching end names to addEndIndex. With repeated names, every matching
            // index is added.
            for (int i = 0; i < routeData.getStationCount(); i++) {
                Station s = routeData.getStation(i);
                if (s.getName().equals(startText) && s.isHidden()) {
                    planner.addStartIndex(i);
                } else if (s.getName().equals(endText) && s.isHidden()) {
                    planner.addEndIndex(i);
                }
            }

            // An empty route list is reported as a start station problem and an empty transfer
            // list as an end station problem; the start check wins when both are empty.
            if (planner.getStartIndices().size() == 0 ||
                    planner.getEndIndices().size() == 0) {
                String message = "";
                if (planner.getStartIndices().size() == 0) {
                    message = resources.getString(R.string.message_input_start_station_again);
                } else if (planner.getEndIndices().size() == 0) {
                    message = resources.getString(R.string.message_input_end_station_again);
                }

                new AlertDialogHelper(this,
                        R.string.title_error, message).show();
            } else {
                // The plan is computed on the calling thread between start and dismissAndStop of
                // the wait dialog.
                WaitDialog waitDialog = new WaitDialog(this,
                        R.string.message_searching_path);
                waitDialog.start();
                PathResult result = planner.searchNow(false);
                showPath(result);
                waitDialog.dismissAndStop();
                success = true;
            }
        }
        return success;
    }

    private void resetMap() {
        // Clearing the map also closes both panels.
        mapView.clearState();
        infoPanel.setOpen(false, true);
        helpPanel.setOpen(false, true);
    }

    void showPath(PathResult result) {
        // showPathInfo returns false only for a null result, which resets the map instead of
        // drawing.
        boolean isResultInOrder = showPathInfo(result);

        if (isResultInOrder) {
            ArrayList<Integer> indexes = result.getIndices();
            mapView.clearAll();

            // The path's stations are handed to mapView one by one in the order of result's
            // indices.
            for (int i = 0; i < indexes.size(); i++) {
                Station s = routeData.getStation(indexes.get(i));
                mapView.addStation(s);
            }
            mapView.initStations2();
        } else {
            resetMap();
        }
    }

    private boolean showPathInfo(PathResult result) {
        boolean isResultInOrder;

        if (result == null) {
            isResultInOrder = false;
        } else {
            // For example, a start label "A", an end label "B" and a travel time of 25 give "A → B
            // " and "<time title>: 25<minute suffix>".
            String line1 = routeData.getLineNameOf(result.getStartIndex()) + " \u2192 " +
                    routeData.getLineNameOf(result.getEndIndex()) + " ";
            String line2 = resources.getString(R.string.path_info_panel_time_title)
                    + ": " + result.getTravelTime()
                    + resources.getString(R.string.common_minute_minimised);

            infoText1.setText(line1);
            infoText2.setText(line2);
            isResultInOrder = true;
        }
        return isResultInOrder;
    }
    //endregion

    //region Arrival Map
    void selectStation(final String selection) {
        Station station = routeData.getStationByCode(selection);

        // A missing key and a station that fails isHidden get different error messages; only a
        // station that passes both checks is selected.
        if (station == null) {
            new AlertDialogHelper(this, R.string.title_error,
                    R.string.message_input_station_again).show();
        } else if (!station.isHidden()) {
            new AlertDialogHelper(this, R.string.title_error,
                    R.string.message_station_does_not_open).show();
        } else {
            mapView.clearAll();
            mapView.addStation(station);
        }
    }

    private void showArrivalInfo(String upperDestination, int upperArrival,
            String lowerDestination, int lowerArrival, Station station) {
        String line1 = resources.getString(R.string.path_info_panel_upper_arrival_title) + " ";
        String line2 = resources.getString(R.string.path_info_panel_lower_arrival_title) + " ";

        // remaining time is given in seconds, shown in minutes
        if (upperDestination == null) {
            // A null destination is shown with the path_info_panel_shutdown text instead of a
            // time.
            line1 += resources.getString(R.string.path_info_panel_shutdown);
        } else {
            line1 += upperDestination + " " +
                    (upperArrival / 60)
                    + resources.getString(R.string.path_info_panel_eta);
        }

        if (lowerDestination == null) {
            line2 += resources.getString(R.string.path_info_panel_shutdown);
        } else {
            line2 += lowerDestination + " " +
                    (lowerArrival / 60)
                    + resources.getString(R.string.path_info_panel_eta);
        }

        infoText1.setText(line1);
        infoText2.setText(line2);
    }
    //endregion

    //region Station Info
    private void showFunctionDialog(final String key) {
        // One choice per fragment name; the pick goes to RouteMapIndexClick, and the dismiss
        // listener receives the station key.
        ArrayList<String> functions = FragmentCatalog.getNames();

        AlertDialog.Builder builder;
        if (VersionUtil.isAboveApi20()) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new ThemedDialogBuilder(this);
        }
        builder.setSingleChoiceItems(functions.toArray(new String[functions.size()]),
                -1, new RouteMapIndexClick(this));
        builder.setTitle(R.string.title_function);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new RouteMapDismissListener(this, key));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    //endregion

    //region Map Related
    final void onStationChosen(String selection) {
        // mapView.setShowMarkers(false) runs for every function, but only arrival info, station
        // info and map view do anything after it.
        mapView.setShowMarkers(false);

        // Arrival info and map view open their screen at once; station info first shows the
        // function dialog.
        if (function == FunctionType.ARRIVAL_INFO) {
            selectStation(selection);
            openSelectedStation();
        } else if (function == FunctionType.STATION_INFO) {
            showStationOnMap(selection);
            showFunctionDialog(selection);
        } else if (function == FunctionType.MAP_VIEW) {
            showStationOnMap(selection);
            openSelectedStation();
        }
    }

    final void showStationOnMap(String selection) {
        Station station = routeData.getStationByCode(selection);

        // Runs the same checks as selectStation, plus hiding the soft keyboard before selecting
        // the station.
        if (station == null) {
            new AlertDialogHelper(this, R.string.title_error,
                    R.string.message_input_station_again).show();
        } else if (!station.isHidden()) {
            new AlertDialogHelper(this, R.string.title_error,
                    R.string.message_station_does_not_open).show();
        } else {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = this.getCurrentFocus();
            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mapView.clearAll();
            mapView.addStation(station);
        }
    }

    final void openSelectedStation() {
        // The activity opens only when checkTimetable finds data for the selected station and
        // mapView.getFirstStationName() has a target to pass as the "Target" extra.
        Station station = mapView.getFirstStation();

        StationRecord record = routeData.getLineOf(station);
        boolean hasData = DatabaseHelper.checkTimetable(this, mapRoute, record, station);

        if (hasData && mapView.getFirstStationName() != null) {
            mapView.setShowMarkers(false);
            Intent intent = null;

            if (function == FunctionType.PATH_SEARCH) {
                intent = new Intent(this, PathInfoActivity.class);
            } else if (function == FunctionType.ARRIVAL_INFO) {
                intent = new Intent(this, ArrivalInfoActivity.class);
                intent.putExtra("Target", mapView.getFirstStationName());
            } else if (function == FunctionType.STATION_INFO) {
                intent = new Intent(this, StationInfoActivity.class);
                intent.putExtra("Target", mapView.getFirstStationName());
                // pendingFunction is used once and then set back to -1, so a later open carries no
                // stale choice.
                intent.putExtra("Function", pendingFunction);
                pendingFunction = -1;
            } else if (function == FunctionType.MAP_VIEW) {
                intent = new Intent(this, MapViewActivity.class);
                intent.putExtra("Target", mapView.getFirstStationName());
            }

            startActivityForResult(intent, 0);
        }
    }
    //endregion

    //region Activity Related

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Anything other than RESULT_OK clears the map and closes both panels.
        if (resultCode == RESULT_OK) {
            searchPanel.setOpen(false, true);
            if (function == FunctionType.PATH_SEARCH) {
                mapView.setShowMarkers(false);

                // The path is read back from the shared planner, not from the returned intent.
                PathResult result = ServiceLocator.getPathSearcher().getSelectedResult();
                boolean isResultInOrder = showPathInfo(result);

                if (isResultInOrder) {
                    ArrayList<Integer> indexes = result.getIndices();
                    // The first station of the path is where the map is centered after drawing;
                    // the start and end fields are then cleared.
                    Station first = routeData.getStation(indexes.get(0));
                    mapView.clearAll();
                    for (int i = 0; i < indexes.size(); i++) {
                        Station s = routeData.getStation(indexes.get(i));
                        mapView.addStation(s);
                    }
                    mapView.initStations2();
                    mapView.animateTo(
                            first.getRow(), first.getCol(), false);
                    mapView.invalidate();
                    infoPanel.setOpen(true, false);
                    helpPanel.setOpen(false, false);
                } else {
                    resetMap();
                }

                startStation.setText("");
                endStation.setText("");
            } else if (function == FunctionType.ARRIVAL_INFO && data != null) {
                // A missing StationIdx extra defaults to index 0.
                int result = data.getIntExtra("StationIdx", 0);
                Station station = routeData.getStation(result);
                String upperDestination;
                String lowerDestination;
                int upperArrival;
                int lowerArrival;

                // If reading the extras throws, the method returns before changing the map.
                try {
                    upperDestination = data.getStringExtra("UpperEnd");
                    lowerDestination = data.getStringExtra("LowerEnd");
                    upperArrival = data.getIntExtra("UpperRemain", 0);
                    lowerArrival = data.getIntExtra("LowerRemain", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                mapView.clearAll();
                mapView.addStation(station);
                mapView.animateTo(
                        station.getRow(), station.getCol(), false);
                showArrivalInfo(upperDestination,
                        upperArrival, lowerDestination, lowerArrival, station);
                infoPanel.setOpen(true, false);
                helpPanel.setOpen(false, false);
            } else if (data != null) {
                int result = data.getIntExtra("StationIdx", 0);
                Station station = routeData.getStation(result);

                String buffer = resources.getString(R.string.common_station);
                String stationName = station.getName();
                // The station suffix is appended only when the name does not already end with it,
                // so it never appears twice.
                if (!stationName.endsWith(buffer)) {
                    stationName += buffer;
                }

                mapView.clearAll();
                mapView.addStation(station);
                mapView.animateTo(
                        station.getRow(), station.getCol(), false);
                helpText.setCurrentText(stationName +
                        resources.getString(R.string.routemap_help_panel_station_selected));
                helpPanel.setOpen(true, false);
            } else {
                // RESULT_OK without data clears the selection and closes both panels.
                mapView.clearAll();
                infoPanel.setOpen(false, false);
                helpPanel.setOpen(false, false);
            }
        } else {
            mapView.clearState();
            mapView.clearAll();
            infoPanel.setOpen(false, false);
            helpPanel.setOpen(false, false);
        }
    }

    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        if (key.equals("preference_app_func")) {
            // Selecting the tab switches the function through RouteMapPageListener.
            ((ViewPager) findViewById(R.id.contents_pager)).setCurrentItem(
                    Integer.valueOf(sharedPreferences.getString("preference_app_func", "0")));
        } else if (key.equals("preference_app_direct_finish")) {
            // Each branch updates only the state tied to its key, so most settings apply without
            // recreating the activity.
            directFinish = sharedPreferences.getBoolean(
                    "preference_app_direct_finish", false);
        } else if (key.equals("preference_app_orientation")) {
            boolean isPref = sharedPreferences.getBoolean("preference_app_orientation", true);
            int orientation = (isPref) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                       : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            // Unlike onCreate, this branch does not check for a large screen.
            setRequestedOrientation(orientation);
        } else if (key.equals("preference_func_path_search_mode")) {
            pathSearchMode = sharedPreferences.getBoolean(
                    "preference_func_path_search_mode", true);
            // The planner is updated together with the field, so the next search uses the new
            // mode.
            ServiceLocator.getPathSearcher().setDbReady(pathSearchMode);
        } else if (key.equals("preference_routemap_scroll")) {
            if (mapView != null) {
                mapView.setKeepMode(sharedPreferences.getBoolean("preference_routemap_scroll", true));
            }
        } else if (key.equals("preference_show_search_box")) {
            if (searchPanel != null) {
                // The search box flag reaches mapView only if it exists; the panel is then opened
                // or closed to match.
                showSearchBox = sharedPreferences.getBoolean("preference_show_search_box", false);
                if (mapView != null) {
                    mapView.setPanelVisible(showSearchBox);
                }
                searchPanel.setOpen(showSearchBox, false);
            }
        } else if (key.equals("preference_app_lang")) {
            // A language change is only recorded here; it is applied when the app exits.
            languageChanged = !this.language.equals(
                    sharedPreferences.getString("preference_app_lang", "default"));
        } else if(key.equals("preference_routemap_current") ||
                key.equals("preference_routemap_zoom") ||
                key.equals("preference_routemap_controller")) {
            // Any of the three control preferences rebuilds all buttons from the current values.
            updateControls(
                    sharedPreferences.getBoolean("preference_routemap_current", true),
                    sharedPreferences.getBoolean("preference_routemap_zoom", true),
                    sharedPreferences.getBoolean("preference_routemap_controller", true));
        } else if (key.equals("preference_routemap_last_location")) {
            restoreLastLocation = sharedPreferences.getBoolean(
                    "preference_routemap_last_location", true);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                // The search key toggles the search panel and is still passed to super.
                searchPanel.setOpen(!searchPanel.isOpen(), true);
                handled = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu key is always consumed; it is used to open or close the drawer.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                    drawerLayout.bringToFront();
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed by default. The order of checks is: close the drawer, close the
                // search panel, clear the map when mapView.isDimmed() is true, then finish directly or
                // ask first.
                handled = true;
                if (drawerLayout.isDrawerOpen(drawerList)) {
                    drawerLayout.closeDrawers();
                } else if (function == FunctionType.PATH_SEARCH) {
                    if (searchPanel.isOpen()) {
                        searchPanel.setOpen(false, true);
                    } else if (mapView.isDimmed()) {
                        mapView.clearState();
                        closePanels();
                    } else if (directFinish) {
                        // A direct finish in path search resets the route service through
                        // AppRestarter; the other functions reset mapRoute instead.
                        AppRestarter.resetRouteService();
                        finish();
                        overridePendingTransition(
                                R.anim.longfadein, R.anim.longfadeout);
                        if (languageChanged) {
                            // A pending language change ends the whole process after finish.
                            System.exit(0);
                        }
                        handled = super.onKeyDown(keyCode, event);
                    } else {
                        confirmExit();
                    }
                } else {
                    if (searchPanel.isOpen()) {
                        searchPanel.setOpen(false, true);
                    } else if (mapView.isDimmed()) {
                        mapView.clearState();
                        closePanels();
                    } else if (directFinish) {
                        mapRoute.close();
                        finish();
                        overridePendingTransition(R.anim.longfadein,
                                R.anim.longfadeout);
                        if (languageChanged) {
                            System.exit(0);
                        }
                        handled = super.onKeyDown(keyCode, event);
                    } else {
                        confirmExit();
                    }
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void confirmExit() {
        AlertDialog.Builder builder;
        if (VersionUtil.isAboveApi20()) {
            builder = new AlertDialog.Builder(this);
        } else {
            builder = new ThemedDialogBuilder(this);
        }
        builder.setTitle(R.string.common_terminate);
        builder.setMessage(R.string.message_terminate_confirm);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Confirming runs RouteMapExitListener and cancelling runs RouteMapCancelListener; a tap
        // outside also dismisses the dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                resources.getString(R.string.common_terminate), new RouteMapExitListener(this));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                resources.getString(R.string.common_cancel), new RouteMapCancelListener(this));
        dialog.show();
    }

    @Override
    public void onDragStart() {
    }

    public void onDragMove(int offset, boolean first, boolean dragging) {
        // The header follows drags only on API 16 and later and only while a drag is active.
        if (Build.VERSION.SDK_INT >= 16 && dragging) {
            int toolbarHeight = toolbar.getHeight();
            float currentHeaderTranslationY = ViewCompat.getTranslationY(header);
            // On the first move, while the header is not yet fully hidden, the current offset
            // becomes the baseline for this gesture.
            if (first && -toolbarHeight < currentHeaderTranslationY) {
                scrollY = offset;
            }

            ViewCompat.animate(header).cancel();
            // The header moves up by the distance dragged since the baseline, never more than the
            // toolbar height, and never back down within a drag. Example: toolbar 100, baseline
            // 20, offset 70 gives -50.
            float headerTranslationY = Math.min(currentHeaderTranslationY,
                    Math.max(-toolbarHeight, -(offset - scrollY)));
            ViewCompat.setTranslationY(header, headerTranslationY);
        }
    }

    public void onDragEnd(ScrollState scrollState) {
        if (Build.VERSION.SDK_INT >= 16) {
            Log.d("SmrtExpress", "ScrollState: " + scrollState);
            // The baseline is cleared so the next drag records a new one.
            scrollY = 0;
            if (scrollState == ScrollState.DOWN) {
                showHeader();
            } else if (scrollState == ScrollState.UP) {
                Log.i("SmrtExpress", "onUpOrCancelMotionEvent() currentScrollY: " +
                        mapView.getTouchSlop());
                // After an upward drag the header hides only once mapView.getTouchSlop() has reached the
                // toolbar height; otherwise it springs back.
                if (toolbar.getHeight() <= mapView.getTouchSlop()) {
                    hideHeader();
                } else {
                    showHeader();
                }
            }
        }
    }

    private void showHeader() {
        float header_translationY = ViewCompat.getTranslationY(header);
        // Nothing happens when header_translationY is already 0, so repeated calls start no new
        // work.
        if (header_translationY != 0) {
            ViewCompat.animate(header).cancel();
            ViewCompat.animate(header).translationY(0).setDuration(200).start();
        }
    }

    private void hideHeader() {
        float header_translationY = ViewCompat.getTranslationY(header);
        int toolbarHeight = toolbar.getHeight();
        // Likewise skipped when the header already sits at minus the toolbar height.
        if (header_translationY != -toolbarHeight) {
            ViewCompat.animate(header).cancel();
            ViewCompat.animate(header).translationY(-toolbarHeight).setDuration(200).start();
        }
    }
    //endregion
}
