/*
 * Tests RouteMapTablet on an extra-large landscape configuration, where a station tap fills the
 * result pane instead of opening a new screen. Before each test the clock is set, the timetable
 * database installed and the activity started, in that order, so the activity sees both. Tests
 * switch the action-bar tab, tap stations on the GL map view at a point worked out from the map
 * controller's viewport, and inspect the fragment held in R.id.routemap_result. Waits combine
 * SystemClock.sleep with AppFixture.idle so that work done off the main thread can post back
 * before the checks. collect flattens a view tree into " | "-separated text, which the route,
 * timetable, layout and settings checks match against.
 */
package com.mellevex.smrt.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.gallery3d.ui.GLRootView;
import com.android.gallery3d.ui.Viewport;
import com.google.android.gms.maps.SupportMapFragment;
import com.mellevex.data.ServiceLocator;
import com.mellevex.data.TimetableFixture;
import com.mellevex.model.Station;
import com.mellevex.smrt.AppFixture;
import com.mellevex.smrt.R;
import com.mellevex.smrt.fragment.tablet.ArrivalInfoFragment;
import com.mellevex.smrt.fragment.tablet.PathInfoFragment;
import com.mellevex.smrt.fragment.tablet.StationLayoutFragment;
import com.mellevex.smrt.fragment.tablet.TimetableFragment;
import com.mellevex.smrt.preference.PrefTabletActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tablet layout on an extra-large landscape screen: Splash opens RouteMapTablet, and station
 * taps on its map fill the result pane. The clock stands at Monday 09:00.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land", instrumentedPackages = "com.mellevex.a.timetable",
        shadows = TimetableFixture.FixedClock.class)
public class RouteMapTabletTest {

    private RouteMapTablet tablet;
    /**
     * Kept so a test can edit the installed database before tapping.
     */
    private java.io.File database;

    @Before
    public void start() throws Exception {
        TimetableFixture.setClock(9, 0);
        database = AppFixture.installDatabase();
        tablet = AppFixture.start(RouteMapTablet.class).get();
    }

