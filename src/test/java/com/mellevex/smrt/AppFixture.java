package com.mellevex.smrt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.mellevex.data.TimetableFixture;
import com.mellevex.smrt.util2.StorageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helpers for the app as its host runs it: the timetable database where the app looks for
 * it, and the start from Splash to the first screen.
 */
public class AppFixture {

    /** Builds the timetable database at the path DataLoadingThread opens. */
    public static File installDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return TimetableFixture.buildDatabase(new File(StorageUtils.getExternalDirPath(context) + "en/station.sqlite"));
    }

    /** Launches Splash, waits for its loading thread and returns the intent it starts. */
    public static Intent startSplash() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        splash.loadingThread.join(60000);
        idle();
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Starts the app and brings up the screen Splash opens. */
    public static <T extends Activity> ActivityController<T> start(Class<T> expected) throws Exception {
        Intent next = startSplash();
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("Splash opened " + next.getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        idle();
        return controller;
    }

    /** Starts the real-time service stand-in on the port the realtime_url setting names. */
    public static Process startRealtimeService(String... options) throws Exception {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.realtime_url)).getPort();
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/realtime/server.py", String.valueOf(port)));
        command.addAll(Arrays.asList(options));
        Process service = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("real-time service"));
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
