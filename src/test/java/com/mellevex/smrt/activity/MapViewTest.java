/*
 * Drives the route map's map-view mode under Robolectric. Before each test the timetable database
 * is installed, the app is started through Splash up to RouteMap, and the fourth tab is clicked.
 * Tests pick stations by tapping a screen point computed from the map viewport or by searching a
 * name. They answer dialogs by item text, build the MapViewActivity that RouteMap started, page
 * its station pager and check that the map camera sits on the expected station at zoom 17. Station
 * coordinates come from ServiceLocator's route map, which the app start loads.
 */
package com.mellevex.smrt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.gallery3d.ui.PhotoView;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.smrt.AppFixture;
import com.mellevex.smrt.R;
import com.mellevex.smrt.main.RouteMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Map view: a station of the route map in map-view mode, shown on the street map. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    private RouteMap routeMap;

    @Before
    public void startInMapView() throws Exception {
        // The database has to be in place before start, because the app opens it while starting.
        AppFixture.installDatabase();
        routeMap = AppFixture.start(RouteMap.class).get();
        // The fourth tab is the map view.
        ViewGroup tabs = (ViewGroup) routeMap.findViewById(R.id.sliding_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        // Runs the tab click's posted work, so map-view mode is on before a test taps.
        AppFixture.idle();
    }

    @Test
    public void tapOnTransferStationAsksLineThenCentresMapOnIt() {
        // A transfer station starts no activity at first; a line chooser dialog opens, and the map
        // screen's intent only appears once choose picks a line.
        assertNull(tap("NS25"));
        choose("East West Line");
        MapViewActivity screen = open(shadowOf(routeMap).getNextStartedActivity());
        assertCamera("EW13", screen);
        // Offset 0 is the current page and -1/1 its neighbours along the chosen line, so EW13 sits
        // between Bugis and Raffles Place.
        assertEquals("City Hall", title(screen, 0));
        assertEquals("Bugis", title(screen, -1));
        assertEquals("Raffles Place", title(screen, 1));
    }

    @Test
    public void pagingMovesCameraAndBackReturnsStationToRouteMap() {
        // The intent is kept because receiveResult matches the result against the request that
        // started the screen.
        Intent intent = tap("NS23");
        MapViewActivity screen = open(intent);
        // Each page step moves the camera one station along the line: NS23 to NS24 to NS25, then
        // back to NS24.
        page(screen, 1);
        assertCamera("NS24", screen);
        page(screen, 1);
        assertCamera("NS25", screen);
        page(screen, -1);
        assertCamera("NS24", screen);
        assertEquals("Dhoby Ghaut", title(screen, 0));

        // Back finishes MapViewActivity with a result code and intent.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        // The two activities were built separately, so the result is passed to routeMap by hand
        // from the finished screen's shadow.
        shadowOf(routeMap).receiveResult(intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        AppFixture.idle();
        TextView help = (TextView) ((TextSwitcher) routeMap.findViewById(R.id.routemap_help_panel_text))
                .getCurrentView();
        // The station on screen when back was pressed, NS24 (Dhoby Ghaut), becomes RouteMap's
        // selected station in the help panel.
        assertEquals("Dhoby Ghaut" + routeMap.getString(R.string.common_station)
                + routeMap.getString(R.string.routemap_help_panel_station_selected), help.getText().toString());
    }

    @Test
    public void lineChooserSwitchesLines() {
        // Choosing the North South Line at NS25 puts Dhoby Ghaut on the page before it.
        tap("NS25");
        choose("North South Line");
        MapViewActivity screen = open(shadowOf(routeMap).getNextStartedActivity());
        assertEquals("Dhoby Ghaut", title(screen, -1));

        // searchView is read straight from the activity; searching City Hall, a transfer station,
        // raises the line chooser again inside the map screen.
        screen.searchView.setText("City Hall");
        screen.findViewById(R.id.search_panel_btn).performClick();
        choose("East West Line");
        assertCamera("EW13", screen);
        assertEquals("City Hall", title(screen, 0));
        assertEquals("Bugis", title(screen, -1));
    }

    @Test
    public void pagingPastBranchPostAsksForBranchOrMovesOn() {
        // A search by name returns the map screen's intent directly, with no line chooser before
        // it.
        MapViewActivity screen = open(search("Tanah Merah"));
        assertCamera("EW4", screen);
        page(screen, -1);
        assertCamera("EW3", screen);
        // Two pages forward from EW3 goes past EW4, where the line branches, so a dialog asks
        // which way; picking Expo puts the camera on CG1.
        page(screen, 2);
        choose("Expo");
        assertCamera("CG1", screen);
        assertEquals("Expo", title(screen, 0));
    }

    @Test
    public void favouriteTakesTheStationPickedAfterABranchPost() {
        MapViewActivity screen = open(search("Tanah Merah"));
        // One page forward from Tanah Merah already reaches the branch, so the chooser appears
        // here.
        page(screen, 1);
        choose("Expo");
        // The favourite dialog names the station chosen after the branch, not Tanah Merah, where
        // the screen opened.
        assertEquals("[Expo]\n" + screen.getString(R.string.favorite_will_add), favourite(screen));
    }

    @Test
    public void withoutNetworkTapShowsAlertInsteadOfMap() {
        ConnectivityManager manager = (ConnectivityManager) routeMap.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap starts no activity and an alert with
        // message_network_alert is shown in its place.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(tap("NS23"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(routeMap.getString(R.string.message_network_alert),
                shadowOf(alert).getMessage().toString());
    }

    // --- helpers ---

    /** Taps the station on RouteMap's map and returns the intent the tap starts, if any. */
    private Intent tap(String code) {
        // The tap point works out as (map coordinate − viewport position) × scale + half the view
        // size, with the station's row as x and its column as y. For example, row 500, viewport x
        // 400, scale 0.5 and width 1080 give 100 × 0.5 + 540 = 590.
        Station station = ServiceLocator.getRouteMap().getStationByCode(code);
        // The second child of gl_container is the view that takes the touches.
        View gl = ((ViewGroup) routeMap.findViewById(R.id.gl_container)).getChildAt(1);
        com.android.gallery3d.ui.Viewport vp =
                ReflectionHelpers.<PhotoView>getField(routeMap, "mapView").getViewport();
        float x = (station.getRow() - vp.getX()) * vp.getScale() + gl.getWidth() / 2f;
        float y = (station.getCol() - vp.getY()) * vp.getScale() + gl.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFixture.idle();
        // Returns null if the tap started nothing, and removes the intent it returns from the
        // shadow's queue.
        return shadowOf(routeMap).getNextStartedActivity();
    }

    /** Searches the name on RouteMap's search panel and returns the intent the search starts. */
    private Intent search(String name) {
        ((TextView) routeMap.findViewById(R.id.routemap_target_station)).setText(name);
        routeMap.findViewById(R.id.routemap_func_search_btn).performClick();
        AppFixture.idle();
        return shadowOf(routeMap).getNextStartedActivity();
    }

    /** Picks the item with this text in the dialog on screen. */
    private static void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // Items are matched by the exact text of their toString; a label that is not present fails
        // with the AssertionError below.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(item)) {
                shadowOf(dialog).clickOnItem(i);
                AppFixture.idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static MapViewActivity open(Intent intent) {
        // A null intent fails here with a NullPointerException before any screen is built.
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        MapViewActivity screen = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
        AppFixture.idle();
        return screen;
    }

    /** Opens the screen's favourite dialog and returns its message. */
    private static String favourite(Activity screen) {
        // Goes through the options menu item, the same path a user's menu tap takes.
        shadowOf(screen).clickMenuItem(R.id.menu_favorite);
        AppFixture.idle();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Swipes the station pager by this many pages. */
    private static void page(Activity screen, int offset) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.contents_pager);
        // Offsets are relative to the current page; idle lets the page-change handling move the
        // camera before the caller checks it.
        pager.setCurrentItem(pager.getCurrentItem() + offset);
        AppFixture.idle();
    }

    /** The pager title at this offset from the page the indicator marks. */
    private static String title(Activity screen, int offset) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.contents_pager);
        // The page title at current + offset, turned into a string with String.valueOf.
        return String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem() + offset));
    }

    /** The map's camera is on the station, at the zoom the screen asks for. */
    private static void assertCamera(String code, Activity screen) {
        Station station = ServiceLocator.getRouteMap().getStationByCode(code);
        CameraPosition camera = ((MapFragment) screen.getFragmentManager()
                .findFragmentById(R.id.fragment_map)).getMap().getCameraPosition();
        // The 1e-9 tolerance asks for the camera target to be the station's own coordinates; the
        // zoom must be exactly 17.
        assertEquals(station.getLat(), camera.target.latitude, 1e-9);
        assertEquals(station.getLng(), camera.target.longitude, 1e-9);
        assertEquals(17f, camera.zoom, 0f);
    }
}
