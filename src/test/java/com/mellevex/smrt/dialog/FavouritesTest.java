/*
 * These tests cover the favourites saved with the star on the arrival, path, station info and map
 * view screens, and how the route map's favourites menu lists and reopens them. Each test starts
 * with the clock at 9:00, the database installed and the route map running in the shared map
 * field. A screen is reached by typing into the map's search boxes and capturing the intent it
 * starts, then built with Robolectric and starred through star. The favourites helper opens the
 * menu for the current tab, so which list shows depends on the tab chosen with tab.
 */
package com.mellevex.smrt.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevex.data.TimetableFixture;
import com.mellevex.smrt.AppFixture;
import com.mellevex.smrt.R;
import com.mellevex.smrt.activity.AboutUsActivity;
import com.mellevex.smrt.activity.ArrivalInfoActivity;
import com.mellevex.smrt.activity.MapViewActivity;
import com.mellevex.smrt.activity.PathInfoActivity;
import com.mellevex.smrt.activity.StationInfoActivity;
import com.mellevex.smrt.main.RouteMap;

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
 * Favourites saved with the star on the four screens, listed and opened from the route
 * map's favourites menu, toggled and reset in the list; About and Help.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.mellevex.a.timetable", shadows = TimetableFixture.FixedClock.class)
public class FavouritesTest {

    /**
     * Set again before each test by startApp, so no state is carried between tests.
     */
    RouteMap map;

    @Before
    public void startApp() throws Exception {
        TimetableFixture.setClock(9, 0);
        AppFixture.installDatabase();
        map = AppFixture.start(RouteMap.class).get();
    }

