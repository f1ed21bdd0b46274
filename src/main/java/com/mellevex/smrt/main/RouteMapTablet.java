/*
 * Shows a landscape tablet screen where a map drawn in a GL view sits under a result container,
 * with action-bar tabs choosing one of four functions: path search, arrival info, station info and
 * map view. onCreate reads preferences, builds the tabs, takes the network and store from
 * ServiceLocator, opens one favorites database per function, starts a background config load and
 * builds mapController. onResume then chooses a map image source and attaches a loader to the
 * controller. The chosen function lives in currentFunction and is pushed to mapController. Result
 * fragments go into routemap_result under the tag "fragment", which the favorites menu, reset and
 * back key all check.
 */
package com.mellevex.smrt.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.gallery3d.ui.GLRootView;
import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.PathMode;
import com.mellevex.data.PathSearcher;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.PathResult;
import com.mellevex.model.Station;
import com.mellevex.model.StationTag;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.database.DatabaseHelper;
import com.mellevex.smrt.database.FavoriteDbHelper;
import com.mellevex.smrt.database.FavoriteType;
import com.mellevex.smrt.database.ToggleListener;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.dialog.FavoriteDialog;
import com.mellevex.smrt.dialog.HelpDialog;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.fragment.tablet.ArrivalInfoFragment;
import com.mellevex.smrt.fragment.tablet.PathInfoFragment;
import com.mellevex.smrt.fragment.tablet.StationInfoFragment;
import com.mellevex.smrt.gesture.OverlayView;
import com.mellevex.smrt.map.MapImageLoader;
import com.mellevex.smrt.preference.PrefTabletActivity;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.resource.FunctionResolver;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.task.ConfigLoadThread;
import com.mellevex.smrt.util.AppRestarter;
import com.mellevex.smrt.util.LocaleUtil;
import com.mellevex.smrt.util.VersionUtil;
import com.mellevex.smrt.widget.Panel;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

/**
 * Acts as the listener for its own tabs, clicks, list items, panels and preference changes, so all
 * of these callbacks run on this activity's UI thread and share its fields.
 */
