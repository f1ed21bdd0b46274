/*
 * These tests drive the route map's station-info tab and StationInfoActivity under Robolectric.
 * The clock is pinned to 9:00 through TimetableFixture, and the timetable database is installed
 * before the map starts. A station is picked by a touch event placed from its map coordinates or
 * by a search, and the line and page choice dialogs are answered with choose. StationInfoActivity
 * is then built from the intent the map started, and its pages are checked as the flat list of
 * TextView texts. Every step that posts work is followed by settle, so views, pagers and dialogs
 * are up to date before anything is read.
 */
package com.mellevex.smrt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Station info: from a station tap in the route map's station-info tab to the
 * StationInfoActivity pages read from the timetable database, the station pager, the line chooser,
 * the favourite star, back to the map, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.mellevex.a.timetable", shadows = TimetableFixture.FixedClock.class)
public class StationInfoTest {

    @Test
    public void interchangeTapShowsTimetableFirstLastAndExits() throws Exception {
        TimetableFixture.setClock(9, 0);
        AppFixture.installDatabase();
        RouteMap map = startStationInfoMap();
        tap(map, "NS25");
        // At an interchange the line chooser comes first; item 1 picks the East West Line, so the
        // intent below targets EW13 rather than NS25.
        assertEquals(Arrays.asList("North South Line", "East West Line"), choose(1));
        // Item 0 of the page chooser is Weekday, and its index travels as the "Function" extra
        // checked two lines down.
        assertEquals(Arrays.asList("Weekday", "Saturday", "Sunday / Holiday", "First & Last Train", "Exits"), choose(0));
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals("EW13", intent.getStringExtra("Target"));
        assertEquals(0, intent.getIntExtra("Function", -1));
        StationInfoActivity info = Robolectric.buildActivity(StationInfoActivity.class, intent).setup().get();
        settle();

        // Weekday timetable, both ways, scrolled to the current hour (table times are wall clock - 2 h).
        View weekday = page(info, 0);
        List<String> rows = texts(weekday);
        assertEquals(Arrays.asList("to Pasir Ris", "to Raffles Place"), rows.subList(0, 2));
        // Each hour label sits between the rows of the two directions, so the row before "9" is
        // the Pasir Ris row and the row after it is the Raffles Place row.
        int nine = rows.indexOf("9");
        assertEquals("02(Pasir Ris) 12(Pasir Ris) 22(Pasir Ris) 32(Pasir Ris) 42(Pasir Ris) 52(Pasir Ris)", rows.get(nine - 1));
        assertEquals("07(Raffles Place) 17(Raffles Place) 27(Raffles Place) 37(Raffles Place) 47(Raffles Place) 57(Raffles Place)", rows.get(nine + 1));
        ScrollView scroll = weekday.findViewById(R.id.timetable_scroll_layout);
        ViewGroup hours = weekday.findViewById(R.id.timetable_content);
        // The expected child index assumes two children per hour starting at 5 o'clock, so 9:00
        // maps to child 2 * (9 - 5) = 8, and the scroll view must sit at that child's top.
        assertEquals(hours.getChildAt(2 * (9 - 5)).getTop(), scroll.getScrollY());
        assertTrue(scroll.getScrollY() > 0);

        // Sunday / Holiday: trains every 12 minutes.
        swipe(info, R.id.content_pager, 2);
        List<String> holiday = texts(page(info, 2));
        assertEquals("03(Raffles Place) 15(Raffles Place) 27(Raffles Place) 39(Raffles Place) 51(Raffles Place)",
                holiday.get(holiday.indexOf("9") + 1));

        swipe(info, R.id.content_pager, 3);
        List<String> firstLast = texts(page(info, 3));
        // The first seven texts are the page's headers; the next sixteen are two direction rows of
        // eight cells each: the stop codes padded with no-break spaces, the terminus, then the
        // times.
        assertEquals(Arrays.asList("\u00a0NS26\u00a0\u00a0EW14\u00a0", "Raffles Place", "5:57", "5:57", "6:27", "0:27", "-", "-",
                "\u00a0EW1\u00a0", "Pasir Ris", "5:32", "5:32", "6:02", "0:02", "-", "-"), firstLast.subList(7, 23));

        swipe(info, R.id.content_pager, 4);
        List<String> exits = texts(page(info, 4));
        assertTrue(exits.contains("150 North Bridge Road"));
        // The exit number keeps a trailing space after "Exit A", and exitRows trims it; here the
        // raw text is compared.
        assertEquals(Arrays.asList("Exit A ", "Raffles City", "Exit B ", "St Andrews Cathedral"),
                exits.subList(exits.size() - 4, exits.size()));
        // functionType follows the content pager, so after the swipe to the Exits page it reads 4,
        // the same index the page chooser uses.
        assertEquals(4, info.functionType);

        // Paging the station pager moves to the next station of the line.
        swipe(info, R.id.station_pager, info.stationPosition + 1);
        assertEquals("EW14", info.targetName);
        assertTrue(texts(page(info, 4)).contains("Raffles Place Park"));
    }

