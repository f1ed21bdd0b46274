/*
 * Tests the route search from RouteMap to PathInfoActivity and back, with FixedClock set at 07:55.
 * FixedClock is registered in @Config, and the timetable package is instrumented so the shadow
 * replaces TimeUtils.now(). Each test begins with startMap, which fixes the clock, optionally
 * installs the database and starts the app up to RouteMap. Tests pick stations by tapping or
 * through the search fields, build the PathInfoActivity that was started, and flatten a pager page
 * into one string with page() and texts(). Dialog checks go through latest(), which reads
 * Robolectric's list of shown dialogs.
 */
package com.mellevex.smrt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.gallery3d.ui.PhotoView;
import com.android.gallery3d.ui.Viewport;
import com.mellevex.data.ServiceLocator;
import com.mellevex.data.TimetableFixture;
import com.mellevex.model.Station;
import com.mellevex.smrt.AppFixture;
import com.mellevex.smrt.R;
import com.mellevex.smrt.main.RouteMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The path search from the route map to PathInfoActivity and back, on the shipped
 * network and the timetable database (trains every 10 minutes on weekdays, every 12 on holidays),
 * with the clock at 07:55 on a Monday.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mellevex.a.timetable", shadows = TimetableFixture.FixedClock.class)
public class PathSearchTest {

    /**
     * The row text of the Circle Line trip Dhoby Ghaut 08:00 to Paya Lebar 08:18. It starts with "
     * |" because page() puts that before every row. Travel time 23 min is 08:18 − 07:55.
     */
    private static final String CIRCLE_LINE_0800 = " | Dhoby Ghaut(Circle Line) Depart 08:00 | 6.6km\n8 stops 18min"
            + " | Paya Lebar(Circle Line) Doors open on the left Arrive 08:18"
            + " | Distance 6.6 km Stops 9 stops Travel time 23 min";

    @Test
    public void twoStationTapsOpenOnePagePerModeWithTheRouteAndItsTimes() throws Exception {
        // Two taps in a row, start then destination, open the route screen with no search button.
        RouteMap map = startMap(true);
        tap(map, "NS24");
        tap(map, "EW8");
        PathInfoActivity info = openInfo(map);
        // With the clock at 07:55 the first train leaves at 08:00 and arrives at 08:18:00; Monday
        // gives the Weekday day type.
        assertEquals(" Dep 08:00 Arr 08:18:00 Weekday", texts(info.findViewById(R.id.path_info_time_container)));

        // The shortest route changes at City Hall; the fewest-transfer one rides the Circle Line,
        // which also arrives first.
        assertEquals("Best route: 18 min" + CIRCLE_LINE_0800, page(info, 0));
        // Pages 0, 1 and 2 are best, shortest and fewest transfers. Here: depart 08:02, reach City
        // Hall 08:04, wait 8 min for the 08:12 East West train, arrive 08:22. That is 20 min from
        // 08:02 and 27 min from 07:55.
        assertEquals("Shortest route: 20 min | Dhoby Ghaut(North South Line) Depart 08:02 | 1.1km\n1 stops 2min"
                + " | Transfer 8min City Hall(East West Line) Doors open on the right Depart 08:12 | 5.4km\n5 stops 10min"
                + " | Paya Lebar(East West Line) Doors open on the right Arrive 08:22"
                + " | Distance 6.5 km Stops 7 stops Travel time 27 min", page(info, 1));
        assertEquals("Fewest transfers: 18 min" + CIRCLE_LINE_0800, page(info, 2));
    }