public class RouteMapTablet extends AppCompatActivity implements
        ActionBar.TabListener,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        Panel.OnPanelListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built when the activity is constructed; onCreate gives it mapController and onResume sets it
     * as the GL root view's content pane, so that order has to hold.
     */
    private final com.android.gallery3d.ui.LayeredView contentPane = new RouteMapTabletLayout(this);
    private FrameLayout resultContainer;
    private LinearLayout zoomControlLayout;
    private OverlayView overlayView;
    private RelativeLayout glContainer;
    private GLRootView glRootView;
    /**
     * Stays null if onCreate returns early through the restart guard, which is why onDestroy,
     * onTabSelected and the preference listener check it before use.
     */
    com.android.gallery3d.ui.PhotoView mapController;
    private com.android.gallery3d.ui.PhotoStateListener mapLoader;
    private com.android.gallery3d.data.MapImageSource mapSource;
    /**
     * Set in onResume from either openMapStream or openDefaultMapStream, and handed to the map
     * source built there.
     */
    private InputStream mapInputStream;
    private FragmentManager fragmentManager;
    private StationTag region;
    // 只设置一次
    RouteMap2 stationRepository;
    private ArrivalRepository appConfig;
    private FavoriteDbHelper pathFavoriteHelper;
    private FavoriteDbHelper arrivalFavoriteHelper;
    private FavoriteDbHelper infoFavoriteHelper;
    private FavoriteDbHelper mapFavoriteHelper;
    FunctionType currentFunction;
    /**
     * Starts at -1 and is passed unchanged to FragmentCatalog.getStationInfo and setStationIndex
     * when the station-info fragment is shown.
     */
    int selectedStationId = -1;
    private Resources resources;

    /**
     * When true the back key finishes at once; when false it asks first through showExitDialog.
     * The preference listener keeps it current.
     */
    private boolean directFinish;
    /**
     * Read from preference_routemap_scroll (default true) and passed to
     * mapController.setKeepMode; later changes reach the controller directly from the listener, not
     * through this field.
     */
    private boolean routemapScroll;

    /**
     * Written only by the preference listener when preference_app_orientation changes.
     */
    private int requestedOrientation;
    /**
     * Starts as the preference_app_lang value ("default" if unset). onResume may replace it with
     * the device's current language, and the listener compares against whatever it holds at that
     * moment.
     */
    private String language;
    /**
     * When true, the direct-finish back path calls System.exit(0) after finish, so the next launch
     * starts in a new process.
     */
    boolean languageChanged;

    /**
     * Runs the setup in a fixed order: preferences, tabs, shared data guard, favorites databases,
     * background config load, map controller, then restore the saved tab and the zoom buttons.
     * mapController must exist before the tab is restored, because onTabSelected pushes the
     * function to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routemap);

        // FunctionResolver and FragmentCatalog must be loaded before getFunction, getFunctions and
        // indexOfFunction are used below.
        FunctionResolver.load(this);
        FragmentCatalog.init(this);
        resources = this.getResources();

        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Registered before the orientation commit further down, so that commit can already
        // trigger onSharedPreferenceChanged in this method.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);

        // 事前設定
        currentFunction = FunctionResolver.getFunction(Integer.valueOf(sharedPreferences.getString("preference_app_func", "0")));
        directFinish = sharedPreferences.getBoolean("preference_app_direct_finish", false);
        routemapScroll = sharedPreferences.getBoolean("preference_routemap_scroll", true);
        language = sharedPreferences.getString("preference_app_lang", "default");
        // Sets a static flag from preference_ad_run_promotion (default false), so every reader of
        // AdConfig.initialized sees this value.
        AdConfig.initialized = sharedPreferences.getBoolean("preference_ad_run_promotion", false);
        // Display density, for example 2.0 on an xhdpi screen; it scales the controller's scale
        // limits below.
        float dpiValue = resources.getDisplayMetrics().density;

        // 分タブ
        final ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // 记下偏好设定中的功能，供画面复原用
        final FunctionType savedFunction = currentFunction;
        // tabs is filled in the same order as FunctionResolver.getFunctions(), so index i in tabs,
        // in the action bar and in the resolver all name the same function. onTabSelected depends
        // on this through getFunction(tab.getPosition()).
        List<ActionBar.Tab> tabs = new ArrayList<ActionBar.Tab>();
        // Adding the first tab makes it the selected tab, and onTabSelected then sets
        // currentFunction to the function at position 0. That is why the preference's choice was
        // copied to savedFunction beforehand.
        for (FunctionType type : FunctionResolver.getFunctions()) {
            ActionBar.Tab tab = null;
            if (type == FunctionType.PATH_SEARCH) {
                tab = bar.newTab().setText(R.string.function_path_info)
                        .setTabListener(this);
            } else if (type == FunctionType.ARRIVAL_INFO) {
                tab = bar.newTab().setText(R.string.function_arrival_info)
                        .setTabListener(this);
            } else if (type == FunctionType.STATION_INFO) {
                tab = bar.newTab().setText(R.string.function_station_info)
                        .setTabListener(this);
            } else if (type == FunctionType.MAP_VIEW) {
                tab = bar.newTab().setText(R.string.function_map_view)
                        .setTabListener(this);
            }
            tabs.add(tab);

            bar.addTab(tab);
        }

        // 固定横向画面
        sharedPreferences.edit().putBoolean("preference_app_orientation", false).commit();
        // If preference_app_orientation was stored as true, the commit above fires the listener,
        // which requests UNSPECIFIED because the new value is false. Calling LANDSCAPE after the
        // commit makes landscape the request that stays in effect.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // 建立车站清单
        stationRepository = ServiceLocator.getRouteMap();
        appConfig = ServiceLocator.getArrivalRepository();

        // Without either shared object the app restarts, and the return skips everything after
        // this point. mapController, the favorites helpers and the zoom controls then stay unset.
        if (stationRepository == null || appConfig == null) {
            AppRestarter.restartApp(this);
            return;
        }

        // The stored station source defaults to the repository's own getTitle(), and it is looked
        // up with getCoordinates when the controller is set up.
        String source = sharedPreferences.getString("preference_app_station",
                stationRepository.getTitle());

        // Puts both the device language and the preference language into crash reports, so a
        // report shows which map language was in use.
        ACRA.getErrorReporter().putCustomData("Location",
                LocaleUtil.getCurrentLanguage());
        ACRA.getErrorReporter().putCustomData("Pref Location", language);
        Log.d("SmrtExpress", "RouteMap - Lang : " + language);


        // One database file per function, all at schema version 1. onOptionsItemSelected picks
        // among them by currentFunction, so each function keeps its own favorites.
        pathFavoriteHelper = new FavoriteDbHelper(this, "favoritepath.db", null, 1, FavoriteType.PATH);
        arrivalFavoriteHelper = new FavoriteDbHelper(this, "favoritearrival.db", null, 1, FavoriteType.ARRIVAL);
        infoFavoriteHelper = new FavoriteDbHelper(this, "favoriteinfo.db", null, 1, FavoriteType.INFO);
        mapFavoriteHelper = new FavoriteDbHelper(this, "favoritemap.db", null, 1, FavoriteType.MAP);


        // 暗暗检查资料库版本
        String url = resources.getString(R.string.app_repo_url) + appConfig.getFileName();
        Log.i("SmrtExpress", "RouteMapTablet.onCreate() URL: " + url);
        // The status handler gets a null ToggleListener, and the handler is passed to
        // ConfigLoadThread, which runs on its own thread so onCreate does not wait for it.
        Handler handler = DatabaseHelper.createStatusHandler((Context) this, url, (ToggleListener) null);

        new ConfigLoadThread(this, handler, appConfig.getVersion(), appConfig.getStatus()).start();

        com.android.gallery3d.util.DisplayUtils.initialize(this);

        // The zoom preference is a string parsed with Float.valueOf, with a resource string as
        // default; a non-numeric value throws NumberFormatException here.
        float hdZoomFactor = Float.valueOf(sharedPreferences.getString(
                "preference_app_hd_zoom",
                resources.getString(R.string.app_route_map_default_zoom)));

        // 素材取得初期化
        mapController = new com.android.gallery3d.ui.PhotoView(this, getSupportFragmentManager(),
                stationRepository.getOffsetX() / dpiValue / 2.0f,
                stationRepository.getOffsetY() / dpiValue / 2.0f
        );
        // The constructor arguments just above are the repository's average and maximum scale
        // divided by density and then by 2. For example, an average of 8 at density 2.0 gives 8 /
        // 2.0 / 2 = 2.0.
        mapController.setFocus(hdZoomFactor,
                stationRepository.getCoordinates(source));
        mapController.setKeepMode(routemapScroll);
        mapController.setStationSource(currentFunction);

        // Gives the pane its controller now; onResume installs the pane into the GL root view
        // later.
        contentPane.addChild(mapController);

        resultContainer = (FrameLayout) findViewById(R.id.routemap_result);
        // Lifted above its sibling views so fragments placed here appear over the map.
        resultContainer.bringToFront();

        // Assigned before the saved tab is selected, because selecting another tab calls
        // onTabUnselected, which uses fragmentManager without a null check.
        fragmentManager = getSupportFragmentManager();

        // 画面复原
        bar.selectTab(tabs.get(FunctionResolver.indexOfFunction(savedFunction)));

        // 缩放控制
        zoomControlLayout = (LinearLayout) findViewById(R.id.controller);
        // The first flag shows the current-station button, the second the zoom pair, and the third
        // aligns the controls to the right instead of the left.
        updateZoomControls(
                sharedPreferences.getBoolean("preference_routemap_current", true),
                sharedPreferences.getBoolean("preference_routemap_zoom", true),
                sharedPreferences.getBoolean("preference_routemap_controller", true));

    }

    /**
     * Every call also builds the GL area: after the layout is inflated, it adds overlayView and
     * then the GLRootView to gl_container. Because the GL view is added last, it comes after the
     * overlay in child order. glRootView is only ever set here, so onResume needs this to have
     * run.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        glContainer = (RelativeLayout) findViewById(R.id.gl_container);
        glContainer.setBackgroundColor(Color.WHITE);
        overlayView = new OverlayView(this);

        final GLRootView glView = new GLRootView(this);
        glView.setZOrderMediaOverlay(true);

        glContainer.addView(overlayView);
        glContainer.addView(glView);

        this.glRootView = glView;
    }

    /**
     * Applies the same guard as onCreate, because a restarted activity may find the shared network
     * or store missing. It also makes sure fragmentManager is set for the menu and tab callbacks.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (stationRepository == null || appConfig == null) {
            AppRestarter.restartApp(this);
            return;
        }

        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
    }

    /**
     * Tries map sources in three steps. First it uses a stream for the region and language. If
     * that is null, it uses a file for the current locale if one exists. Otherwise it falls back
     * to the default stream, with getMapFileName called with true. Each source gets a
     * "/local/map/" path, then the loader is attached and started. Any Exception or
     * OutOfMemoryError shows an error toast and finishes the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // 地图读入
            mapInputStream = MapImageLoader.openMapStream(this, region,
                    language);
            String mapPath;
            if (mapInputStream != null) {
                mapPath = "/local/map/"
                        + MapImageLoader.getMapFileName(this, region, false);
                mapSource = new com.android.gallery3d.data.MapImageSource(mapPath, this, mapInputStream);
            } else {
                // From here on the field holds the device language instead of the preference
                // value, and the preference listener compares against it.
                language = LocaleUtil.getCurrentLanguage();
                String assetPath = MapImageLoader.getMapPath(this, region,
                        language, true);
                File resourceFile = new File(assetPath);
                if (resourceFile.exists()) {
                    mapPath = "/local/map/"
                            + MapImageLoader.getMapFileName(this, region, false);
                    mapSource = new com.android.gallery3d.data.MapImageSource(mapPath, this, assetPath);
                } else {
                    mapInputStream = MapImageLoader.openDefaultMapStream(this,
                            region);
                    mapPath = "/local/map/"
                            + MapImageLoader.getMapFileName(this, region, true);
                    mapSource = new com.android.gallery3d.data.MapImageSource(mapPath, this, mapInputStream);
                }
            }

            // 载入路线图
            mapLoader = new com.android.gallery3d.data.MapImageAdapter(mapController, mapSource);
            // The controller receives the loader before the GL view resumes and the pane is
            // installed; onChanged(), which starts the loader, is called last.
            mapController.addLayer(mapLoader);
            glRootView.onResume();
            glRootView.setContentPane(contentPane);
            mapController.refresh();
            mapLoader.onChanged();

            // When the loader's isActive() returns false, the activity stores
            // preference_not_support = true, so other code reading that key can see it, and then
            // finishes.
            if (!mapLoader.isActive()) {
                Toast.makeText(RouteMapTablet.this,
                        R.string.routemap_not_support, Toast.LENGTH_SHORT)
                        .show();
                PreferenceManager
                        .getDefaultSharedPreferences(RouteMapTablet.this)
                        .edit()
                        .putBoolean("preference_not_support",
                                true)
                        .apply();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.routemap_error, Toast.LENGTH_SHORT)
                    .show();
            finish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.routemap_error, Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    /**
     * Pauses the GL view and releases the map loader; onResume starts both again with a new loader.
     * If onResume failed, mapLoader may be null; the resulting exception lands in the catch and the
     * activity finishes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            glRootView.onPause();
            mapController.reset();
            mapLoader.onDismiss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.routemap_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Starts TabletStartAnalyticsTask on a new thread on every start, so the UI thread does not
     * wait on it.
     */
    @Override
    public void onStart() {
        super.onStart();
        new Thread( new TabletStartAnalyticsTask(this) ).start();
    }

    /**
     * Mirrors onStart with TabletStopAnalyticsTask on a new thread on every stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        new Thread( new TabletStopAnalyticsTask(this) ).start();
    }

    /**
     * Skips teardown when the activity is destroyed without finishing, such as on a configuration
     * change, and when onCreate returned before building mapController. Otherwise it calls
     * clearAll() and then clearState() on the controller.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!this.isFinishing() || mapController == null)
            return;
        mapController.clearAll();
        mapController.clearState();
    }

    /**
     * Button clicks hide the soft keyboard, and a view tagged with a function index (the default
     * function setting) selects that function's tab; clicks on other views do nothing here. The
     * focus check is needed because hideSoftInputFromWindow needs a window token from a focused view.
     */
    @Override
    public void onClick(View v) {
        // 隐藏键盘
        if (v instanceof Button) {
            InputMethodManager inputMgr = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.getCurrentFocus() != null) {
                inputMgr.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (v.getTag() instanceof Integer) {
            getSupportActionBar().selectTab(getSupportActionBar().getTabAt((Integer) v.getTag()));
        }
    }

    /**
     * Rebuilds the bottom control strip. If the layout is missing or both showCenter and showZoom
     * are false, it returns before removeAllViews, so any existing buttons stay. Sizes scale with
     * density: at 2.0, padding is 50 px, buttons are 80 x 80 px and the spacer is 80 x 10 px.
     */
    private void updateZoomControls(boolean showCenter, boolean showZoom, boolean alignRight) {
        if (zoomControlLayout == null || !(showCenter || showZoom)) {
            return;
        }

        float dpiValue = resources.getDisplayMetrics().density;

        // 容器设定
        zoomControlLayout.removeAllViews();
        final int padding = (int) (25 * dpiValue);
        zoomControlLayout.setPadding(padding, 0, padding, padding);
        ((FrameLayout.LayoutParams) zoomControlLayout.getLayoutParams()).gravity =
                Gravity.BOTTOM | (alignRight ? Gravity.RIGHT : Gravity.LEFT);

        // 初始化关键元素
        final int mainSize = (int) (40 * dpiValue);
        final int subLength = (int) (5 * dpiValue);

        // 布局零件制作
        if (showCenter && showZoom) {


            // Order from top to bottom: current-station button, a blank spacer, zoom in, zoom out;
            // the spacer appears only when both groups are shown.
            zoomControlLayout.addView(this.createCurrentButton(), new LayoutParams(mainSize, mainSize));
            zoomControlLayout.addView(new View(this), new LayoutParams(mainSize, subLength));
            zoomControlLayout.addView(this.createZoomInButton(), new LayoutParams(mainSize, mainSize));
            zoomControlLayout.addView(this.createZoomOutButton(), new LayoutParams(mainSize, mainSize));

        } else if (showCenter) {

            zoomControlLayout.addView(this.createCurrentButton(), new LayoutParams(mainSize, mainSize));

        } else if (showZoom) {

            zoomControlLayout.addView(this.createZoomInButton(), new LayoutParams(mainSize, mainSize));
            zoomControlLayout.addView(this.createZoomOutButton(), new LayoutParams(mainSize, mainSize));

        }
    }

    /**
     * Each call makes a new view with its own TabletStationSearchClick bound to this activity, so
     * rebuilding the strip never reuses old listeners.
     */
    private ImageView createCurrentButton() {
        final ImageView curSpotButton = new ImageView(this);
        curSpotButton.setImageResource(R.drawable.zoom_button_current);
        curSpotButton.setClickable(true);
        curSpotButton.setOnClickListener(new TabletStationSearchClick(this));
        return curSpotButton;
    }

    /**
     * Same pattern as createCurrentButton, with TabletZoomInClick as the click handler.
     */
    private ImageView createZoomInButton() {
        final ImageView zoomInButton = new ImageView(this);
        zoomInButton.setImageResource(R.drawable.zoom_button_plus);
        zoomInButton.setClickable(true);
        zoomInButton.setOnClickListener(new TabletZoomInClick(this));
        return zoomInButton;
    }

    /**
     * Same pattern again, with TabletZoomOutClick as the click handler.
     */
    private ImageView createZoomOutButton() {
        final ImageView zoomOutButton = new ImageView(this);
        zoomOutButton.setImageResource(R.drawable.zoom_button_minus);
        zoomOutButton.setClickable(true);
        zoomOutButton.setOnClickListener(new TabletZoomOutClick(this));
        return zoomOutButton;
    }

    /**
     * Panel callbacks are part of the listener interface but do nothing on this screen.
     */
    @Override
    public void onPanelClosed(Panel panel) {
    }

    @Override
    public void onPanelOpened(Panel panel) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The favorites item is titled "add" while a result fragment is visible and "list" otherwise,
     * matching the two branches in onOptionsItemSelected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final String menuName;
        if (isFragmentVisible()) {
            menuName = resources.getString(R.string.menu_favorite_add);
        } else {
            menuName = resources.getString(R.string.menu_favorite);
        }
        menu.findItem(R.id.menu_favorite).setTitle(menuName);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // With no visible result fragment, this opens the favorites list for the current
            // function. With one visible, it saves the current result for that function. Every
            // save branch queries first and inserts only when no row matches, so the same key is
            // never added twice.
            case R.id.menu_favorite: {
                Cursor mCursor = null;
                if (isFragmentVisible() == false) {

                    // The dialog uses the database that matches currentFunction, and it is shown
                    // only when buildContent found items; an empty list shows nothing.
                    final FavoriteDialog favoriteDialog = new FavoriteDialog();
                    favoriteDialog.setContext(this);
                    favoriteDialog.setType(currentFunction);
                    if (currentFunction == FunctionType.PATH_SEARCH) {
                        favoriteDialog.setDbHelper(pathFavoriteHelper);
                    } else if (currentFunction == FunctionType.ARRIVAL_INFO) {
                        favoriteDialog.setDbHelper(arrivalFavoriteHelper);
                    } else if (currentFunction == FunctionType.STATION_INFO) {
                        favoriteDialog.setDbHelper(infoFavoriteHelper);
                    } else if (currentFunction == FunctionType.MAP_VIEW) {
                        favoriteDialog.setDbHelper(mapFavoriteHelper);
                    }
                    favoriteDialog.buildContent();
                    if (favoriteDialog.getHasItems()) {
                        final AlertDialog dialog = favoriteDialog.showDialog();
                        dialog.setOnDismissListener(new TabletDialogDismiss(this, favoriteDialog));
                        dialog.setCanceledOnTouchOutside(true);
                    }
                    break;

                }
                // Looked up by the same "fragment" tag that switchFragment uses when adding result
                // fragments.
                Fragment fragment = fragmentManager.findFragmentByTag("fragment");

                if (currentFunction == FunctionType.PATH_SEARCH) {
                    // The first entries of the planner's routes and transfers are stored as start
                    // and end; both lists must be non-empty, or get(0) throws
                    // IndexOutOfBoundsException.
                    final PathSearcher planner2 = ServiceLocator.getPathSearcher();
                    final int onStationId = planner2.getStartIndices().get(0);
                    final int offStationId = planner2.getEndIndices().get(0);
                    final SQLiteDatabase dbPath = pathFavoriteHelper.getWritableDatabase();
                    String query = "SELECT * FROM FAVORITE_PATH"
                            + " WHERE START_STATION_ID = ?"
                            + " AND END_STATION_ID = ?"
                            + " AND REGION = ?";
                    // Duplicates are matched on start short name, end short name and region
                    // metadata, all passed as bound string arguments.
                    mCursor = dbPath.rawQuery(query, new String[]{
                            String.valueOf(stationRepository.getStationCode(onStationId)),
                            String.valueOf(stationRepository.getStationCode(offStationId)),
                            String.valueOf(stationRepository.getNetwork())});
                    if (mCursor.getCount() >= 1) {
                        Toast.makeText(this, R.string.favorite_already_on_list, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Columns are positional: a null first value, start, a null third value,
                        // end, region, and the literal '1'. A schema change in FavoriteDbHelper
                        // must keep this order.
                        dbPath.execSQL("INSERT INTO FAVORITE_PATH VALUES(null, ?, null, ?, ?, '1')",
                                new Object[]{
                                        String.valueOf(stationRepository.getStationCode(onStationId)),
                                        String.valueOf(stationRepository.getStationCode(offStationId)),
                                        String.valueOf(stationRepository.getNetwork())});
                        Toast.makeText(RouteMapTablet.this, R.string.favorite_added, Toast.LENGTH_SHORT)
                                .show();
                    }
                    // The database is closed in each branch, and the shared cursor is closed once
                    // after the branches.
                    dbPath.close();
                } else if (currentFunction == FunctionType.ARRIVAL_INFO) {
                    // Assumes the tagged fragment is an ArrivalInfoFragment while this function is
                    // active; any other fragment type throws ClassCastException.
                    final ArrivalInfoFragment aidf = (ArrivalInfoFragment) fragment;
                    final Station station = aidf.getStation();
                    final SQLiteDatabase dbPath = arrivalFavoriteHelper.getWritableDatabase();
                    String query = "SELECT * FROM FAVORITE_ARRIVAL"
                            + " WHERE STATION_ID = ?"
                            + " AND REGION = ?";
                    mCursor = dbPath.rawQuery(query, new String[]{
                            String.valueOf(station.getId()),
                            String.valueOf(stationRepository.getNetwork())});
                    if (mCursor.getCount() >= 1) {
                        // The duplicate message starts with the station's normalised name, unlike
                        // the path branch, which shows only the fixed text.
                        Toast.makeText(RouteMapTablet.this, stationRepository.getLineNameByCode(station.getId())
                                + resources.getString(R.string.favorite_already_on_list), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        dbPath.execSQL("INSERT INTO FAVORITE_ARRIVAL VALUES(null, ?, ?, '1')",
                                new Object[]{
                                        String.valueOf(station.getId()),
                                        String.valueOf(stationRepository.getNetwork())});
                        Toast.makeText(RouteMapTablet.this, R.string.favorite_added, Toast.LENGTH_SHORT)
                                .show();
                    }
                    dbPath.close();
                } else if (currentFunction == FunctionType.STATION_INFO) {
                    // Station-info favorites are keyed on station code plus exit index, so two
                    // exits of one station are stored as separate rows; the exit name appears only
                    // in the duplicate message.
                    final StationInfoFragment sif = (StationInfoFragment) fragment;
                    final String stationId = sif.getStationCode();
                    final int function = sif.getExitIndex();
                    final String functionName = sif.getExitName();
                    final SQLiteDatabase dbPath = infoFavoriteHelper.getWritableDatabase();
                    String query = "SELECT * FROM FAVORITE_INFO"
                            + " WHERE STATION_ID = ?"
                            + " AND FUNCTION = ? AND REGION = ?";
                    mCursor = dbPath.rawQuery(query, new String[]{
                            String.valueOf(stationId),
                            String.valueOf(function),
                            String.valueOf(stationRepository.getNetwork())});
                    if (mCursor.getCount() >= 1) {
                        Toast.makeText(RouteMapTablet.this, stationRepository.getLineNameByCode(stationId)
                                + " - " + functionName + resources.getString(R.string.favorite_already_on_list), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        dbPath.execSQL("INSERT INTO FAVORITE_INFO VALUES(null, ?, ?, ?, '1')",
                                new Object[]{
                                        String.valueOf(stationId),
                                        String.valueOf(function),
                                        String.valueOf(stationRepository.getNetwork())});
                        Toast.makeText(RouteMapTablet.this, R.string.favorite_added, Toast.LENGTH_SHORT)
                                .show();
                    }
                    dbPath.close();

                } else if (currentFunction == FunctionType.MAP_VIEW) {
                    // The value stored as STATION_ID comes from
                    // mapController.getFirstStationName(), not from a fragment.
                    String stationId = mapController.getFirstStationName();
                    SQLiteDatabase dbPath = null;
                    dbPath = mapFavoriteHelper.getWritableDatabase();

                    String query = "SELECT * FROM FAVORITE_MAP_VIEW"
                            + " WHERE STATION_ID = ?"
                            + " AND REGION = ?";

                    mCursor = dbPath.rawQuery(query, new String[]{
                            String.valueOf(stationId),
                            String.valueOf(stationRepository.getNetwork())});
                    if (mCursor.getCount() >= 1) {
                        Toast.makeText(RouteMapTablet.this, R.string.favorite_already_on_list, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        dbPath.execSQL("INSERT INTO FAVORITE_MAP_VIEW VALUES(null, ?, ?, '1')",
                                new Object[]{
                                        String.valueOf(stationId),
                                        String.valueOf(stationRepository.getNetwork())});
                        Toast.makeText(RouteMapTablet.this, R.string.favorite_added, Toast.LENGTH_SHORT)
                                .show();
                    }
                    dbPath.close();
                }
                if (mCursor != null) {
                    mCursor.close();
                }
                break;

            }
            // Calls clearState() on the controller and then removes the result fragment through
            // switchFragment.
            case R.id.menu_reset: {
                mapController.clearState();
                switchFragment(null, false);
                break;
            }
            case R.id.menu_help:
                final HelpDialog hd = new HelpDialog(this);
                hd.show();
                break;
            case R.id.menu_setting:
                final Intent settings = new Intent(this, PrefTabletActivity.class);
                startActivity(settings);
                break;
        }
        // Every item, handled or not, also goes to the superclass, whose return value becomes the
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up fragmentManager on demand because menu callbacks can run before onCreate reaches
     * that assignment. A fragment counts only if it is added under the "fragment" tag and is
     * visible.
     */
    private boolean isFragmentVisible() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        Fragment existFrag = fragmentManager.findFragmentByTag("fragment");
        if (existFrag != null && existFrag.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Picks the fragment from mapController.getStationSource() instead of currentFunction. For map
     * view, it opens a Google map at the station's latitude and longitude at zoom 15, with zoom
     * controls disabled and zOrderOnTop so its surface is drawn above the GL surface.
     */
    final void showFunctionFragment() {
        final FunctionType func = mapController.getStationSource();
        if (func == FunctionType.PATH_SEARCH) {
            final PathInfoFragment pathInfoFragment = new PathInfoFragment(this,
                    PathMode.SHORTEST_PATH);
            pathInfoFragment.setTrainListView(mapController);
            switchFragment(pathInfoFragment, true);
        } else if (func == FunctionType.ARRIVAL_INFO) {
            final ArrivalInfoFragment arrivalInfoFragment = new ArrivalInfoFragment(this, mapController.getFirstStation());
            switchFragment(arrivalInfoFragment, true);
        } else if (func == FunctionType.STATION_INFO) {
            final StationInfoFragment fragment = FragmentCatalog.getStationInfo(this, selectedStationId);
            fragment.setStationCode(mapController.getFirstStationName());
            fragment.setStationIndex(selectedStationId);
            switchFragment(fragment, true);
        } else if (func == FunctionType.MAP_VIEW) {
            Station station = mapController.getFirstStation();
            CameraPosition position = CameraPosition
                    .fromLatLngZoom(
                            new LatLng(station.getLat(), station.getLng()),
                            15);
            final Fragment newMap = SupportMapFragment
                    .newInstance(new GoogleMapOptions()
                            .camera(position)
                            .zOrderOnTop(true)
                            .zoomControlsEnabled(false));

            switchFragment(newMap, true);

        }
    }

    /**
     * Posts TabletCenterStationTask to routemap_main, where it runs on the UI thread 500 ms later,
     * after the fragment transaction has had time to apply.
     */
    private void showControllerDelayed() {
        final View view = findViewById(R.id.routemap_main);
        view.postDelayed(new TabletCenterStationTask(this), 500);
    }

    /**
     * With enable true, it adds the fragment to routemap_result under the "fragment" tag and
     * schedules the delayed task. With enable false, it removes whatever fragment is in that
     * container, returning early if there is none, so the touch listener is then left unchanged.
     * Does nothing when fragmentManager is null.
     */
    private void switchFragment(Fragment fragment, boolean enable) {
        if (fragmentManager != null) {
            if (enable) {
                // 交换画面
                final FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.replace(R.id.routemap_result, fragment, "fragment");
                trans.commit();

                showControllerDelayed();
            } else {
                final Fragment fram = fragmentManager
                        .findFragmentById(R.id.routemap_result);
                if (fram == null)
                    return;
                final FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.remove(fram);
                trans.commit();
            }
            // A new TabletTouchConsumer carrying the enable flag replaces the container's touch
            // listener after each switch.
            resultContainer.setOnTouchListener(new TabletTouchConsumer(this, enable));
        }
    }

    /**
     * Turns each index of the result into a Station through getStation and passes them to
     * addStation() in path order, calling clearAll() before and initStations2() after. An empty
     * path still calls clearAll() and initStations2().
     */
    void showRoute(PathResult result) {
        final ArrayList<Integer> path = result.getIndices();
        mapController.clearAll();
        for (int i = 0; i < path.size(); i++) {
            Station station = stationRepository.getStation(path.get(i));
            mapController.addStation(station);
        }
        mapController.initStations2();
    }

    /**
     * An unknown key shows the re-enter-station dialog. A station whose isHidden() returns true is
     * passed to the controller; any other station shows the does-not-open dialog.
     */
    void showStation(String stationId) {
        Station station = stationRepository.getStationByCode(stationId);
        if (station == null) {
            final AlertDialogHelper adh = new AlertDialogHelper(this, R.string.title_error, R.string.message_input_station_again);
            adh.show();
        } else {
            if (station.isHidden()) {
                mapController.clearAll();
                mapController.addStation(station);
            } else {
                final AlertDialogHelper adh = new AlertDialogHelper(this, R.string.title_error, R.string.message_station_does_not_open);
                adh.show();
            }
        }
    }

    // 画面搜寻时隐藏键盘
    private void showStationAndHideKeyboard(String stationId) {
        Station station = stationRepository.getStationByCode(stationId);
        if (station == null) {
            final AlertDialogHelper adh = new AlertDialogHelper(this, R.string.title_error, R.string.message_input_station_again);
            adh.show();
        } else {
            // Uses the same isHidden() test as showStation, and it returns before the keyboard is
            // hidden, so on the error path the keyboard stays up.
            if (station.isHidden() == false) {
                final AlertDialogHelper adh = new AlertDialogHelper(this, R.string.title_error, R.string.message_station_does_not_open);
                adh.show();
                return;
            }

            // 隐藏键盘
            InputMethodManager inputMgr = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.getCurrentFocus() != null) {
                inputMgr.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

            mapController.clearAll();
            mapController.addStation(station);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (key.equals("preference_app_func")) {
            final ImageView v = new ImageView(this);
            v.setTag(Integer.valueOf(sharedPreferences.getString("preference_app_func", "0")));
            this.onClick(v);

        } else if (key.equals("preference_app_direct_finish")) {
            // The new value applies to the next back-key press; nothing is finished now.
            directFinish = sharedPreferences.getBoolean(
                    "preference_app_direct_finish", false);
        } else if (key.equals("preference_app_orientation")) {
            // The default is true; true requests portrait and false requests UNSPECIFIED. onCreate
            // writes false and then requests landscape explicitly.
            requestedOrientation = sharedPreferences.getBoolean("preference_app_orientation", true) ?
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            setRequestedOrientation(requestedOrientation);

        } else if (key.equals("preference_func_path_search_mode")) {

        } else if (key.equals("preference_routemap_scroll")) {
            // The controller is null if onCreate returned early, and the listener stays registered
            // in that case too.
            if (mapController != null) {
                mapController.setKeepMode(sharedPreferences.getBoolean("preference_routemap_scroll", true));
            }

        } else if (key.equals("preference_func_path_search_mode")) {

        } else if (key.equals("preference_app_lang")) {
            // The flag is reset to false when the preference goes back to the held value, so only
            // a net change causes the exit in onKeyDown. The held value may be the device language
            // set in onResume.
            if (!language.equals(sharedPreferences.getString(
                    "preference_app_lang", "default"))) {
                languageChanged = true;
            } else {
                languageChanged = false;
            }
        }
    }

    /**
     * The list item's text goes through getFirstStationCode to get the key for getStationByCode.
     * The controller then gets clearAll(), addStation(station) and moveTo with the station's
     * position, in that order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String stationId = stationRepository.getFirstStationCode(parent
                .getAdapter().getItem(position).toString());
        Station station = stationRepository.getStationByCode(stationId);

        mapController.clearAll();
        mapController.addStation(station);
        mapController.moveTo(station.getPosition());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The two function branches run the same steps. If mapController.isDimmed() is true, it
        // calls clearState(), removes the result fragment and consumes the key. Otherwise it either
        // asks through the exit dialog, or resets the route service, finishes with the long fade and
        // exits the process if the language changed. In that last case the event also goes on to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFunction == FunctionType.PATH_SEARCH) {
                if (mapController.isDimmed()) {
                    mapController.clearState();
                    switchFragment(null, false);
                    return true;
                }
                if (!directFinish) {
                    // 显示APP终了相关对话框
                    showExitDialog();
                    return true;
                } else {
                    AppRestarter.resetRouteService();
                    finish();
                    overridePendingTransition(R.anim.longfadein,
                            R.anim.longfadeout);
                    if (languageChanged == true) {
                        System.exit(0);
                    }
                }
            } else {
                if (mapController.isDimmed()) {
                    mapController.clearState();
                    switchFragment(null, false);
                    return true;
                }
                if (!directFinish) {
                    // 显示APP终了相关对话框
                    showExitDialog();
                    return true;
                } else {
                    AppRestarter.resetRouteService();
                    finish();
                    overridePendingTransition(R.anim.longfadein,
                            R.anim.longfadeout);
                    if (languageChanged == true) {
                        System.exit(0);
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            showControllerDelayed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The platform builder is used above API 20 and ThemedDialogBuilder otherwise. Terminate runs
     * RouteMapTabletExitListener, cancel runs TabletDialogDismissClick, and touching outside also
     * cancels.
     */
    private void showExitDialog() {
        AlertDialog.Builder dialogBuilder = null;

        if (VersionUtil.isAboveApi20())
            dialogBuilder = new AlertDialog.Builder(this);
        else
            dialogBuilder = new ThemedDialogBuilder(this);

        dialogBuilder.setTitle(R.string.common_terminate);
        dialogBuilder.setMessage(R.string.message_terminate_confirm);

        final AlertDialog confirmDialog = dialogBuilder.create();
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.common_terminate),
                new RouteMapTabletExitListener(this));
        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.common_cancel),
                new TabletDialogDismissClick(this));
        confirmDialog.show();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // do nothing
    }

    /**
     * The tab position is mapped back to a function through the resolver order fixed in onCreate.
     * The controller is null during the first addTab, which selects the tab before mapController
     * is built.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        currentFunction = FunctionResolver.getFunction(tab.getPosition());
        if (mapController != null) {
            mapController.setStationSource(currentFunction);
            mapController.setDimmed(false);
            mapController.clearAll();
            mapController.invalidate();
        }
    }

    /**
     * Removes any fragment in routemap_result, not only a path fragment, and then replaces the
     * container's touch listener with TabletNoOpTouchListener. If there is no fragment, the
     * listener is left as it was.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Fragment pathInfoFragment = fragmentManager.findFragmentById(R.id.routemap_result);
        if (pathInfoFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(pathInfoFragment);
            transaction.commit();
            resultContainer.setOnTouchListener(new TabletNoOpTouchListener(this));
        }
    }
}