    @Test
    public void splashOpensTabletWithTabsMapAndButtons() {
        ActionBar bar = tablet.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        String[] titles = {"Route Search", "Arrivals", "Station Info", "Street Map"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], bar.getTabAt(i).getText().toString());
        }
        assertTrue(glView() instanceof GLRootView);
        // The controller spans the same width as the GL view it drives.
        assertEquals(glView().getWidth(), tablet.mapController.getWidth());

        // current station, spacer, zoom in, zoom out
        ViewGroup controller = (ViewGroup) tablet.findViewById(R.id.controller);
        assertEquals(4, controller.getChildCount());
        // The scale is captured before the click, so the check measures a single zoom step of 1.5.
        float scale = tablet.mapController.getViewport().getScale();
        // Child 2 is the zoom-in button; the zoom animates, so frames has to run before the new
        // scale is read.
        controller.getChildAt(2).performClick();
        frames();
        assertEquals(scale * 1.5f, tablet.mapController.getViewport().getScale(), 0.01f);

        // with no station chosen the current-station button asks for one
        controller.getChildAt(0).performClick();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Find a station", shadowOf(search).getTitle().toString());
    }

    @Test
    public void pathSearchFillsResultPaneWithRoute() {
        tap("NS23");
        // Two taps set the start and then the end station, and the second runs the route search.
        tap("EW8");
        assertTrue(result() instanceof PathInfoFragment);
        assertEquals("Somerset", text(R.id.startStation));
        assertEquals("Paya Lebar", text(R.id.endStation));
        // Departing City Hall at 09:12 and arriving at 09:22, the route takes 22 minutes in total.
        assertEquals(" 22 min", text(R.id.path_info_total_time));
        String route = listText();
        assertTrue(route, route.contains("City Hall(East West Line) | Doors open on the right | Depart | 09:12"));
        assertTrue(route, route.contains("Arrive | 09:22"));

        // train pick on the second section: the next train after the current one
        ExpandableListView list = (ExpandableListView) tablet.findViewById(R.id.path_info_main_list);
        // Item 2 is the route's second section; clicking it opens a chooser of trains for that
        // section.
        list.performItemClick(list.getChildAt(2), 2, 0);
        AlertDialog trains = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Next: 09:22:00 (32311)", shadowOf(trains).getItems()[2].toString());
        // Taking the next train, at 09:22, moves the arrival from 09:22 to 09:32.
        shadowOf(trains).clickOnItem(2);
        AppFixture.idle();
        assertTrue(listText(), listText().contains("Arrive | 09:32"));

        // day change: Sunday/holiday trains run every 12 minutes
        ((Spinner) tablet.findViewById(R.id.path_info_day_type)).setSelection(2);
        AppFixture.idle();
        assertEquals(" 24 min", text(R.id.path_info_total_time));
        assertTrue(listText(), listText().contains("Arrive | 09:24"));
    }

    @Test
    public void stationTapInStationInfoModeShowsTimetablePage() {
        selectTab(2);
        // In station-info mode a tap offers the station's pages rather than showing one.
        tap("EW7");
        AlertDialog functions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Weekday, Saturday, Sunday / Holiday, First & Last Train, Exits]",
                java.util.Arrays.toString(shadowOf(functions).getItems()));
        // Item 0, Weekday, opens the weekday timetable in the result pane.
        shadowOf(functions).clickOnItem(0);
        AppFixture.idle();

        assertTrue(result() instanceof TimetableFragment);
        assertEquals("Eunos", text(R.id.present_station_in_timetable));
        // the heading over each minute column names the trains' destination in it
        ViewGroup headings = (ViewGroup) tablet.findViewById(R.id.lower_end_station).getParent();
        assertEquals("to Pasir Ris", ((TextView) headings.getChildAt(0)).getText().toString());
        ViewGroup firstHour = (ViewGroup) ((ViewGroup) tablet.findViewById(R.id.timetable_content)).getChildAt(0);
        // Each hour row holds the minutes with their destination in its first child; this row's
        // second child reads "5".
        assertEquals("44(Pasir Ris) 54(Pasir Ris)", ((TextView) firstHour.getChildAt(0)).getText().toString());
        assertEquals("5", ((TextView) firstHour.getChildAt(1)).getText().toString());
    }

    @Test
    public void arrivalAndMapViewShowInResultPane() {
        selectTab(1);
        tap("EW7");
        assertTrue(result() instanceof ArrivalInfoFragment);
        assertEquals("Eunos", text(R.id.present_station));
        assertEquals("for Pasir Ris\nFirst train: 05:44\nLast train: 24:14", text(R.id.lower_direction_info));

        // Changing tab clears the result pane, so the next tap is needed to show the map.
        selectTab(3);
        assertNull(result());
        tap("EW7");
        Station eunos = ServiceLocator.getRouteMap().getStationByCode("EW7");
        SupportMapFragment map = (SupportMapFragment) result();
        // The street map's camera is centred on the tapped station's latitude.
        assertEquals(eunos.getLat(), map.getMap().getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void arrivalPaneWithRealtimeOnAsksTheLiveService() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(tablet).edit()
                .putBoolean("preference_func_time_search_mode", true).commit();
        // The service's clock matches the test's 09:00 so its arrivals fit the timetable; the
        // finally block stops it even when an assertion fails.
        Process service = AppFixture.startRealtimeService("--clock", "2016-12-05T09:00");
        try {
            selectTab(1);
            tap("EW7");
            // Polls up to 100 times, 100 ms apart, so about 10 seconds, until the "..."
            // placeholder is replaced by the live answer.
            for (int i = 0; i < 100 && text(R.id.lower_time_detail_1).startsWith("..."); i++) {
                Thread.sleep(100);
                AppFixture.idle();
            }
            // the live service names the train's last station itself, the timetable says "for ..."
            assertTrue(text(R.id.lower_time_detail_1), text(R.id.lower_time_detail_1).startsWith("Pasir Ris\nTrain No."));
        } finally {
            service.destroy();
            service.waitFor();
        }
    }

    @Test
    public void firstLastTrainAndLayoutPagesShowTheirStation() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // The first train time is stored as '12.30pm', and the page is expected to show it as
        // 12:30.
        db.execSQL("UPDATE EW_TIME SET WEEKDAY_FIRST = '12.30pm' WHERE STATION_ID = 'EW7'");
        // The layout text holds [S:EW7] and [L:EW] tokens, which the page renders as the station
        // code and line name joined by non-breaking spaces.
        db.execSQL("INSERT INTO EW_LAYOUT VALUES ('EW7', 'NORMAL', 'B1', 'Concourse', 'Exit at [S:EW7] for the [L:EW]')");
        db.close();
        selectTab(2);
        tap("EW7");
        // Item 3 is First & Last Train, in the order checked in the station-info test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        AppFixture.idle();
        assertEquals("Eunos", text(R.id.station_name));
        String table = collect(tablet.findViewById(R.id.first_last_info_container), new StringBuilder()).toString();
        assertTrue(table, table.contains(" | 12:30 | "));

        // the layout page: a station without entries shows only its header
        showPage(new StationLayoutFragment(tablet), "NS23");
        assertEquals("Somerset", text(R.id.station_name));
        showPage(new StationLayoutFragment(tablet), "EW7");
        assertEquals("B1 | Concourse | Exit at \u00a0EW7\u00a0 for the East\u00a0West\u00a0Line | ",
                collect(tablet.findViewById(R.id.station_layout_content), new StringBuilder()).toString());
        showPage(new StationLayoutFragment(tablet), "EW8");
        String layout = collect(tablet.findViewById(R.id.station_layout_content), new StringBuilder()).toString();
        // EW8 already has a layout entry in the installed database that names a transfer to
        // another line.
        assertTrue(layout, layout.startsWith("B1 | Concourse | Transfer to the Circle\u00a0Line at \u00a0CC9\u00a0 | "));
    }

    private void showPage(com.mellevex.smrt.fragment.tablet.StationInfoFragment page, String code) {
        // The code is set before the fragment is added, so it is in place when the fragment builds
        // its view.
        page.setStationCode(code);
        // commit is asynchronous; the idle that follows runs the transaction.
        tablet.getSupportFragmentManager().beginTransaction().replace(R.id.routemap_result, page).commit();
        AppFixture.idle();
    }

    @Test
    public void streetMapTapAfterStationFoundBySearchShowsMap() {
        selectTab(3);
        ((ViewGroup) tablet.findViewById(R.id.controller)).getChildAt(0).performClick();
        android.widget.AutoCompleteTextView field = (android.widget.AutoCompleteTextView)
                ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.preference_init_station);
        field.performClick();
        field.requestFocus();
        field.setText("Eunos");
        // The autocomplete filter runs asynchronously; this polls up to 100 times, 20 ms apart,
        // until exactly one suggestion, Eunos, remains.
        for (int i = 0; i < 100 && field.getAdapter().getCount() != 1; i++) {
            SystemClock.sleep(20);
            AppFixture.idle();
        }
        field.showDropDown();   // the dialog's window has no focus here, so the list is shown by hand
        SystemClock.sleep(200);
        AppFixture.idle();
        // The suggestion is clicked through the field's private popup, read by reflection, since
        // the dropdown list cannot be reached from the dialog here.
        org.robolectric.util.ReflectionHelpers.<android.widget.ListPopupWindow>getField(field, "mPopup").performItemClick(0);
        AppFixture.idle();
        // Picking a station from the search only sets it on the map; the result pane stays empty
        // until a tap.
        assertEquals("EW7", tablet.mapController.getFirstStationName());
        assertNull(result());
        tap("EW9");
        Station aljunied = ServiceLocator.getRouteMap().getStationByCode("EW9");
        assertEquals(aljunied.getLat(), ((SupportMapFragment) result()).getMap().getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void pauseReleasesMapImageAndResumeLoadsItAgain() throws Exception {
        // A second activity is started with its own controller so its pause and resume can be
        // driven directly.
        org.robolectric.android.controller.ActivityController<RouteMapTablet> controller = AppFixture.start(RouteMapTablet.class);
        com.android.gallery3d.ui.PhotoStateListener loader = org.robolectric.util.ReflectionHelpers.getField(controller.get(), "mapLoader");
        controller.pause();
        // Pausing releases the map bitmap held by the loader.
        assertNull(loader.getBitmap());
        controller.resume();
        // The loader is read again after resume, so the check covers whatever loader the resumed
        // activity holds.
        loader = org.robolectric.util.ReflectionHelpers.getField(controller.get(), "mapLoader");
        assertTrue(loader.isActive());
    }

    @Test
    public void menuFavouritesResetHelpSettingsAndBack() {
        selectTab(1);
        tap("EW7");
        // With a station shown in the arrival pane, the favourite item adds it and shows a toast
        // instead of a list.
        shadowOf(tablet).clickMenuItem(R.id.menu_favorite);
        assertEquals("Added to favourites.", ShadowToast.getTextOfLatestToast());
        // Reset clears the result pane, so the next favourite click opens the saved list instead.
        shadowOf(tablet).clickMenuItem(R.id.menu_reset);
        AppFixture.idle();
        assertNull(result());

        shadowOf(tablet).clickMenuItem(R.id.menu_favorite);
        AppFixture.idle();
        ListView favourites = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.list);
        assertEquals(1, favourites.getCount());
        // Picking the saved entry reopens Eunos in the arrival pane.
        favourites.performItemClick(favourites.getChildAt(0), 0, 0);
        AppFixture.idle();
        assertEquals("Eunos", ((ArrivalInfoFragment) result()).getStation().getName());

        shadowOf(tablet).clickMenuItem(R.id.menu_help);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        shadowOf(tablet).clickMenuItem(R.id.menu_setting);
        Intent settings = shadowOf(tablet).getNextStartedActivity();
        // The extra makes the preference screen open straight at the app-information page.
        settings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrefTabletActivity.PrefAppInfoFragment.class.getName());
        PrefTabletActivity pref = Robolectric.buildActivity(PrefTabletActivity.class, settings).setup().get();
        String shown = collect(pref.getWindow().getDecorView(), new StringBuilder()).toString();
        assertTrue(shown, shown.contains("App | Functions | Information | "));
        assertTrue(shown, shown.contains("Timetable database | 20161201 loaded | Download timetable database"));

        // The first back clears the result pane and undims the map; the second, with nothing to
        // close, asks to exit.
        back();
        assertNull(result());
        assertFalse(tablet.mapController.isDimmed());
        back();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", shadowOf(exit).getTitle().toString());
        assertFalse(tablet.isFinishing());
        // The activity finishes only after the positive button is clicked, not on the back press
        // itself.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        assertTrue(tablet.isFinishing());
    }

    private View glView() {
        // The GL map view is the second child of its container.
        return ((ViewGroup) tablet.findViewById(R.id.gl_container)).getChildAt(1);
    }

    /** Taps the station's point on the map, as a finger would. */
    private void tap(String id) {
        Station station = ServiceLocator.getRouteMap().getStationByCode(id);
        View view = glView();
        Viewport vp = tablet.mapController.getViewport();
        // The viewport's x and y are the map point at the centre of the view, so a station's
        // offset from them, scaled, is added to half the view size; row gives x and column gives
        // y.
        float x = (station.getRow() - vp.getX()) * vp.getScale() + view.getWidth() / 2f;
        float y = (station.getCol() - vp.getY()) * vp.getScale() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The 400 ms sleep and the idle let the tap be handled and its result posted before the
        // caller checks the pane.
        SystemClock.sleep(400);
        AppFixture.idle();
    }

    /** Draws the map a few times while its animation runs out. */
    private void frames() {
        // The canvas matches the GL view's size; four draws 200 ms apart give the zoom animation
        // about 800 ms to finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(glView().getWidth(), glView().getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            SystemClock.sleep(200);
            AppFixture.idle();
            glView().draw(canvas);
        }
    }

    private void selectTab(int position) {
        tablet.getSupportActionBar().selectTab(tablet.getSupportActionBar().getTabAt(position));
        AppFixture.idle();
    }

    private void back() {
        // onKeyDown is called directly, so the activity's own back handling runs without going
        // through dispatch.
        tablet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFixture.idle();
    }

    private Fragment result() {
        // Null when the pane holds no fragment, as after a reset or a tab change.
        return tablet.getSupportFragmentManager().findFragmentById(R.id.routemap_result);
    }

    private String text(int id) {
        return ((TextView) tablet.findViewById(id)).getText().toString();
    }

    private String listText() {
        return collect(tablet.findViewById(R.id.path_info_main_list), new StringBuilder()).toString();
    }

    /** The texts of the visible views under v, in screen order, separated by " | ". */
    private static StringBuilder collect(View v, StringBuilder b) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return b;
        }
        if (v instanceof TextView) {
            // Every TextView, buttons included, adds its text followed by " | ", so collected
            // strings always end with that separator.
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            // Children are visited depth-first in index order, which gives the order the expected
            // strings follow.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
        return b;
    }
}