    @Test
    public void branchPagesAtTanahMerah() throws Exception {
        TimetableFixture.setClock(9, 0);
        AppFixture.installDatabase();
        RouteMap map = startStationInfoMap();
        // The search panel is opened from the menu before the target box is filled in; the search
        // button then starts the lookup.
        shadowOf(map).clickMenuItem(R.id.menu_search);
        ((TextView) map.findViewById(R.id.routemap_target_station)).setText("Tanah Merah");
        map.findViewById(R.id.routemap_func_search_btn).performClick();
        settle();
        // Item 4 is Exits, so exitRows below reads the page that is already showing.
        choose(4);
        StationInfoActivity info = Robolectric.buildActivity(StationInfoActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(Arrays.asList("A", "Tanah Merah bus stop"), exitRows(info));

        // The page before the branch post has no branch beside it: no choice, just the station.
        swipe(info, R.id.station_pager, info.stationPosition - 1);
        assertEquals(Arrays.asList("A", "Changi General Hospital"), exitRows(info));

        // The first page after the post asks which branch; Expo reloads the pager on the branch line.
        swipe(info, R.id.station_pager, info.stationPosition + 2);
        assertEquals(Arrays.asList("Bedok", "Expo"), choose(1));
        // After Expo is chosen the adapter is rebuilt on the branch line, so the current position
        // now reads Expo and the next page reads Changi Airport.
        assertEquals("Expo", info.stationAdapter.getPageTitle(info.stationPosition));
        assertEquals("Changi Airport", info.stationAdapter.getPageTitle(info.stationPosition + 1));
        assertEquals("CG1", info.targetName);
        assertEquals(Arrays.asList("A", "Singapore Expo"), exitRows(info));
    }

    @Test
    public void searchLineChooserFavouriteAndBack() throws Exception {
        TimetableFixture.setClock(9, 0);
        AppFixture.installDatabase();
        RouteMap map = startStationInfoMap();
        tap(map, "NS25");
        // Item 0 on the line chooser keeps the North South Line, so the next page after the
        // station reads Raffles Place.
        choose(0);
        choose(4);
        Intent opened = shadowOf(map).getNextStartedActivity();
        StationInfoActivity info = Robolectric.buildActivity(StationInfoActivity.class, opened).setup().get();
        settle();
        assertEquals("Raffles Place", info.stationAdapter.getPageTitle(info.stationPosition + 1));

        shadowOf(info).clickMenuItem(R.id.menu_search);
        ((TextView) info.findViewById(R.id.search_target_station)).setText("City Hall");
        // Searching inside StationInfoActivity runs through the same line chooser as the map, and
        // the pager jumps to the found station.
        info.findViewById(R.id.search_panel_btn).performClick();
        settle();
        assertEquals(Arrays.asList("North South Line", "East West Line"), choose(1));
        assertEquals("Bugis", info.stationAdapter.getPageTitle(info.stationPosition - 1));
        assertEquals("EW13", info.targetName);
        assertEquals(Arrays.asList("A", "Raffles City", "B", "St Andrews Cathedral"), exitRows(info));

        shadowOf(info).clickMenuItem(R.id.menu_favorite);
        AlertDialog favourite = shownDialog();
        // The favourite prompt names the station and the page title in brackets, then the fixed
        // prompt text on the next line.
        assertEquals("[City Hall - Exits]\n" + info.getString(R.string.favorite_will_add), shadowOf(favourite).getMessage());

        // Back hands the shown station to the route map, which selects it.
        info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        Intent result = shadowOf(info).getResultIntent();
        Station shown = ServiceLocator.getRouteMap().getStation(result.getIntExtra("StationIdx", -1));
        assertEquals("EW13", shown.getId());
        // Handing the result back to the map is what makes it select that station and update the
        // help text.
        shadowOf(map).receiveResult(opened, Activity.RESULT_OK, result);
        settle();
        TextView help = (TextView) ((TextSwitcher) map.findViewById(R.id.routemap_help_panel_text)).getCurrentView();
        assertEquals("City Hall Station selected", help.getText().toString());
    }

    @Test
    public void withoutDatabaseTheTapAsksForIt() throws Exception {
        // No database is installed here, so the tap has to stop at the prompt and no activity may
        // start.
        RouteMap map = startStationInfoMap();
        tap(map, "NS23");
        AlertDialog alert = shownDialog();
        assertEquals(map.getString(R.string.message_must_have_database), shadowOf(alert).getMessage());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void stationWithoutRowsShowsEmptyPages() throws Exception {
        TimetableFixture.setClock(9, 0);
        File database = AppFixture.installDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Removing NS27's time rows and clearing its column in both common tables leaves the
        // station with no data at all.
        db.execSQL("DELETE FROM NS_TIME WHERE STATION_ID = 'NS27'");
        db.execSQL("UPDATE NS_COMMON_UP SET NS27 = NULL");
        db.execSQL("UPDATE NS_COMMON_DOWN SET NS27 = NULL");
        db.close();
        RouteMap map = startStationInfoMap();
        tap(map, "NS27");
        choose(0);
        StationInfoActivity info = Robolectric.buildActivity(StationInfoActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        settle();
        List<String> weekday = texts(page(info, 0));
        int nine = weekday.indexOf("9");
        // Each hour still gets its label and two empty direction rows, so from index nine - 4 the
        // list runs "", "8", "", "", "9", "".
        assertEquals(Arrays.asList("", "8", "", "", "9", ""), weekday.subList(nine - 4, nine + 2));
        swipe(info, R.id.content_pager, 3);
        // Only the seven header texts are left on the first and last train page when there are no
        // rows, and the activity keeps running.
        assertEquals(7, texts(page(info, 3)).size());
        assertFalse(info.isFinishing());
    }

    @Test
    public void layoutPageKeepsTheTextAroundTagsAndALoneHash() throws Exception {
        TimetableFixture.setClock(9, 0);
        File database = AppFixture.installDatabase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // A lone "#2" is appended to the station's normal layout text, so the page must keep it as
        // plain text next to the tag it renders.
        db.execSQL("UPDATE NS_LAYOUT SET INFORMATION = INFORMATION || ' #2' WHERE STATION_ID = 'NS25' AND TYPE = 'NORMAL'");
        db.close();
        RouteMap map = startStationInfoMap();
        tap(map, "NS25");
        choose(0);
        choose(0);
        StationInfoActivity info = Robolectric.buildActivity(StationInfoActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        settle();
        // The page the content pager shows first where the catalog has no timetables.
        Fragment layout = new com.mellevex.smrt.fragment.StationLayoutFragment(info, ServiceLocator.getRouteMap().getStationByCode("NS25"));
        info.getSupportFragmentManager().beginTransaction().add(R.id.content_pager, layout).commit();
        settle();
        // The line name and the EW13 tag come out with no-break spaces, while " #2" stays as it
        // was written.
        assertEquals(Arrays.asList("B1", "Concourse", "Transfer to the East\u00a0West\u00a0Line at \u00a0EW13\u00a0 #2"),
                texts(layout.getView()).subList(0, 3));
    }

    @Test
    public void recreatedScreenKeepsOneFragmentPerStationPage() throws Exception {
        TimetableFixture.setClock(9, 0);
        AppFixture.installDatabase();
        RouteMap map = startStationInfoMap();
        tap(map, "NS23");
        choose(0);
        org.robolectric.android.controller.ActivityController<StationInfoActivity> screen =
                Robolectric.buildActivity(StationInfoActivity.class, shadowOf(map).getNextStartedActivity()).setup();
        settle();
        int pages = titlePages(screen.get());
        // Recreating restores the fragment manager's fragments, and the count must match so
        // restored title pages are not added a second time.
        screen.recreate();
        settle();
        assertEquals(pages, titlePages(screen.get()));
    }

    /**
     * Counts only StationTitleFragment instances among the activity's fragments; the content pages
     * don't count.
     */
    private static int titlePages(StationInfoActivity info) {
        int count = 0;
        for (Fragment fragment : info.getSupportFragmentManager().getFragments()) {
            count += fragment instanceof com.mellevex.smrt.fragment.StationTitleFragment ? 1 : 0;
        }
        return count;
    }

    /** Starts the app and switches the route map to its station-info tab. */
    private static RouteMap startStationInfoMap() throws Exception {
        RouteMap map = AppFixture.start(RouteMap.class).get();
        ((ViewPager) map.findViewById(R.id.contents_pager)).setCurrentItem(2);
        AppFixture.idle();
        return map;
    }

    /** Taps the station's indicator on the map. */
    private static void tap(RouteMap map, String id) throws Exception {
        // The station's row is used as x and its column as y when it is projected onto the view.
        Station station = ServiceLocator.getRouteMap().getStationByCode(id);
        View gl = (View) field(map, "glView");
        Viewport vp = ((PhotoView) field(map, "mapView")).getViewport();
        // Screen x is the map offset from the viewport centre, scaled, plus half the view width;
        // with row 100, viewport x 80, scale 2 and width 400 that gives (100 - 80) * 2 + 200 =
        // 240.
        float x = (station.getRow() - vp.getX()) * vp.getScale() + gl.getWidth() / 2f;
        float y = (station.getCol() - vp.getY()) * vp.getScale() + gl.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make up the tap; both go to the view
        // field read by reflection.
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * Reads a private RouteMap field by reflection; setAccessible is needed because the field is
     * not visible to the test.
     */
    private static Object field(RouteMap map, String name) throws Exception {
        Field field = RouteMap.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(map);
    }

    /** Picks an item of the dialog on screen and returns the items it offered. */
    private static List<String> choose(int item) {
        // The items are copied before the click, because clicking the item can dismiss the dialog
        // and open the next one.
        AlertDialog dialog = shownDialog();
        List<String> items = new ArrayList<>();
        for (CharSequence text : shadowOf(dialog).getItems()) {
            items.add(text.toString());
        }
        // Assumes a dialog is showing; if none is, shownDialog returns null and this throws.
        shadowOf(dialog).clickOnItem(item);
        settle();
        return items;
    }

    /** The last dialog shown that is still up, leaving out the wait dialogs' spinners. */
    private static AlertDialog shownDialog() {
        AlertDialog shown = null;
        // The list keeps every dialog shown so far, so the loop keeps the last one still showing
        // and returns null when none is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it has to be ruled out by name or a wait
            // spinner would be returned.
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                shown = (AlertDialog) dialog;
            }
        }
        return shown;
    }

    private static void swipe(StationInfoActivity info, int pagerId, int page) {
        ((ViewPager) info.findViewById(pagerId)).setCurrentItem(page);
        settle();
    }

    private static View page(StationInfoActivity info, int page) {
        // getItem is expected to return the adapter's existing fragment for that position, and its
        // view is null until the page has been created.
        return ((Fragment) info.contentAdapter.getItem(page)).getView();
    }

    /** The exits page's exit numbers and what is near each. */
    private static List<String> exitRows(StationInfoActivity info) {
        // Moves the content pager to Exits first, so exitRows always reads that page whatever was
        // showing before.
        swipe(info, R.id.content_pager, 4);
        List<String> rows = new ArrayList<>();
        for (String text : texts(page(info, 4).findViewById(R.id.station_info_exit_info))) {
            // "Exit A " becomes "A"; texts without the prefix, such as what is near the exit, pass
            // through unchanged.
            rows.add(text.startsWith("Exit ") ? text.substring(5).trim() : text);
        }
        return rows;
    }

    /** The texts of every TextView under the view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView adds its own text and stops, so texts nested in compound widgets are not read
        // twice.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void settle() {
        AppFixture.idle();
        // Runs main-looper tasks due within the next second, so posted pager and scroll work
        // happens; the idles around it drain whatever those tasks queued.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppFixture.idle();
    }
}
