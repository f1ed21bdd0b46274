/*
 * Robolectric tests of the app's start-up and the phone route map activity. Each test fills the
 * database through AppFixture and starts RouteMap, keeping its controller and activity in the two
 * fields. It then fakes touches on the private GL view, presses buttons, menu items, tabs and the
 * back key, and advances the main looper. It checks the map Viewport's position and scale, drawn
 * pixels, started intents, dialogs and saved preferences. open() or startApp() must run before any
 * helper, since every helper reads the map field. frame() both runs queued tasks and draws the
 * window, so animated moves finish before their results are read.
 */
package com.mellevex.smrt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.gallery3d.ui.Viewport;
import com.mellevex.data.ServiceLocator;
import com.mellevex.data.TimetableFixture;
import com.mellevex.model.Station;
import com.mellevex.smrt.AppFixture;
import com.mellevex.smrt.R;
import com.mellevex.smrt.activity.AboutUsActivity;
import com.mellevex.smrt.activity.ArrivalInfoActivity;
import com.mellevex.smrt.activity.MapViewActivity;
import com.mellevex.smrt.activity.PathInfoActivity;
import com.mellevex.smrt.activity.StationInfoActivity;
import com.mellevex.smrt.preference.PrefActivity;
import com.mellevex.smrt.resource.FunctionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The app's start and the phone route map: the map, its gestures and buttons, station taps per
 * function tab, the search field, tabs, drawer, options menu, back and the saved map position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.mellevex.a.timetable",
        shadows = {TimetableFixture.FixedClock.class, RouteMapTest.RealViewAnimator.class})
public class RouteMapTest {

    /** Runs the framework's ViewAnimator: Robolectric's shadow of it breaks TextSwitcher.setText. */
    @Implements(ViewAnimator.class)
    public static class RealViewAnimator extends ShadowViewGroup {
    }

    // Set by startApp(); the last test's second start replaces it. Stopping or rotating the
    // activity goes through it.
    private ActivityController<RouteMap> controller;
    private RouteMap map;

