/*
 * Keeps the route map, timetable repository, path searcher and log sink in static fields shared by
 * the whole process. initialize builds the first three from its arguments, logs the elapsed time
 * when a LogSink is given and resets the stored handler if one is set. release closes the
 * repository and nulls those three and the handler, so their getters return null until initialize
 * runs again, while the log sink stays.
 */
package com.mellevex.data;

import com.mellevex.a.base.BaseHandler;
import com.mellevex.a.timetable.LogLevel;
import com.mellevex.a.timetable.LogSink;
import com.mellevex.a.timetable.Scorer;

import java.io.IOException;

public class ServiceLocator {

    private static RouteMap2 network;
    private static ArrivalRepository store;
    private static PathSearcher planner;
    private static LogSink logger;
    private static BaseHandler callback;

    public static void initialize(RouteConfig config, String name, DatabaseStatus status, boolean express, boolean badNetL2, Scorer scorer, LogSink logger1)
            throws IOException {
        // Both readings are nanoseconds; the log divides their difference by 1,000,000 to report
        // milliseconds.
        long startMs = System.nanoTime();
        network = new RouteMapImpl(config);
        store = new TimetableDatabase(name, status);
        planner = new PathSearchDispatcher(badNetL2, scorer);
        logger = logger1;
        long endMs = System.nanoTime();
        if (logger != null) {
            logger.write(LogLevel.INFO, "Engine initialisation time: " + (float) (endMs - startMs) / 1000000.0f);
        }
        if (callback != null) {
            callback.reset();
        }
    }

    public static void release() {
        if (store != null) {
            store.close();
        }
        network = null;
        store = null;
        planner = null;
        callback = null;
    }

    public static String getVersion() {
        return VersionInfo.version();
    }

    public static RouteMap2 getRouteMap() {
        return network;
    }

    public static ArrivalRepository getArrivalRepository() {
        return store;
    }

    public static PathSearcher getPathSearcher() {
        return planner;
    }

    public static LogSink getLogSink() {
        return logger;
    }
}
