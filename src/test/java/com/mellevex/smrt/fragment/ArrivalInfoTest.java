/*
 * Tests the arrival-info screen under Robolectric, reached either by tapping a station on the
 * route map or by building ArrivalInfoActivity from an intent that carries the station code under
 * "Target". Each test fixes the clock with TimetableFixture, usually installs the timetable
 * database, and works out expected train lines with nextTrains from that same database, so
 * assertions follow the installed data. Live-arrival tests turn the real-time preference on, then
 * either start the arrival service process or bind a local HttpServer on the port of the
 * configured realtime URL. stopService tears down whichever one a test started. Pages must be read
 * through shown, which waits for the page's search to finish.
 */
package com.mellevex.smrt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.gallery3d.ui.Viewport;
import com.mellevex.data.ServiceLocator;
import com.mellevex.data.TimetableFixture;
import com.mellevex.model.Station;
import com.mellevex.smrt.AppFixture;
import com.mellevex.smrt.R;
import com.mellevex.smrt.activity.ArrivalInfoActivity;
import com.mellevex.smrt.main.RouteMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Arrival info: the next trains at a station from the timetable database and from the
 * real-time service stand-in (stubs/realtime/server.py), opened from the route map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.mellevex.a.timetable", shadows = TimetableFixture.FixedClock.class)
public class ArrivalInfoTest {

    /**
     * Set by tests that install the database and read by nextTrains; it stays null in the
     * no-database test, which never calls nextTrains.
     */
    private File database;
    /**
     * Process returned by AppFixture.startRealtimeService; non-null only in tests that start it.
     */
    private Process service;
    /**
     * Local HTTP server that answers with an error; non-null only in the error-code test.
     */
    private HttpServer failingService;

    @After
    public void stopService() throws Exception {
        // waitFor blocks until the process has exited, so the next test does not start while the
        // previous service is still running.
        if (service != null) {
            service.destroy();
            service.waitFor();
        }
        if (failingService != null) {
            // A delay of 0 stops the server at once without waiting for open exchanges.
            failingService.stop(0);
        }
    }

    @Test
    public void stationTapInArrivalModeShowsTheNextTrainsBothWaysCountingDown() throws Exception {
        TimetableFixture.setClock(8, 0);
        database = AppFixture.installDatabase();
        RouteMap map = arrivalMode();

        // City Hall is NS25; tapping it opens a chooser dialog rather than starting the screen
        // directly.
        tap(map, "NS25");
        // City Hall is an interchange: the line comes first.
        AlertDialog lines = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("North South Line", lines.getListView().getAdapter().getItem(0));
        shadowOf(lines).clickOnItem(0);
        AppFixture.idle();
        // The map starts the screen for a result, and the back test depends on that; the intent is
        // captured here because Robolectric does not launch it.
        Intent started = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals("NS25", started.getStringExtra("Target"));

        // The screen is built from the captured intent, so it opens exactly as the map asked.
        ArrivalInfoActivity screen = Robolectric.buildActivity(ArrivalInfoActivity.class, started).setup().get();
        ArrivalInfoFragment page = shown(screen);
        assertEquals("City Hall", text(page, R.id.station_name));
        assertEquals("North South Line", text(page, R.id.line_name));
        // With the real-time setting off there is no switch.
        assertNull(page.getView().findViewById(R.id.station_realtime));
        // Times are looked up at 08:00, the same moment the clock was set to above.
        List<String> up = nextTrains("NS_COMMON_UP", "NS25", 8, 0);
        List<String> down = nextTrains("NS_COMMON_DOWN", "NS25", 8, 0);
        // At 08:00 the next up train is 4 minutes away and the next down train 6 minutes away.
        assertEquals("4min", text(page, R.id.upper_time));
        assertEquals("for Marina South Pier\n" + up.get(0), text(page, R.id.upper_time_detail_1));
        assertEquals("for Marina South Pier\n" + up.get(1), text(page, R.id.upper_time_detail_2));
        assertEquals("6min", text(page, R.id.lower_time));
        assertEquals("for Somerset\n" + down.get(0), text(page, R.id.lower_time_detail_1));
        assertEquals("for Somerset\n" + down.get(1), text(page, R.id.lower_time_detail_2));
        assertEquals("for Marina South Pier\nFirst train: 05:34\nLast train: 24:04", text(page, R.id.upper_direction_info));
        assertEquals("for Somerset\nFirst train: 05:36\nLast train: 24:06", text(page, R.id.lower_direction_info));

        // Two minutes on, the next refresh counts down.
        TimetableFixture.setClock(8, 2);
        // Advancing the main looper by 30 seconds lets the page's scheduled refresh run against
        // the new clock, so 4 and 6 minutes become 2 and 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The page is fetched again because the refresh starts a new search, which shown waits
        // for.
        page = shown(screen);
        assertEquals("2min", text(page, R.id.upper_time));
        assertEquals("4min", text(page, R.id.lower_time));
    }