    @Test
    public void startReachesRouteMapWithNetworkLoaded() throws Exception {
        // The database must be in place before the splash runs; the splash returns the Intent it
        // would start next, not a running activity.
        AppFixture.installDatabase();
        Intent next = AppFixture.startSplash();
        assertEquals(RouteMap.class.getName(), next.getComponent().getClassName());
        assertEquals("Somerset", ServiceLocator.getRouteMap().getStationByCode("NS23").getName());
        assertTrue(ServiceLocator.getArrivalRepository().isAvailable());
        // No purchase recorded: the purchase check keeps ads on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).getBoolean("ad_display", false));

        // setup() runs create, start, resume and visible, with the splash's Intent, so the
        // activity sees what the splash handed on.
        map = Robolectric.buildActivity(RouteMap.class, next).setup().get();
        AppFixture.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, map.getRequestedOrientation());
        assertEquals(FunctionType.PATH_SEARCH, map.function);
        assertEquals("Route Search", ((TextView) tab(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(1, ((ViewGroup) map.findViewById(R.id.ad)).getChildCount());
        // The map image is drawn with the default station (City Hall) in the middle.
        Viewport vp = map.mapView.getViewport();
        assertEquals(236, vp.getX());
        assertEquals(755, vp.getY());
        Bitmap image = BitmapFactory.decodeStream(map.getAssets().open("train_system_map_2016.jpg"));
        // Reads the asset image directly and compares its pixel 40 px right and below the viewport
        // centre with what the view drew at that image point; the colours must match within the
        // tolerance of assertColor.
        assertColor(image.getPixel(vp.getX() + 40, vp.getY() + 40), pixelAt(vp.getX() + 40, vp.getY() + 40));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void startOnExtraLargeScreenOpensTabletMap() throws Exception {
        AppFixture.installDatabase();
        assertEquals(RouteMapTablet.class.getName(),
                AppFixture.startSplash().getComponent().getClassName());
    }

    @Test
    public void gesturesAndButtonsMoveAndScaleMap() throws Exception {
        open();
        Viewport vp = map.mapView.getViewport();
        ViewGroup buttons = (ViewGroup) map.findViewById(R.id.controller);
        buttons.getChildAt(2).performClick();   // zoom in
        frame();
        // Zoom buttons animate, so frame() runs before each scale is read.
        assertEquals(1.5f, vp.getScale(), 0.001f);
        buttons.getChildAt(3).performClick();   // zoom out
        frame();
        assertEquals(1.0f, vp.getScale(), 0.001f);
        buttons.getChildAt(2).performClick();
        frame();

        // Pan (finger moves left and down by 60 px) and the current-station button.
        tap("NS24");
        int x = vp.getX();
        int y = vp.getY();
        drag(200, 200, 140, 260, false);
        // At scale 1.5 a 60 px finger move shifts the viewport by 60 / 1.5 = 40 image px, opposite
        // to the finger: left moves x up, down moves y down.
        assertEquals(x + 40, vp.getX());
        assertEquals(y - 40, vp.getY());
        buttons.getChildAt(0).performClick();   // current station
        frame();
        // The expected point does not depend on the drag above, so the button sets the viewport to
        // a fixed place rather than moving it by an offset.
        assertEquals(184, vp.getX());
        assertEquals(708, vp.getY());

        // Double tap on empty map zooms out from 1.5 to 1.
        touch(100, 400);
        touch(100, 400);
        frame();
        assertEquals(1.0f, vp.getScale(), 0.001f);

        // A fast swipe flings the map further than the finger moved.
        x = vp.getX();
        // The scale is back to 1, so the 60 px move alone would give x + 60; only a fling makes it
        // larger.
        drag(200, 300, 140, 300, true);
        frame();
        assertTrue(vp.getX() > x + 60);

        // Pinch out zooms in.
        pinch();
        frame();
        assertTrue(vp.getScale() > 1.3f);

        // Long press, then drag down: zooms out by 10^(-distance / height).
        float scale = vp.getScale();
        // Example: with a view height of 600, a 120 px drag multiplies the scale by 10^-0.2, about
        // 0.63.
        longPressDrag(160, 200, 120);
        frame();
        assertEquals(scale * (float) Math.pow(10, -120.0 / map.mapView.getHeight()), vp.getScale(), 0.01f);
    }

    @Test
    public void currentStationButtonWithoutSelectionAsksForStation() throws Exception {
        open();
        ((ViewGroup) map.findViewById(R.id.controller)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Find a station", shadowOf(dialog).getTitle().toString());
        ((TextView) dialog.findViewById(R.id.preference_init_station)).setText("Bugis");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(267, map.mapView.getViewport().getX());
        assertEquals(694, map.mapView.getViewport().getY());
    }

    @Test
    public void stationTapSelectsItForTheFunctionTab() throws Exception {
        open();
        // Path search: the first tap picks the start, the second the destination and opens the path.
        tap("NS23");
        assertEquals("Somerset", map.startStation.getText().toString());
        assertEquals("Somerset Station selected\nTap here to choose a transit station", helpText());
        Bitmap indicator = BitmapFactory.decodeResource(map.getResources(), R.drawable.indicator);
        Station somerset = ServiceLocator.getRouteMap().getStationByCode("NS23");
        // The indicator drawable is drawn centred on the station, so its centre pixel must show at
        // the station's image point.
        assertColor(indicator.getPixel(indicator.getWidth() / 2, indicator.getHeight() / 2),
                pixelAt(somerset.getRow(), somerset.getCol()));
        tap("NS27");
        assertEquals("Marina Bay", map.endStation.getText().toString());
        assertTrue(helpText().startsWith("Somerset \u2192 Marina Bay\nTime: "));
        // nextStarted() takes the started Intents in order, so each test reads them in the order
        // the taps caused them.
        assertEquals(PathInfoActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Arrival info: one tap opens the arrivals of that station.
        selectTab(1);
        tap("EW10");
        Intent arrivals = nextStarted();
        assertEquals(ArrivalInfoActivity.class.getName(), arrivals.getComponent().getClassName());
        assertEquals("EW10", arrivals.getStringExtra("Target"));
        // The arrival tab keeps the tapped station in the map view after opening its arrivals.
        assertEquals("EW10", map.mapView.getFirstStationName());

        // Station info: the tap selects the station and asks which information to open.
        selectTab(2);
        tap("EW11");
        assertEquals("Lavender Station selected", helpText());
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Choose information", dialog.getTitle().toString());
        // Item 1 of the dialog is passed on as the Function extra checked below.
        dialog.clickOnItem(1);
        AppFixture.idle();
        Intent info = nextStarted();
        assertEquals(StationInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("EW11", info.getStringExtra("Target"));
        assertEquals(1, info.getIntExtra("Function", -1));

        // Map view: one tap opens the street map of that station.
        selectTab(3);
        tap("EW12");
        Intent street = nextStarted();
        assertEquals(MapViewActivity.class.getName(), street.getComponent().getClassName());
        assertEquals("EW12", street.getStringExtra("Target"));
    }

    @Test
    public void routeEndingAtTwoPointsOfOneStationGetsMarkers() throws Exception {
        open();
        // Clears the selection first so only the three added stations are on the map.
        map.mapView.clearAll();
        String[] names = {"Tanah Merah", "Expo", "Expo"};
        for (int i = 0; i < names.length; i++) {
            Station s = new Station();
            s.setName(names[i]);
            s.setId("X" + i);
            // Made-up points 4 px apart; the two Expo entries are one station name at two points.
            s.setRow(1100 + i * 4);
            s.setCol(420 + i * 4);
            map.mapView.addStation(s);
        }
        map.mapView.initStations2();
        frame();
        // Both Expo points stay on the map after initStations2, so the count is 3, not 2.
        assertEquals(3, map.mapView.getStations().size());
    }

    @Test
    public void tapOnEmptyMapClearsSelection() throws Exception {
        open();
        tap("NS23");
        assertTrue(map.helpPanel.isOpen());
        // A point with no station: the tap clears the start field, the stations and the help
        // panel.
        touch(300, 450);
        assertEquals("", map.startStation.getText().toString());
        assertTrue(map.mapView.getStations().isEmpty());
        assertFalse(map.helpPanel.isOpen());
    }

    @Test
    public void transferStationAsksForItsLine() throws Exception {
        open();
        selectTab(1);
        tap("NS25");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Choose a line", dialog.getTitle().toString());
        assertEquals(2, dialog.getItems().length);
        // The item order is not fixed, so the East West index is looked up rather than assumed.
        int eastWest = dialog.getItems()[0].toString().equals("East West Line") ? 0 : 1;
        assertEquals("East West Line", dialog.getItems()[eastWest].toString());
        dialog.clickOnItem(eastWest);
        AppFixture.idle();
        // Picking the East West line of NS25 opens arrivals for its other code, EW13.
        assertEquals("EW13", nextStarted().getStringExtra("Target"));
    }

    @Test
    public void searchFieldMovesMapToChosenStationAndSelectsIt() throws Exception {
        open();
        shadowOf(map).clickMenuItem(R.id.menu_search);
        assertTrue(map.searchPanel.isOpen());
        AutoCompleteTextView field = map.startStation;
        field.requestFocus();
        field.setText("Pasir");
        // AutoCompleteTextView filters off the main thread, so this polls up to 100 times, 20 ms
        // each (about 2 s), idling the looper until the popup shows.
        for (int i = 0; i < 100 && !field.isPopupShowing(); i++) {
            Thread.sleep(20);
            AppFixture.idle();
        }
        frame();
        assertEquals("Pasir Ris", field.getAdapter().getItem(0).toString());
        // AutoCompleteTextView has no public call to click a suggestion, so its private popup
        // field is read.
        ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
        popup.performItemClick(0);
        frame();
        Station station = ServiceLocator.getRouteMap().getStationByCode("EW1");
        assertEquals("EW1", map.mapView.getFirstStationName());
        // The chosen station is centred horizontally; vertically the test only requires it to be
        // inside the view.
        assertEquals(station.getRow(), map.mapView.getViewport().getX());
        float y = screen(station.getRow(), station.getCol())[1];
        assertTrue(y >= 0 && y < glView().getHeight());
    }

    @Test
    public void tabsDrawerAndMenuAct() throws Exception {
        open();
        selectTab(2);
        frame();
        assertEquals(FunctionType.STATION_INFO, map.function);
        assertEquals(2, underlinedTab());
        assertEquals(View.VISIBLE, map.findViewById(R.id.target_search_layout).getVisibility());
        // The default function setting moves the tabs too.
        PreferenceManager.getDefaultSharedPreferences(map).edit().putString("preference_app_func", "1").commit();
        AppFixture.idle();
        frame();
        assertEquals(FunctionType.ARRIVAL_INFO, map.function);
        assertEquals(1, underlinedTab());

        shadowOf(map).clickMenuItem(android.R.id.home);
        frame();
        assertTrue(map.drawerLayout.isDrawerOpen(Gravity.START));
        ((android.widget.ListView) map.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        assertEquals(AboutUsActivity.class.getName(), nextStarted().getComponent().getClassName());
        frame();
        assertFalse(map.drawerLayout.isDrawerOpen(Gravity.START));

        shadowOf(map).clickMenuItem(R.id.menu_setting);
        assertEquals(PrefActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Selects a station so that Reset has something to clear.
        tap("EW10");
        shadowOf(map).clickMenuItem(R.id.menu_reset);
        assertTrue(map.mapView.getStations().isEmpty());
    }

    @Test
    public void backClosesDrawerAndPanelsBeforeAskingToLeave() throws Exception {
        open();
        shadowOf(map).clickMenuItem(android.R.id.home);
        frame();
        // Back first closes the open drawer, then the search panel, then the dimmed path view;
        // only when none is open does it show the exit question.
        back();
        frame();
        assertFalse(map.drawerLayout.isDrawerOpen(Gravity.START));
        shadowOf(map).clickMenuItem(R.id.menu_search);
        back();
        assertFalse(map.searchPanel.isOpen());
        tap("NS23");
        tap("NS27");
        assertTrue(map.mapView.isDimmed());
        back();
        assertFalse(map.mapView.isDimmed());
        // The back that undims the map must not also show the exit question.
        assertEquals(null, exitDialog());
        back();
        exitDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFixture.idle();
        assertEquals(null, exitDialog());
        // Cancelling the exit question leaves the activity running.
        assertFalse(map.isFinishing());
        back();
        exitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        assertTrue(map.isFinishing());
    }

    @Test
    public void lastMapPositionIsRestored() throws Exception {
        open();
        // The slow drag keeps scale 1, so the saved scale is 1.000000.
        drag(200, 200, 140, 260, false);
        frame();
        Viewport vp = map.mapView.getViewport();
        int x = vp.getX();
        int y = vp.getY();
        // Settings shown once and left record no language change, so Exit lets onDestroy save.
        Robolectric.buildActivity(PrefActivity.class).setup().pause().stop().destroy();
        assertFalse(map.languageChanged);
        back();
        exitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        controller.pause().stop().destroy();
        // Saved as scale:x:y, with the scale to six decimals; for example a viewport at (276, 715)
        // gives "1.000000:276:715".
        assertEquals("1.000000:" + x + ":" + y, PreferenceManager.getDefaultSharedPreferences(map)
                .getString("preference_app_location_last", null));
        // Restarts without reinstalling the database; the new activity must read the saved
        // position.
        startApp();
        vp = map.mapView.getViewport();
        assertEquals(x, vp.getX());
        assertEquals(y, vp.getY());
    }

    @Test
    public void turningThePhoneKeepsSelectionAndPosition() throws Exception {
        // Written before open() so the activity reads it when created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_app_orientation", false).commit();
        open();
        tap("NS24");
        Viewport vp = map.mapView.getViewport();
        int x = vp.getX();
        int y = vp.getY();
        // "+land" adds landscape to the current qualifiers before the configuration change.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        AppFixture.idle();
        // Robolectric recreates an activity on configurationChange unless it handles the change
        // itself, so the same instance shows it was not recreated.
        assertTrue(controller.get() == map);
        assertEquals("NS24", map.mapView.getFirstStationName());
        assertEquals(x, map.mapView.getViewport().getX());
        assertEquals(y, map.mapView.getViewport().getY());
    }

    // --- helpers ---

    private void open() throws Exception {
        // Sets the FixedClock shadow before the database and app load, so time-dependent text and
        // arrivals repeat from run to run.
        TimetableFixture.setClock(10, 0);
        AppFixture.installDatabase();
        startApp();
    }

    private void startApp() throws Exception {
        // Window focus is given as on a real screen, before any touch is sent.
        controller = AppFixture.start(RouteMap.class).windowFocusChanged(true);
        map = controller.get();
    }

    private View glView() {
        // Reads the activity's private view field; every touch and pixel check goes through this
        // view.
        return ReflectionHelpers.getField(map, "glView");
    }

    /** Lets 1.5 s pass in frames, as the screen would draw them. */
    private void frame() {
        // The whole window is drawn into a bitmap sized to the GL view, so each pass runs the draw
        // code as the screen would.
        Bitmap bitmap = Bitmap.createBitmap(glView().getWidth(), glView().getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            // Runs every task due within the next 150 ms, so animations advance step by step
            // between draws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            map.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    /** Screen position (in the map view) of an image point. */
    private float[] screen(int x, int y) {
        Viewport vp = map.mapView.getViewport();
        // Image to screen: subtract the viewport centre, scale, add half the view size. Example: a
        // point equal to the viewport centre lands at the view's middle at any scale.
        return new float[] {(x - vp.getX()) * vp.getScale() + glView().getWidth() / 2f,
                (y - vp.getY()) * vp.getScale() + glView().getHeight() / 2f};
    }

    /** Colour drawn at the screen position of an image point. */
    private int pixelAt(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(glView().getWidth(), glView().getHeight(), Bitmap.Config.ARGB_8888);
        glView().draw(new Canvas(bitmap));
        float[] p = screen(x, y);
        // Rounds to the nearest pixel; a point outside the view makes getPixel throw.
        return bitmap.getPixel(Math.round(p[0]), Math.round(p[1]));
    }

    private static void assertColor(int expected, int actual) {
        // Only red, green and blue are compared, each within 12; alpha is ignored.
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(message, Color.red(expected), Color.red(actual), 12);
        assertEquals(message, Color.green(expected), Color.green(actual), 12);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 12);
    }

    private void tap(String code) {
        Station s = ServiceLocator.getRouteMap().getStationByCode(code);
        // The station's row is passed as the image x and its col as y, as screen() expects.
        float[] p = screen(s.getRow(), s.getCol());
        touch(p[0], p[1]);
        // Past the double-tap timeout, so the next tap counts on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(t, t, MotionEvent.ACTION_DOWN, x, y);
        // Down and up 50 ms apart at one point, a plain tap; the 100 ms idle lets the tap be
        // handled.
        send(t, t + 50, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Drags in ten steps; a slow drag rests before lifting, a fast one lifts at once. */
    private void drag(float x0, float y0, float x1, float y1, boolean fast) {
        long t = SystemClock.uptimeMillis();
        send(t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Each step moves a tenth of the way 10 ms apart; a 60 px drag moves 6 px per step.
            send(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        if (!fast) {
            // A slow drag holds still for about 500 ms so the release speed is near zero and no
            // fling follows.
            send(t, t + 500, MotionEvent.ACTION_MOVE, x1, y1);
            send(t, t + 590, MotionEvent.ACTION_MOVE, x1, y1);
        }
        // A fast drag lifts 5 ms after the last move, leaving the 600 px/s speed for a fling.
        send(t, t + (fast ? 105 : 600), MotionEvent.ACTION_UP, x1, y1);
        // Leaves 700 ms for a fling or animation to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private void longPressDrag(float x, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        send(t, t, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 1 s passes the long-press timeout; the clock is read again because idling
        // moved it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long m = SystemClock.uptimeMillis();
        send(t, m, MotionEvent.ACTION_MOVE, x, y + dy / 2);
        send(t, m + 10, MotionEvent.ACTION_MOVE, x, y + dy);
        send(t, m + 20, MotionEvent.ACTION_UP, x, y + dy);
    }

    /** Two fingers spread from 180 px apart to 300 px apart around the view centre. */
    private void pinch() {
        long t = SystemClock.uptimeMillis();
        float cx = glView().getWidth() / 2f;
        float cy = glView().getHeight() / 2f;
        send(t, t, MotionEvent.ACTION_DOWN, cx - 90, cy);
        // The pointer index (1) goes in the action's high bits, marking the second finger as the
        // one going down.
        sendTwo(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 90);
        for (int i = 1; i <= 6; i++) {
            sendTwo(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, cx, cy, 90 + i * 10);
        }
        // Lifts the second finger at 300 px apart, then the first alone.
        sendTwo(t, t + 90, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 150);
        send(t, t + 100, MotionEvent.ACTION_UP, cx - 150, cy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void send(long down, long time, int action, float x, float y) {
        // Metadata state 0; recycle() returns the event to MotionEvent's pool after dispatch.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        glView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void sendTwo(long down, long time, int action, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? cx - half : cx + half;
            coords[i].y = cy;
        }
        // Two pointers with ids 0 and 1 on one horizontal line; the other arguments are zero, or
        // precision 1.
        MotionEvent event = MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        glView().dispatchTouchEvent(event);
        event.recycle();
    }

    private void back() {
        // Sends down then up, as a real key press, then idles so dialogs and handlers run.
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppFixture.idle();
    }

    /** The exit question when it is on screen, else null. */
    private static AlertDialog exitDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns only a showing dialog with exactly this message, so other dialogs left as the
        // latest one do not count.
        return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                && shadowOf(dialog).getMessage().toString().equals("Do you want to exit SMRT Express?")
                ? dialog : null;
    }

    private View tab(int index) {
        // The tab views sit in the first child of the sliding tabs layout.
        return ((ViewGroup) ((ViewGroup) map.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(index);
    }

    /** The tab with the white line under it, or -1. */
    private int underlinedTab() {
        View strip = map.findViewById(R.id.sliding_tabs);
        Bitmap bitmap = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(bitmap));
        for (int i = 0; i < 4; i++) {
            // Checks the strip's bottom row at each of the four tabs' horizontal centres for pure
            // white; the first match wins.
            if (bitmap.getPixel((tab(i).getLeft() + tab(i).getRight()) / 2, strip.getHeight() - 1) == Color.WHITE) {
                return i;
            }
        }
        return -1;
    }

    private void selectTab(int index) {
        tab(index).performClick();
        AppFixture.idle();
    }

    private String helpText() {
        // The help text lives in a switcher, so the visible child is read.
        return ((TextView) map.helpText.getCurrentView()).getText().toString();
    }

    private Intent nextStarted() {
        // Removes and returns the oldest started Intent not yet read, or null if none.
        return shadowOf(map).getNextStartedActivity();
    }
}
