/*
 * Drives the route map app under Robolectric against a local HTTP repository on port 18080,
 * checking the startup config fetch, the timetable database download, the update and repair
 * prompts, and the settings screen. Before each test, startRepository launches a Python server
 * script, marks external storage as mounted and registers free space for it; after each test the
 * process is stopped. Tests that need a different answer call ownRepository, which stops that
 * process and serves the same port from an in-JVM HttpServer with their own handler. The helpers
 * startRouteMap, awaitDownload and latestAlert wait on background threads or poll, calling
 * AppFixture.idle, before dialogs, toasts and preferences are checked.
 */
package com.mellevex.smrt.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.AppFixture;
import com.mellevex.smrt.R;
import com.mellevex.smrt.activity.StationInfoActivity;
import com.mellevex.smrt.main.RouteMap;
import com.mellevex.smrt.task.ConfigLoadThread;
import com.mellevex.smrt.util2.StorageUtils;
import com.mellevex.smrt.widget.Panel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Settings, the remote config and the timetable database download, with the repository stand-in
 * (stubs/repo/server.py) on the port app_repo_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The server script's process for the current test; ownRepository stops it early and
     * stopRepository stops it again at the end.
     */
    private Process server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's default shared preferences, read directly by the assertions to see what the config
     * load and settings saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void startRepository() throws Exception {
        // The stand-in exits at once while another one holds the port; it is tried again.
        String line = null;
        // Up to 300 starts: the first at once, then one second apart. readLine gives null when the
        // script exits without printing, which keeps the loop going.
        for (int tries = 0; line == null && tries < 300; tries++) {
            Thread.sleep(tries == 0 ? 0 : 1000);
            server = new ProcessBuilder("python3", "stubs/repo/server.py", "18080")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Only the first output line is read; it must announce the server before the test goes
            // on.
            line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
        assertTrue("repository stand-in: " + line, line != null && line.startsWith("serving"));
        // The download code checks storage state and free space, so every test starts with mounted
        // storage and 50000 free and available blocks out of 100000.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void stopRepository() throws Exception {
        // waitFor makes sure the script has exited before the next test starts its own. When
        // ownRepository already stopped it, both calls return at once on the finished process.
        server.destroy();
        server.waitFor();
    }

    @Test
    public void freshStartDownloadsDatabaseAndTimetablesShowTrains() throws Exception {
        RouteMap map = startRouteMap();
        AlertDialog ask = latestAlert();
        // The download prompt shows the message, a newline, the size label and the size the
        // repository reports, here "396.0KB".
        assertEquals(context.getString(R.string.title_db_download), shadowOf(ask).getTitle().toString());
        assertEquals(context.getString(R.string.message_db_download) + "\n"
                + context.getString(R.string.common_db_size) + "396.0KB", shadowOf(ask).getMessage().toString());
        // The remote config is stored: database language and the ad type per page.
        assertEquals("en", prefs.getString("database_lang", null));
        assertEquals("BANNER", prefs.getString("page_ad_0", null));

        // Accepting the prompt starts the download; awaitDownload then polls for its closing
        // toast.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDownload();
        ArrivalRepository repo = ServiceLocator.getArrivalRepository();
        assertTrue(repo.isAvailable());
        assertEquals("20161201", repo.getVersion());
        assertEquals(context.getString(R.string.message_database_downloaded), ShadowToast.getTextOfLatestToast());
        assertFalse("progress closed", ShadowDialog.getLatestDialog().isShowing());
        // The database lands under a folder named after database_lang ("en"), and the downloaded
        // .zip next to it is gone after unpacking.
        File database = new File(StorageUtils.getExternalDirPath(context) + "en/station.sqlite");
        assertTrue(database.isFile());
        assertFalse(new File(database.getPath() + ".zip").exists());

        // The settings (menu) show the version.
        assertEquals("20161201" + context.getString(R.string.preference_summary_database_loaded),
                openSettings(map).findPreference("preference_app_database").getSummary().toString());

        // Without a restart, the timetable screen the map opens shows trains.
        Intent intent = new Intent(map, StationInfoActivity.class).putExtra("Target", "NS25").putExtra("Function", 0);
        // The timetable screen is built straight from the intent the map would send, to show that
        // the new database is used without restarting the app.
        Activity timetable = Robolectric.buildActivity(StationInfoActivity.class, intent).setup().get();
        AppFixture.idle();
        // The whole row of departures must be the text of one TextView found anywhere in the
        // window.
        assertTrue(texts(timetable.getWindow().getDecorView())
                .contains("06(Somerset) 16(Somerset) 26(Somerset) 36(Somerset) 46(Somerset) 56(Somerset)"));
    }

    @Test
    public void oldDatabaseAsksUpdateAndBrokenAsksRepair() throws Exception {
        // Rewriting the stored version to 20150101 makes the installed database older than the
        // served 20161201, so startup asks to update instead of to download.
        File database = AppFixture.installDatabase();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(database.getPath(), null, 0);
        db.execSQL("UPDATE DATABASE_VERSION SET DATABASE_VERSION = '20150101'");
        db.close();
        startRouteMap();
        assertEquals(context.getString(R.string.title_db_update), shadowOf(latestAlert()).getTitle().toString());
        assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith(context.getString(R.string.message_db_update)));
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDownload();
        assertEquals("20161201", ServiceLocator.getArrivalRepository().getVersion());

        // Overwriting the file with plain text leaves a file that cannot be opened as a database,
        // which must lead to the repair message on the next start.
        try (FileOutputStream out = new FileOutputStream(database)) {
            out.write("not a database".getBytes());
        }
        startRouteMap();
        assertTrue(shadowOf(latestAlert()).getMessage().toString().startsWith(context.getString(R.string.message_db_repair)));
    }

    @Test
    public void settingsChangesReachRouteMapAndHomeStationIsSavedAsKey() throws Exception {
        AppFixture.installDatabase();
        RouteMap map = startRouteMap();
        // With the installed database current, startup shows no alert at all.
        assertNull("the current database asks nothing", latestAlert());
        Panel searchPanel = (Panel) map.findViewById(R.id.routemap_search_panel);
        assertFalse(searchPanel.isOpen());

        PrefFragment settings = openSettings(map);
        // Toggling the preference must open the search panel of the already running map, not only
        // save a value.
        click(settings, "preference_show_search_box");
        assertTrue(searchPanel.isOpen());

        // The home station row is usable once the map no longer starts at the last location.
        assertFalse(settings.findPreference("preference_app_station").isEnabled());
        click(settings, "preference_routemap_last_location");
        assertTrue(settings.findPreference("preference_app_station").isEnabled());
        click(settings, "preference_app_station");
        AutoCompleteTextView field = (AutoCompleteTextView) settings.stationDialog.findViewById(R.id.preference_init_station);
        field.setText("Raffles Place");
        settings.stationDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        // The typed station name is stored as its code, "NS26", not as the name.
        assertEquals("NS26", prefs.getString("preference_app_station", null));

        // An unknown name saves nothing and offers the dialog again.
        click(settings, "preference_app_station");
        field = (AutoCompleteTextView) settings.stationDialog.findViewById(R.id.preference_init_station);
        field.setText("Nowhere");
        settings.stationDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        AlertDialog missing = latestAlert();
        assertEquals(context.getString(R.string.message_station_does_not_exist), shadowOf(missing).getMessage().toString());
        // The earlier code stays in place after an unknown name.
        assertEquals("NS26", prefs.getString("preference_app_station", null));
        missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFixture.idle();
        // Confirming the error alert brings the station dialog back for another try.
        assertTrue(settings.stationDialog.isShowing());
    }

    @Test
    public void withoutNetworkNothingIsAsked() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, startup must neither fetch the config (database_lang stays
        // unset) nor ask anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        startRouteMap();
        assertNull(latestAlert());
        assertNull(prefs.getString("database_lang", null));
    }

    @Test
    public void downloadWithoutFreeSpaceShowsError() throws Exception {
        // Zero free and available blocks make the download stop with the out-of-space alert.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 0, 0);
        startRouteMap();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog error = null;
        // Polls up to 400 times, 25 ms apart (10 s); latestAlert calls AppFixture.idle itself on
        // each pass.
        for (int i = 0; i < 400 && (error = latestAlert()) == null; i++) {
            Thread.sleep(25);
        }
        assertEquals(context.getString(R.string.down_sd_not_enough_memory), shadowOf(error).getMessage().toString());
        assertFalse(ServiceLocator.getArrivalRepository().isAvailable());
    }

    @Test
    public void settingsDownloadWithoutStorageShowsError() throws Exception {
        RouteMap map = startRouteMap();
        // Storage is unmounted only after startup, so the startup checks pass and the settings
        // download is the step that meets the error.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(openSettings(map), "preference_app_database_download");
        assertEquals(context.getString(R.string.down_sd_check), shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void cancelledDownloadKeepsTheDatabase() throws Exception {
        File database = AppFixture.installDatabase();
        long size = database.length();
        PrefFragment settings = openSettings(startRouteMap());
        CountDownLatch cancelled = new CountDownLatch(1);
        // Each response declares 5120 bytes but sends 4096 at first; a .zip request then waits on
        // the latch for up to 20 s before the last 1024, which keeps the download open while the
        // test cancels it.
        HttpServer repo = ownRepository(exchange -> {
            boolean zip = exchange.getRequestURI().getPath().endsWith(".zip");
            exchange.sendResponseHeaders(200, 5120);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.getResponseBody().flush();
            try {
                if (zip) cancelled.await(20, TimeUnit.SECONDS);
                exchange.getResponseBody().write(new byte[1024]);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            exchange.close();
        });
        try {
            click(settings, "preference_app_database_download");
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // Polls until the progress dialog is no longer indeterminate, up to 400 × 25 ms, so
            // the cancel hits a download that is already receiving data.
            for (int i = 0; i < 400 && progress.isIndeterminate(); i++) {
                Thread.sleep(25);
                AppFixture.idle();
            }
            progress.cancel();
            AppFixture.idle();
            // Releasing the handler only after the cancel lets the server thread finish its
            // response.
            cancelled.countDown();
            // Waits, with no time limit, until no live thread has a stack frame of a class whose
            // name ends in DatabaseDownloader.
            while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().endsWith("DatabaseDownloader")))) {
                Thread.sleep(25);
            }
            AppFixture.idle();
            // The installed database keeps its byte length, so the cancelled download did not
            // replace it.
            assertEquals(size, database.length());
        } finally {
            repo.stop(0);
        }
    }

    @Test
    public void configWithUnknownAdTypeStillAsksForDatabase() throws Exception {
        // Starts from the config the script serves and adds an unknown ad type "VIDEO" under "1",
        // plus "top" entries in AdPool and Rate; the handler then answers every path with this
        // body.
        JSONObject config = new JSONObject(new String(new URL("http://127.0.0.1:18080/data.txt").openStream().readAllBytes(), "UTF-8"));
        config.getJSONObject("AdPool").put("1", "VIDEO").put("top", "BANNER");
        config.getJSONObject("Rate").put("top", "10");
        byte[] body = config.toString().getBytes("UTF-8");
        HttpServer repo = ownRepository(exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            startRouteMap();
            assertEquals(context.getString(R.string.title_db_download), shadowOf(latestAlert()).getTitle().toString());
            // The known entry for page 0 is still saved despite the unknown one.
            assertEquals("BANNER", prefs.getString("page_ad_0", null));
        } finally {
            repo.stop(0);
        }
    }

    /** Stops the stand-in and answers the repository's port with the given handler. */
    private HttpServer ownRepository(HttpHandler handler) throws Exception {
        stopRepository();
        // Retries binding once a second while the old process still holds the port: 301 attempts,
        // and the last BindException is rethrown.
        for (int tries = 0; ; tries++) {
            try {
                HttpServer repo = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
                repo.createContext("/", handler);
                repo.start();
                return repo;
            } catch (BindException e) {
                if (tries == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** Starts the app and waits for the route map's config load and its answer. */
    private static RouteMap startRouteMap() throws Exception {
        // Resetting the dialog record keeps latestAlert from seeing a dialog of an earlier start.
        ShadowDialog.reset();
        RouteMap map = AppFixture.start(RouteMap.class).get();
        // Joins every ConfigLoadThread alive at this moment, up to 30 s each, so the config answer
        // is in before the UI work runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ConfigLoadThread) {
                thread.join(30000);
            }
        }
        AppFixture.idle();
        return map;
    }

    /** Waits for the download's last step, its toast on the UI thread. */
    private void awaitDownload() throws InterruptedException {
        String done = context.getString(R.string.message_database_downloaded);
        // Polls up to 800 times, 25 ms apart (20 s), calling AppFixture.idle between checks; it
        // returns on timeout too, and the caller's assertions report the failure.
        for (int i = 0; i < 800 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            AppFixture.idle();
        }
    }

    /** The latest alert on screen (not the download progress), or null. */
    private static AlertDialog latestAlert() {
        // AppFixture.idle is called first, so dialogs posted to the UI thread exist before the
        // latest one is read.
        AppFixture.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded by name; a dismissed dialog also
        // gives null.
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()
                ? (AlertDialog) dialog : null;
    }

    private static PrefFragment openSettings(RouteMap map) {
        shadowOf(map).clickMenuItem(R.id.menu_setting);
        // Clicking the menu item only records the started intent; the settings activity is then
        // built from it by hand.
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
        PrefActivity activity = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
        AppFixture.idle();
        // The settings fragment is looked up in the activity's content container.
        return (PrefFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the settings list. */
    private static void click(PrefFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity with the Preference object, since the adapter holds
            // those objects.
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                // A fresh row view is made for the click; the key is failed when no row matches.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                AppFixture.idle();
                return;
            }
        }
        fail("no row " + key);
    }

    /**
     * Collects the texts depth-first, each view's own text before its children's.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
