/*
 * Declares the route search. Start, end and transit station index lists are held through setters,
 * adders and clear methods. search, searchNow, searchFrom and searchOnDay each take a reverse flag
 * and return a PathResult. Per-mode results and times are read afterwards, and setHandler and
 * setDbReady connect a BaseHandler and database readiness.
 */
package com.mellevex.data;

import com.mellevex.a.base.BaseHandler;
import com.mellevex.a.timetable.DayType;
import com.mellevex.model.PathResult;

import java.util.ArrayList;

/**
 * Route planner created in ServiceLocator.init. Results come back as PathResult. getDbStatus uses the
 * same DatabaseStatus values as the repository.
 */
public interface PathSearcher {

    public abstract void reset();

    public abstract PathResult search(PathMode mode, boolean reverse);

    public abstract PathResult searchNow(boolean reverse);

    public abstract PathResult searchFrom(String departTime, boolean reverse);

    public abstract PathResult searchOnDay(DayType dayType, boolean reverse);

    /**
     * Builds a result for one boarding index, departure time and train number, with express and
     * reverse-timetable flags.
     */
    public abstract PathResult getTimeResult(PathMode mode, int boardingIdx, String depart, boolean isExpress, String trainNo, boolean isReverseTimetable);

    public abstract DayType getDayType();

    public abstract int getDayTypeIndex();

    public abstract ArrayList<Integer> getStartIndices();

    public abstract void setStartIndices(ArrayList indices);

    public abstract void addStartIndex(int startIndex);

    public abstract void clearStartIndices();

    public abstract ArrayList<Integer> getEndIndices();

    public abstract void setEndIndices(ArrayList indices);

    public abstract void setTransitIndices(ArrayList indices);

    public abstract void addEndIndex(int endIndex);

    public abstract void clearEndIndices();

    public abstract PathResult getSelectedResult();

    public abstract PathResult getResult(PathMode mode);

    /**
     * Arrival and departure getters come in full and Short forms, each selected by PathMode.
     */
    public abstract String getArrivalTime(PathMode mode);

    public abstract String getArrivalTimeShort(PathMode mode);

    public abstract String getDepartTime(PathMode mode);

    public abstract String getDepartTimeShort(PathMode mode);

    public abstract String currentTimeShort();

    public abstract void setDbReady(boolean use);

    public abstract void setHandler(BaseHandler handler);

    public abstract DatabaseStatus getDbStatus();

    public abstract void setSelectedMode(PathMode mode);
}
