/*
 * Declares the timetable data source. It has a lifecycle (open, close), file metadata (version,
 * path, file name) and queries keyed either by Station or by a table name string. Results come
 * back as raw HashMap and ArrayList values, Itinerary objects and string arrays. ServiceLocator
 * creates it as a TimetableDatabase and closes it in release.
 */
package com.mellevex.data;

import com.mellevex.a.timetable.DayType;
import com.mellevex.a.timetable.TimetableType;
import com.mellevex.model.Itinerary;
import com.mellevex.model.Station;
import com.mellevex.model.Timeline;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Timetable and arrival data behind ServiceLocator.getArrivalRepository(). Availability is reported by
 * open, isAvailable and getStatus.
 */
public interface ArrivalRepository {

    /**
     * Reports success as a boolean; the detailed outcome is read through getStatus.
     */
    public abstract boolean open();

    public abstract void close();

    public abstract boolean isAvailable();

    public abstract String getVersion();

    public abstract String getPath();

    public abstract String getFileName();

    /**
     * DatabaseStatus.isUsable tests this value, accepting LOADED or OLD.
     */
    public abstract DatabaseStatus getStatus();

    public abstract HashMap getArrivalTimesByDirection(Station station, String destinationFormat, String expressSuffix);

    public abstract String getDirectionInfo2(String tableName, String instation, int direction, String endstation, String firsttime, String secondtime);

    public abstract String getTerminalList(String tableName, String instation, int direction, String endstation);

    public abstract Itinerary[] getTrainTime2(String tableName, DayType dayVal, String startTime, ArrayList indice, Timeline preciseTimeline, String startTrain, boolean isExpress);

    public abstract Itinerary getLastTrainTime2(String tableName, String limitTime, ArrayList indice, Timeline preciseTimeline, DayType dayType, boolean isExpress);

    public abstract String[][] getTimetable2(Station station, TimetableType timetableType, String targetExpress);

    public abstract ArrayList getStationInfo2(Station station);

    public abstract ArrayList getLayout(Station station);

    public abstract ArrayList getWeeklyTimeInfoById(String stationId);
}