    @Test
    public void aTapOnTheHelpPanelSearchesThroughAViaStation() throws Exception {
        RouteMap map = startMap(true);
        tap(map, "NS24");
        // Clicking the help panel after the first tap makes the next tap a via station, here NS26
        // (Raffles Place).
        map.findViewById(R.id.routemap_help_panel_content).performClick();
        tap(map, "NS26");
        tap(map, "EW8");
        PathInfoActivity info = openInfo(map);

        // Through Raffles Place: 2 stops to 08:06, a 4-minute wait for 08:10, then 12 min to
        // 08:22, so still 20 min from 08:02.
        assertEquals("Shortest route: 20 min | Dhoby Ghaut(North South Line) Depart 08:02 | 2.2km\n2 stops 4min"
                + " | Transfer 4min Raffles Place(East West Line) Doors open on the right Depart 08:10 | 6.5km\n6 stops 12min"
                + " | Paya Lebar(East West Line) Doors open on the right Arrive 08:22"
                + " | Distance 8.7 km Stops 9 stops Travel time 27 min", page(info, 1));

        // A search from the map's fields afterwards goes without the via station.
        search(map, "Dhoby Ghaut", "Paya Lebar");
        // Searching from the map's fields afterwards drops the via station, so the shortest route
        // changes at City Hall again.
        assertTrue(page(openInfo(map), 1).startsWith("Shortest route: 20 min | Dhoby Ghaut(North South Line)"
                + " Depart 08:02 | 1.1km\n1 stops 2min | Transfer 8min City Hall"));
    }

    @Test
    public void timePickersAndDaySpinnerSearchAgainWithTheTrainsOfTheDatabase() throws Exception {
        RouteMap map = startMap(true);
        tap(map, "NS24");
        tap(map, "EW8");
        PathInfoActivity info = openInfo(map);

        // Leaving after 08:31, the Circle Line train of 08:40 arrives later than the change at City Hall.
        pickTime(info.departTimeSpinner, 8, 31);
        // Leaving after 08:31: the 08:32 train reaches City Hall at 08:34, the 08:42 East West
        // train arrives at 08:52, and 08:52 − 08:31 = 21 min. That beats the 08:40 Circle Line
        // train arriving at 08:58, so the change becomes the best route.
        assertEquals("Best route: 20 min | Dhoby Ghaut(North South Line) Depart 08:32 | 1.1km\n1 stops 2min"
                + " | Transfer 8min City Hall(East West Line) Doors open on the right Depart 08:42 | 5.4km\n5 stops 10min"
                + " | Paya Lebar(East West Line) Doors open on the right Arrive 08:52"
                + " | Distance 6.5 km Stops 7 stops Travel time 21 min", page(info, 0));
        assertTrue(page(info, 2).contains("Depart 08:40 | 6.6km\n8 stops 18min | Paya Lebar(Circle Line) Doors open on the left Arrive 08:58"));

        // Arriving by 09:00: the last train in time is the Circle Line one of 08:40.
        pickTime(info.arrivalTimeSpinner, 9, 0);
        // With arrival by 09:00, the Circle Line train of 08:40 (arriving 08:58) is the latest
        // departure that makes it.
        assertTrue(page(info, 0).contains("Depart 08:40 | 6.6km\n8 stops 18min | Paya Lebar(Circle Line) Doors open on the left Arrive 08:58"));

        // On holidays the Circle Line runs every 12 minutes from 06:00.
        ((Spinner) info.findViewById(R.id.path_info_day_type)).setSelection(2);
        AppFixture.idle();
        // 09:00 is 06:00 plus 15 runs of 12 minutes, and the 18-minute ride arrives at 09:18.
        assertTrue(page(info, 0).contains("Depart 09:00 | 6.6km\n8 stops 18min | Paya Lebar(Circle Line) Doors open on the left Arrive 09:18"));
        assertEquals(" Dep 09:00 Arr 09:18:00 Sunday/Holiday", texts(info.findViewById(R.id.path_info_time_container)));
    }

