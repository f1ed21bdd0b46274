/*
 * Builds an SQLite timetable database from a SQL script, starts the data engine on that file
 * through ServiceLocator, and fixes the time that TimeUtils.now() reports. buildDatabase has to
 * run before startEngine so the path handed to the engine already holds the tables. setClock only
 * writes a static field that the FixedClock shadow reads, so it takes effect only in tests that
 * register FixedClock and instrument the TimeUtils package.
 */
package com.mellevex.data;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.smrt.resource.CostHolder;
import com.mellevex.smrt.resource.StationDataLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;

/**
 * Test helpers: builds the timetable database from the repository stand-in's SQL, starts the
 * engine on the shipped raw files as DataLoadingThread does, and holds the clock still.
 */
public class TimetableFixture {

    public static File buildDatabase(File file) throws IOException {
        String sql = new String(Files.readAllBytes(Paths.get("stubs/repo/station.sql")), StandardCharsets.UTF_8);
        // mkdirs' result is ignored, so a parent directory that already exists is fine;
        // openOrCreateDatabase needs it to create the file.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Statements are split on a semicolon that ends a line, so a semicolon in the middle of a
        // line stays inside its statement; blank pieces, such as the one after the final ";\n",
        // are skipped.
        for (String statement : sql.split(";\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        db.close();
        return file;
    }

    public static void startEngine(File database, DatabaseStatus status) throws IOException {
        RouteConfig config = StationDataLoader.load(null, RuntimeEnvironment.getApplication().getResources());
        ServiceLocator.initialize(config, database.getPath(), status, true, true, CostHolder.defaultCost, null);
    }

    /** Sets the clock to the given wall-clock time on Monday 5 December 2016. */
    public static void setClock(int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(2016, Calendar.DECEMBER, 5, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);
        FixedClock.now = cal.getTime();
    }

    @Implements(TimeUtils.class)
    public static class FixedClock {
        /**
         * Null until setClock runs; from then on every now() call returns this same Date.
         */
        static Date now;

        @Implementation
        protected static Date now() {
            return now == null ? new Date() : now;
        }
    }
}