    @Test
    public void backReturnsTheStationAndItsNextArrivalsToTheMapPanel() throws Exception {
        TimetableFixture.setClock(8, 0);
        database = AppFixture.installDatabase();
        RouteMap map = arrivalMode();
        ((TextView) map.findViewById(R.id.routemap_target_station)).setText("Marina Bay");
        // The search button looks up the typed name, here Marina Bay, NS27, and opens the screen
        // for it.
        map.findViewById(R.id.routemap_func_search_btn).performClick();
        AppFixture.idle();
        Intent started = shadowOf(map).getNextStartedActivityForResult().intent;
        ArrivalInfoActivity screen = Robolectric.buildActivity(ArrivalInfoActivity.class, started).setup().get();
        shown(screen);

        // Back is what finishes the screen with a result; no explicit finish is called.
        back(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The default of -1 makes the check fail when the extra is missing.
        assertEquals(ServiceLocator.getRouteMap().getStationByCode("NS27").getIndex(), result.getIntExtra("StationIdx", -1));
        // receiveResult hands the result to the map as if the screen had returned to it, so the
        // map fills its info panel for the returned station.
        shadowOf(map).receiveResult(started, Activity.RESULT_OK, result);
        AppFixture.idle();
        // NS_COMMON_UP reaches Marina Bay at 08:08, NS_COMMON_DOWN at 08:02.
        assertEquals("Up: for Marina South Pier 8 min", ((TextView) map.findViewById(R.id.routemap_info_text1)).getText().toString());
        assertEquals("Down: for Somerset 2 min", ((TextView) map.findViewById(R.id.routemap_info_text2)).getText().toString());
    }

    @Test
    public void pagerWalksToTheNeighboursAndTheLineChooserSwitchesLines() throws Exception {
        TimetableFixture.setClock(8, 0);
        database = AppFixture.installDatabase();
        ArrivalInfoActivity screen = open("NS25");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.contents_pager);

        // Pages follow the line order: one step forward from City Hall, NS25, gives Raffles Place,
        // NS26, and two steps back from there give Dhoby Ghaut.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        ArrivalInfoFragment page = shown(screen);
        assertEquals("Raffles Place", text(page, R.id.station_name));
        assertEquals("for Marina South Pier\n" + nextTrains("NS_COMMON_UP", "NS26", 8, 0).get(0), text(page, R.id.upper_time_detail_1));
        pager.setCurrentItem(pager.getCurrentItem() - 2);
        assertEquals("Dhoby Ghaut", text(shown(screen), R.id.station_name));

        shadowOf(screen).clickMenuItem(R.id.menu_search);
        ((TextView) screen.findViewById(R.id.search_target_station)).setText("Nowhere");
        screen.findViewById(R.id.search_panel_btn).performClick();
        // An unknown name shows an error dialog and leaves the pager as it was.
        assertEquals(screen.getString(R.string.message_station_does_not_exist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((TextView) screen.findViewById(R.id.search_target_station)).setText("City Hall");
        screen.findViewById(R.id.search_panel_btn).performClick();
        AlertDialog lines = ShadowAlertDialog.getLatestAlertDialog();
        // City Hall is on two lines, so the chooser lists both; item 1 is the East West Line.
        assertEquals("East West Line", lines.getListView().getAdapter().getItem(1));
        shadowOf(lines).clickOnItem(1);
        page = shown(screen);
        // Choosing another line rebuilds the pager with that line's stations, here 14 pages.
        assertEquals(14, pager.getAdapter().getCount());
        assertEquals("City Hall", text(page, R.id.station_name));
        assertEquals("East West Line", text(page, R.id.line_name));
        // On the East West Line the up and down tables are EW_COMMON_UP and EW_COMMON_DOWN, and
        // City Hall is EW13 there.
        assertEquals("for Raffles Place\n" + nextTrains("EW_COMMON_UP", "EW13", 8, 0).get(0), text(page, R.id.upper_time_detail_1));
        assertEquals("for Pasir Ris\n" + nextTrains("EW_COMMON_DOWN", "EW13", 8, 0).get(0), text(page, R.id.lower_time_detail_1));
    }

    @Test
    public void favouriteTakesTheStationPickedAfterABranchPost() throws Exception {
        TimetableFixture.setClock(8, 0);
        database = AppFixture.installDatabase();
        ArrivalInfoActivity screen = open("EW4");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.contents_pager);
        // The step forward from EW4 reaches a branch point, and the page asks which branch to
        // follow before it shows anything.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        AppFixture.idle();
        AlertDialog branches = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Expo", branches.getListView().getAdapter().getItem(1));
        shadowOf(branches).clickOnItem(1);
        shown(screen);
        // The favourite dialog names the station chosen at the branch, Expo, not the station the
        // screen was opened with.
        shadowOf(screen).clickMenuItem(R.id.menu_favorite);
        AppFixture.idle();
        assertEquals("[Expo]\n" + screen.getString(R.string.favorite_will_add),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void realtimeSwitchAsksTheArrivalServiceAndFillsTheLists() throws Exception {
        TimetableFixture.setClock(8, 0);
        database = AppFixture.installDatabase();
        // The service is started with a clock that matches the test's 08:00, so its answers line
        // up with the timetable times.
        service = AppFixture.startRealtimeService("--clock", "2016-12-05T08:00");
        // With the real-time setting on, the page turns its switch on by itself and asks the
        // service.
        ArrivalInfoActivity screen = openLive("NS25");
        ArrivalInfoFragment page = shown(screen);

        assertTrue(page.realtimeSwitch.isChecked());
        assertTrue(page.isRealtime());
        assertEquals("North South Line / Live arrivals supported", text(page, R.id.line_name));
        // The service names the destination itself and tells how many stops the train still makes.
        assertEquals("Marina South Pier\n" + nextTrains("NS_COMMON_UP", "NS25", 8, 0).get(0), text(page, R.id.upper_time_detail_1));
        assertEquals("Somerset\n" + nextTrains("NS_COMMON_DOWN", "NS25", 8, 0).get(1), text(page, R.id.lower_time_detail_2));
        // The upper list's first two trains report locations 1 and 2.
        assertEquals(Arrays.asList(1, 2), Arrays.asList(page.getUpperTrains().get(0).getLocation(), page.getUpperTrains().get(1).getLocation()));
        assertEquals(360, page.getLowerTrains().get(0).getPlatform());

        // Switched off, the next refresh reads the timetable again.
        page.realtimeSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        page = shown(screen);
        assertFalse(page.isRealtime());
        assertEquals("for Marina South Pier\n" + nextTrains("NS_COMMON_UP", "NS25", 8, 0).get(0), text(page, R.id.upper_time_detail_1));
    }

    @Test
    public void serviceErrorCodeLeavesTheTimesUnknownAndReturnsNothing() throws Exception {
        TimetableFixture.setClock(8, 0);
        database = AppFixture.installDatabase();
        // The service being down: whatever is asked, it answers an error code and no trains.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.realtime_url)).getPort();
        failingService = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The root context catches every path, so any request the app makes gets the same error
        // body.
        failingService.createContext("/", exchange -> {
            // The body carries an error code and an empty result list, and is encoded as EUC-KR.
            byte[] body = "{\"error\":{\"errorCode\":\"0099\"},\"resultList\":[]}".getBytes("EUC-KR");
            // Passing the exact byte length sends a fixed-length response, so the body must be
            // written in full before close.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failingService.start();
        ArrivalInfoActivity screen = openLive("NS25");
        ArrivalInfoFragment page = shown(screen);

        assertTrue(page.isRealtime());
        // On an error the times keep the "..." placeholders; the detail lines show three of them.
        assertEquals("...", text(page, R.id.upper_time));
        assertEquals("...\n...\n...", text(page, R.id.lower_time_detail_1));
        // An error leaves the train list null, while a valid answer with no trains gives an empty
        // list, as the next test shows.
        assertNull(page.getUpperTrains());
        back(screen);
        // With no usable arrivals, back returns RESULT_CANCELED rather than a station.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void serviceWithNoTrainLeftShowsNoMoreTrains() throws Exception {
        // At 00:45 both the test clock and the service clock are past the last train, so the
        // service answers with no trains.
        TimetableFixture.setClock(0, 45);
        database = AppFixture.installDatabase();
        service = AppFixture.startRealtimeService("--clock", "2016-12-05T00:45");
        ArrivalInfoFragment page = shown(openLive("NS25"));

        assertTrue(page.isRealtime());
        assertTrue(page.getUpperTrains().isEmpty());
        assertEquals("No more trains today", text(page, R.id.upper_time));
        assertEquals("No more trains today", text(page, R.id.lower_time));
    }

    @Test
    public void outsideServiceHoursRealtimeIsRefusedAndNoTrainIsShown() throws Exception {
        // At 01:30 no service is started, because the page refuses real time before asking.
        TimetableFixture.setClock(1, 30);
        database = AppFixture.installDatabase();
        ArrivalInfoActivity screen = openLive("NS25");
        ArrivalInfoFragment page = shown(screen);

        assertEquals("Live arrivals are only shown during train service hours.", ShadowToast.getTextOfLatestToast());
        // The refused switch is turned back off, and the page falls back to the timetable, which
        // also has no trains left.
        assertFalse(page.realtimeSwitch.isChecked());
        assertEquals("No more trains today", text(page, R.id.upper_time));
        assertEquals("No more trains today", text(page, R.id.lower_time));
        back(screen);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void withoutTheDatabaseAStationTapAsksForItAndOpensNothing() throws Exception {
        // No database is installed here, so the database field stays null.
        TimetableFixture.setClock(8, 0);
        RouteMap map = arrivalMode();

        tap(map, "NS27");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.message_must_have_database), shadowOf(dialog).getMessage().toString());
        // The dialog replaces the screen; no activity is started, not even without a result.
        assertNull(shadowOf(map).getNextStartedActivity());
    }


    /** Starts the app and picks the arrival-info tab of the route map. */
    private static RouteMap arrivalMode() throws Exception {
        // Page 1 of the map's pager is the arrival mode.
        RouteMap map = AppFixture.start(RouteMap.class).get();
        ((ViewPager) map.findViewById(R.id.contents_pager)).setCurrentItem(1);
        AppFixture.idle();
        return map;
    }

    /**
     * Only a key-down is sent; the screen reacts to it at once, as the finishing checks show.
     */
    private static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Starts the app and opens arrival info for a station with the intent the route map sends. */
    private static ArrivalInfoActivity open(String station) throws Exception {
        // The map is started first and serves as the intent's context; the screen is then built
        // directly rather than launched from the map.
        RouteMap map = AppFixture.start(RouteMap.class).get();
        Intent intent = new Intent(map, ArrivalInfoActivity.class).putExtra("Target", station);
        return Robolectric.buildActivity(ArrivalInfoActivity.class, intent).setup().get();
    }

    /** The same with the "Real-time arrivals" setting on. */
    private static ArrivalInfoActivity openLive(String station) throws Exception {
        // commit writes the setting synchronously, so the screen built next reads it as on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preference_func_time_search_mode", true).commit();
        return open(station);
    }

    /** The page on screen once its latest search has reached it. */
    private static ArrivalInfoFragment shown(ArrivalInfoActivity screen) throws Exception {
        // The first idle lets the page start its search; get then blocks up to 30 seconds on the
        // background task, and the second idle runs whatever the task posted back to the main
        // thread.
        AppFixture.idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.contents_pager);
        // The page is taken from the adapter at the pager's current position, so after a page turn
        // or line switch it is the newly shown page.
        ArrivalInfoFragment page = (ArrivalInfoFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        page.searchTask.get(30, TimeUnit.SECONDS);
        AppFixture.idle();
        return page;
    }

    private static String text(ArrivalInfoFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** The next two trains at a station in the database from a wall-clock time, as the screen words them. */
    private List<String> nextTrains(String table, String station, int hour, int minute) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The station code is a quoted column name holding the time of each train there; rows at
        // or after the lookup time are kept, trains ending at that station are left out, and ORDER
        // BY 2 sorts by that time column before taking two. Zero-padded "HH:MM:SS" strings sort
        // the same as times.
        Cursor rows = db.rawQuery("SELECT TRAIN_NUMBER, \"" + station + "\" FROM " + table + " WHERE \"" + station
                + "\" >= ? AND END_STATION != ? ORDER BY 2 LIMIT 2", new String[]{String.format("%02d:%02d:00", hour - 2, minute), station});
        List<String> trains = new ArrayList<>();
        while (rows.moveToNext()) {
            String[] at = rows.getString(1).split(":");
            // Minutes are counted from the same shifted time used in the query; for 08:00 the
            // lookup is "06:00:00", so a row at 06:04 gives 6*60+4-6*60-0 = 4, read as "4min
            // away". Seconds are dropped.
            int minutes = Integer.parseInt(at[0]) * 60 + Integer.parseInt(at[1]) - (hour - 2) * 60 - minute;
            trains.add("Train No. " + rows.getString(0) + "\n" + minutes + "min away");
        }
        db.close();
        return trains;
    }

    /** Taps a station on the route map. */
    private static void tap(RouteMap map, String id) throws Exception {
        Station station = ServiceLocator.getRouteMap().getStationByCode(id);
        // The map view and its GL view are private fields of RouteMap, read by reflection.
        Viewport viewport = ((com.android.gallery3d.ui.PhotoView) field(map, "mapView")).getViewport();
        View view = (View) field(map, "glView");
        // The viewport's x and y are the map point at the centre of the view, so a station's
        // offset from them, scaled, is added to half the view size; a station's row gives x and
        // its column gives y.
        float x = (station.getRow() - viewport.getX()) * viewport.getScale() + view.getWidth() / 2f;
        float y = (station.getCol() - viewport.getY()) * viewport.getScale() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the tap's dialog or started activity appear before the caller looks for it.
        AppFixture.idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, so the
        // field must be declared there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