    @Test
    public void anArrivalTimeSearchLeavesLatestByTheEastWestLineTrain() throws Exception {
        RouteMap map = startMap(true);
        search(map, "City Hall", "Stadium");
        PathInfoActivity info = openInfo(map);

        // Arriving by 09:00: the East West Line train to Paya Lebar leaves later than the way by Dhoby Ghaut.
        pickTime(info.arrivalTimeSpinner, 9, 0);
        // Arriving by 09:00 from City Hall: the 08:32 East West train reaches Paya Lebar at 08:42,
        // waits 8 min for the 08:50 Circle Line, and arrives at 08:57, 25 min after 08:32.
        assertEquals("Best route: 25 min | City Hall(East West Line) Depart 08:32 | 5.4km\n5 stops 10min"
                + " | Transfer 8min Paya Lebar(Circle Line) Doors open on the right Depart 08:50 | 2.7km\n3 stops 7min"
                + " | Stadium(Circle Line) Doors open on the left Arrive 08:57"
                + " | Distance 8.1 km Stops 9 stops Travel time 25 min", page(info, 0));
    }

    @Test
    public void pickingAnotherTrainAtAStationRetimesTheRouteAfterIt() throws Exception {
        RouteMap map = startMap(true);
        tap(map, "NS24");
        tap(map, "EW8");
        PathInfoActivity info = openInfo(map);
        page(info, 1);
        // The list comes from the page's fragment, so page() has to show page 1 first for that
        // fragment to exist.
        ExpandableListView list = list(info, 1);

        // The change at City Hall: previous, current and the next two East West Line trains.
        list.performItemClick(list.getChildAt(2), 2, 0);
        AlertDialog trains = latest(AlertDialog.class);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < trains.getListView().getAdapter().getCount(); i++) {
            rows.add(trains.getListView().getAdapter().getItem(i).toString());
        }
        // Trains run 10 minutes apart around the current 08:12 one: 08:02 before it, 08:22 and
        // 08:32 after it.
        assertEquals("[Previous: 08:02:00 (31501), Current: 08:12:00 (31611), Next: 08:22:00 (31701), Next: 08:32:00 (31811)]",
                rows.toString());
        // Item 2 is the 08:22 train; picking it retimes the later legs.
        shadowOf(trains.getListView()).performItemClick(2);
        AppFixture.idle();

