package com.mellevex.data;

import com.mellevex.a.timetable.DayType;
import com.mellevex.a.timetable.TimetableType;
import com.mellevex.model.Itinerary;
import com.mellevex.model.Station;
import com.mellevex.model.Timeline;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Timetable and arrival data behind ServiceLocator.getStore(). Availability is reported by
 * isReady, isOpen and getState.
 */
public interface ArrivalRepository {

    public abstract Itinerary findRoute(String s, String s1, ArrayList arraylist, Timeline timeline, DayType daytype, boolean flag);

    public abstract String lookupName(String s, String s1, int i, String s2);

    public abstract String lookupNameDetailed(String s, String s1, int i, String s2, String s3, String s4);

    public abstract ArrayList listLines(Station station);

    public abstract ArrayList listNamesByKey(String s);

    public abstract HashMap buildIndex(Station station, String s, String s1);

    public abstract boolean isReady();

    public abstract Itinerary[] findRoutes(String s, DayType daytype, String s1, ArrayList arraylist, Timeline timeline, String s2, boolean flag);

    public abstract String[][] buildTable(Station station, TimetableType timetabletype, String s);

    public abstract ArrayList listTransfers(Station station);

    /**
     * ServiceLocator.release calls this before dropping its reference.
     */
    public abstract void reset();

    public abstract boolean isOpen();

    public abstract String getDatabaseName();

    public abstract String getDatabasePath();

    public abstract String getDatabaseVersion();

    /**
     * Callers can pass the result to DatabaseStatus.isUsable.
     */
    public abstract DatabaseStatus getState();
}