    @Test
    public void arrivalStationIsListedAndOpensItsScreenAgain() {
        // Tab 1 is the arrival tab; with nothing saved the menu shows a toast instead of a list,
        // so favourites returns null.
        tab(1);
        assertNull(favourites());
        assertEquals(map.getString(R.string.favorite_list_empty), ShadowToast.getTextOfLatestToast());

        Intent opened = searchTarget("Bugis");
        assertEquals("EW12", opened.getStringExtra("Target"));
        // The arrival screen is built from the captured intent so that its star saves EW12.
        star(Robolectric.buildActivity(ArrivalInfoActivity.class, opened).setup().get());

        ListView list = favourites();
        assertEquals(1, list.getCount());
        assertEquals("Bugis", text(list, 0, R.id.favorite_station));
        assertEquals("East West Line", text(list, 0, R.id.favorite_line));
        // Tapping the row reopens the arrival screen with the same target, and only one intent is
        // started.
        shadowOf(list).performItemClick(0);
        AppFixture.idle();
        Intent again = shadowOf(map).getNextStartedActivity();
        assertEquals(ArrivalInfoActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("EW12", again.getStringExtra("Target"));
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void pathFavouriteRerunsItsSearch() {
        PathInfoActivity result = Robolectric.buildActivity(PathInfoActivity.class,
                searchPath("Somerset", "Pasir Ris")).setup().get();
        // star is called twice on the same screen: the first adds the path and the second gets the
        // already-saved message.
        assertTrue(star(result).endsWith(map.getString(R.string.favorite_will_add)));
        assertTrue(star(result).endsWith(map.getString(R.string.favorite_already_on_list)));
        assertTrue(map.getDatabasePath("favoritepath.db").exists());

        // This second search is not starred, so the list must still hold only the first path.
        searchPath("Marina Bay", "Changi Airport");
        ListView list = favourites();
        assertEquals(1, list.getCount());
        assertEquals("Somerset - Pasir Ris", text(list, 0, R.id.favorite_title));
        shadowOf(list).performItemClick(0);
        AppFixture.idle();
        // Opening a saved path fills the map's info text with an arrow between the stations and a
        // trailing space, then runs the search again.
        assertEquals("Somerset \u2192 Pasir Ris ",
                ((TextView) map.findViewById(R.id.routemap_info_text1)).getText().toString());
        assertEquals(PathInfoActivity.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stationInfoAndMapViewKeepTheirOwnFavourites() {
        // Tab 2 is station info and tab 3 is map view, and each keeps its own list.
        tab(2);
        Intent info = searchTarget("Bras Basah");
        star(Robolectric.buildActivity(StationInfoActivity.class, info).setup().get());
        tab(3);
        Intent street = searchTarget("Changi Airport");
        star(Robolectric.buildActivity(MapViewActivity.class, street).setup().get());

        ListView list = favourites();
        assertEquals(1, list.getCount());
        // On tab 3 only the map view favourite is listed, and reopening it targets CG2.
        assertEquals("Changi Airport", text(list, 0, R.id.favorite_station));
        shadowOf(list).performItemClick(0);
        AppFixture.idle();
        assertEquals("CG2", shadowOf(map).getNextStartedActivity().getStringExtra("Target"));

        tab(2);
        list = favourites();
        assertEquals(1, list.getCount());
        // The station info entry names the page chosen in searchTarget, which picks item 1,
        // Saturday.
        assertEquals("Bras Basah - Saturday", text(list, 0, R.id.favorite_station));
        shadowOf(list).performItemClick(0);
        AppFixture.idle();
        Intent again = shadowOf(map).getNextStartedActivity();
        assertEquals(StationInfoActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(info.getStringExtra("Target"), again.getStringExtra("Target"));
        // Function 1 matches that Saturday choice, so the favourite reopens the same page.
        assertEquals(1, again.getIntExtra("Function", -1));
    }

    @Test
    public void listStarRemovesAndReAddsAndResetEmptiesTheList() {
        tab(2);
        star(Robolectric.buildActivity(StationInfoActivity.class, searchTarget("Bugis")).setup().get());
        ListView list = favourites();
        // The row's star removes the entry; after that the menu finds nothing and returns null.
        list.getChildAt(0).findViewById(R.id.favorite_button).performClick();
        assertEquals(map.getString(R.string.favorite_deleted), ShadowToast.getTextOfLatestToast());
        assertNull(favourites());
        // The old list's row is still on hand, and its star adds the same entry back.
        list.getChildAt(0).findViewById(R.id.favorite_button).performClick();
        assertEquals(map.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());

        list = favourites();
        assertEquals(1, list.getCount());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // The list dialog's negative button asks for confirmation first.
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFixture.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.favorite_reset_confirm),
                ((TextView) confirm.findViewById(R.id.custom_dialog_message)).getText().toString());
        // Declining the confirmation leaves the list dialog on screen.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFixture.idle();
        assertTrue(shown.isShowing());
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFixture.idle();
        // Accepting with the positive button empties the list, so the next menu shows only the
        // empty toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        assertNull(favourites());
        assertEquals(map.getString(R.string.favorite_list_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutRowsHandOnToTheSystem() {
        ListView drawer = (ListView) map.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(3);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        ExpandableListView sections = (ExpandableListView) about.findViewById(R.id.about_detail);
        // Six groups are expected; groups 2 to 5 start intents and group 1 only expands.
        assertEquals(6, sections.getExpandableListAdapter().getGroupCount());

        String[] expected = {"android.intent.action.SENDTO mailto:feedback@example.com",
                "android.intent.action.VIEW https://example.com/smrt-express/translate",
                "android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.mellevex.smrt",
                "android.intent.action.VIEW https://play.google.com/store/apps/developer?id=Mellevex"};
        for (int group = 2; group <= 5; group++) {
            clickGroup(sections, group);
            Intent sent = shadowOf(about).getNextStartedActivity();
            // expected[group - 2] lines up each group from 2 to 5 with its action and data URI, in
            // that order.
            assertEquals(expected[group - 2], sent.getAction() + " " + sent.getData());
        }
        clickGroup(sections, 1);
        assertTrue(sections.isGroupExpanded(1));
        // Without a mail app the feedback group opens like the others.
        shadowOf(about.getApplication()).checkActivities(true);
        clickGroup(sections, 2);
        assertTrue(sections.isGroupExpanded(2));
    }

    @Test
    public void helpDialogShowsTheSections() {
        // The help dialog is shown on the map itself, so the intent it starts is read from the
        // map.
        HelpDialog help = new HelpDialog(map);
        help.show();
        AppFixture.idle();
        ExpandableListView sections = (ExpandableListView) help.findViewById(android.R.id.list);
        assertEquals(6, sections.getExpandableListAdapter().getGroupCount());
        assertEquals("How to use", sections.getExpandableListAdapter().getGroup(1).toString());
        clickGroup(sections, 1);
        assertTrue(sections.isGroupExpanded(1));
        clickGroup(sections, 2);
        // Group 2 of help starts a mailto intent while any activity may take it.
        assertEquals("mailto:feedback@example.com", shadowOf(map).getNextStartedActivity().getDataString());
        shadowOf(map.getApplication()).checkActivities(true);
        // With no activity able to take it, the same group expands instead.
        clickGroup(sections, 2);
        assertTrue(sections.isGroupExpanded(2));
    }

    private void tab(int index) {
        ((ViewPager) map.findViewById(R.id.contents_pager)).setCurrentItem(index);
        AppFixture.idle();
    }

    /** Types a station in the route map's search box and returns the screen it opens. */
    private Intent searchTarget(String name) {
        ((TextView) map.findViewById(R.id.routemap_target_station)).setText(name);
        map.findViewById(R.id.routemap_func_search_btn).performClick();
        AppFixture.idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog can still return a closed dialog, so isShowing tells whether a page
        // choice is really waiting.
        if (choice != null && choice.isShowing()) {
            // Station info asks for the page first: take "Saturday".
            shadowOf(choice).clickOnItem(1);
            AppFixture.idle();
        }
        // Returns null if the search started no activity.
        return shadowOf(map).getNextStartedActivity();
    }

    private Intent searchPath(String from, String to) {
        ((TextView) map.findViewById(R.id.routemap_start_station)).setText(from);
        ((TextView) map.findViewById(R.id.routemap_end_station)).setText(to);
        map.findViewById(R.id.routemap_path_search_btn).performClick();
        AppFixture.idle();
        return shadowOf(map).getNextStartedActivity();
    }

    /** Taps the screen's star and confirms; returns the message the dialog showed. */
    private static String star(Activity screen) {
        // Idling first lets the screen finish loading before its menu is used.
        AppFixture.idle();
        shadowOf(screen).clickMenuItem(R.id.menu_favorite);
        AppFixture.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the positive button is pressed, since the button closes the
        // dialog.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        return message;
    }

    /** Opens the route map's favourites menu; null when no list was shown. */
    private ListView favourites() {
        // Clearing the last dialog means a null result proves the menu showed no list, rather than
        // returning an older dialog.
        ShadowAlertDialog.reset();
        shadowOf(map).clickMenuItem(R.id.menu_favorite);
        AppFixture.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return null;
        }
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        // populateItems lays out the rows so getChildAt and findViewById work on them in the
        // tests.
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(ListView list, int row, int id) {
        // Reads a child of a row that populateItems has laid out; row must be within the laid-out
        // children.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // The group is turned into a packed position and then into its flat list index, which is
        // what performItemClick expects.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(null, flat, list.getItemIdAtPosition(flat));
        AppFixture.idle();
    }
}