        // Taking the 08:22 train stretches the wait at City Hall from 8 to 18 min and moves
        // arrival to 08:32, 30 min after 08:02.
        assertEquals("Shortest route: 30 min | Dhoby Ghaut(North South Line) Depart 08:02 | 1.1km\n1 stops 2min"
                + " | Transfer 18min City Hall(East West Line) Doors open on the right Depart 08:22 | 5.4km\n5 stops 10min"
                + " | Paya Lebar(East West Line) Doors open on the right Arrive 08:32"
                + " | Distance 6.5 km Stops 7 stops Travel time 10 min", page(info, 1));
    }

    @Test
    public void backReturnsTheChosenRouteToTheMap() throws Exception {
        RouteMap map = startMap(true);
        tap(map, "NS24");
        tap(map, "EW8");
        // peek leaves the intent in the queue so openInfo can still take it; the request is kept
        // for receiveResult.
        Intent request = shadowOf(map).peekNextStartedActivity();
        PathInfoActivity info = openInfo(map);
        page(info, 1);

        // Back on the route screen finishes it with RESULT_OK.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The result is handed to the map by hand, with no data intent.
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, null);
        AppFixture.idle();

        // The map shows the route of page 1 (shortest, 20 min), the page on screen when back was
        // pressed.
        assertEquals(" Dhoby Ghaut \u2192 Paya Lebar  Time: 20min", texts(map.findViewById(R.id.routemap_info_text1))
                + texts(map.findViewById(R.id.routemap_info_text2)));
        // The drawn stations are that route in order: down the North South Line to City Hall, then
        // along the East West Line to EW8.
        assertEquals("[NS24, NS25, EW13, EW12, EW11, EW10, EW9, EW8]", drawn(map));
    }

    @Test
    public void mapSearchFieldsCheckTheNamesThenOpenTheRoute() throws Exception {
        RouteMap map = startMap(true);
        search(map, "Dhoby Ghaut", "Dhoby Ghaut");
        // Identical start and destination are rejected before any search.
        assertEquals("Please choose two different stations.", message());
        search(map, "Dhoby Gaut", "Paya Lebar");
        // A misspelt start name is not found, so only the start is asked for again.
        assertEquals("Please enter the start station again.", message());
        search(map, "Dhoby Ghaut", "~");
        assertEquals("Please enter the destination station again.", message());
        // None of the three rejected searches started the route screen.
        assertNull(shadowOf(map).getNextStartedActivity());

        search(map, "Dhoby Ghaut", "Paya Lebar");
        assertEquals("Fewest transfers: 18 min" + CIRCLE_LINE_0800, page(openInfo(map), 2));
    }

    @Test
    public void searchPanelOfTheRouteScreenChecksTheNamesThenSearchesAgain() throws Exception {
        RouteMap map = startMap(true);
        tap(map, "NS24");
        tap(map, "EW8");
        PathInfoActivity info = openInfo(map);

        panelSearch(info, "Paya Lebar", "Paya Lebar");
        assertEquals("Please choose two different stations.", message());
        // A partial name such as "Dhoby" is rejected just as a misspelt one is.
        panelSearch(info, "Dhoby", "Paya Lebar");
        assertEquals("Please enter the start station again.", message());
        // "~" names the network's last row, a station that is not open.
        panelSearch(info, "Dhoby Ghaut", "~");
        assertEquals("Please enter the destination station again.", message());

        panelSearch(info, "City Hall", "Paya Lebar");
        // City Hall to Paya Lebar needs no change: 08:02 to 08:12, so 10 min; travel time 17 min
        // is 08:12 − 07:55.
        assertEquals("Shortest route: 10 min | City Hall(East West Line) Depart 08:02 | 5.4km\n5 stops 10min"
                + " | Paya Lebar(East West Line) Doors open on the right Arrive 08:12"
                + " | Distance 5.4 km Stops 6 stops Travel time 17 min", page(info, 1));
    }

    @Test
    public void withoutTheDatabaseTheRouteIsDrawnButTheTimetableScreenAsksForTheDatabase() throws Exception {
        // Without the database the taps still draw a route, but an alert asks for the database and
        // no route screen is started.
        RouteMap map = startMap(false);
        tap(map, "NS24");
        tap(map, "EW8");

        assertEquals("This needs the timetable database. Please download it in Settings.", message());
        assertNull(shadowOf(map).getNextStartedActivity());
        // Without times the shortest route by the cost table is drawn: change at City Hall.
        assertEquals("[NS24, EW8, NS25, EW13, EW12, EW11, EW10, EW9, EW8]", drawn(map));
    }

    private static RouteMap startMap(boolean database) throws Exception {
        // The clock is fixed before the app starts, so everything computed during the start
        // already sees 07:55.
        TimetableFixture.setClock(7, 55);
        if (database) {
            AppFixture.installDatabase();
        }
        return AppFixture.start(RouteMap.class).get();
    }

    private static PathInfoActivity openInfo(RouteMap map) {
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(PathInfoActivity.class.getName(), next.getComponent().getClassName());
        PathInfoActivity info = Robolectric.buildActivity(PathInfoActivity.class, next).setup().get();
        AppFixture.idle();
        return info;
    }

    /** Pans the map to the station and taps it there, as a finger would. */
    private static void tap(RouteMap map, String id) throws Exception {
        Station s = ServiceLocator.getRouteMap().getStationByCode(id);
        // Unlike MapViewTest's tap, this one pans the viewport to the station first, so the touch
        // point is worked out from the panned position.
        View view = (View) field(map, "glView");
        Viewport vp = ((PhotoView) field(map, "mapView")).getViewport();
        vp.setPosition(s.getRow(), s.getCol(), true);
        vp.restoreBeforeAnimation();
        float x = (s.getRow() - vp.getX()) * vp.getScale() + view.getWidth() / 2f;
        float y = (s.getCol() - vp.getY()) * vp.getScale() + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at one point make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Past the double-tap timeout, so the next tap is a tap of its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void search(RouteMap map, String start, String end) {
        ((TextView) map.findViewById(R.id.routemap_start_station)).setText(start);
        ((TextView) map.findViewById(R.id.routemap_end_station)).setText(end);
        map.findViewById(R.id.routemap_path_search_btn).performClick();
        AppFixture.idle();
    }

    private static void panelSearch(PathInfoActivity info, String start, String end) {
        ((TextView) info.findViewById(R.id.startStation)).setText(start);
        ((TextView) info.findViewById(R.id.endStation)).setText(end);
        info.findViewById(R.id.path_info_search_btn).performClick();
        AppFixture.idle();
    }

    /** Touches a time spinner, sets its picker to hh:mm and presses OK. */
    private static void pickTime(Spinner spinner, int hour, int minute) {
        // The spinner opens its time picker on a touch-up; the coordinates only have to fall
        // inside the view.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // latest returns null if no picker was shown, and the next line then fails with a
        // NullPointerException.
        TimePickerDialog picker = latest(TimePickerDialog.class);
        picker.updateTime(hour, minute);
        // Pressing OK hands the picked time to the activity, which runs a new search before idle
        // returns.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
    }

    /** The last dialog of that kind shown; the wait dialogs shown from their own threads are skipped. */
    private static <T extends Dialog> T latest(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog to the oldest; ProgressDialog extends AlertDialog, so it is
        // excluded by name. Returns null when nothing matches.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && !(shown.get(i) instanceof ProgressDialog)) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    private static String message() {
        // Fails with a NullPointerException when no AlertDialog has been shown.
        return shadowOf(latest(AlertDialog.class)).getMessage().toString();
    }

    private static String drawn(RouteMap map) throws Exception {
        List<String> ids = new ArrayList<>();
        // Lists the station ids in the order PhotoView holds them, which is the order the tests
        // compare.
        for (Station s : ((PhotoView) field(map, "mapView")).getStations()) {
            ids.add(s.getId());
        }
        return ids.toString();
    }

    private static ExpandableListView list(PathInfoActivity info, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages. The page has to have been created already, or findFragmentByTag returns null.
        return (ExpandableListView) info.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.contents_pager + ":" + position)
                .getView().findViewById(R.id.path_info_main_list);
    }

    /** Swipes to the page and reads its title, total time and the texts of its rows ("|" before each). */
    private static String page(PathInfoActivity info, int position) {
        ViewPager pager = (ViewPager) info.findViewById(R.id.contents_pager);
        // No smooth scroll, so the page switches at once and its fragment exists after idle.
        pager.setCurrentItem(position, false);
        AppFixture.idle();
        ExpandableListView list = list(info, position);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // The title, ":" and the total-time text, which begins with its own space, give for
        // example "Best route: 18 min".
        StringBuilder out = new StringBuilder(pager.getAdapter().getPageTitle(position) + ":"
                + ((TextView) ((View) list.getParent()).findViewById(R.id.path_info_total_time)).getText());
        for (int g = 0; g < rows.getGroupCount(); g++) {
            // getGroupView with no view to reuse builds a fresh row for every group, including
            // groups scrolled off screen.
            out.append(" |").append(texts(rows.getGroupView(g, false, null, list)));
        }
        return out.toString();
    }

    private static String texts(View view) {
        // Hidden or gone views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Each non-empty text gets a leading space, so joined texts read " Dep 08:00 Arr
            // 08:18:00 Weekday".
            return text.length() > 0 ? " " + text : "";
        }
        StringBuilder out = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only looks at fields declared on the object's own runtime class; a field from a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
