package com.mellevex.data;

import com.mellevex.a.base.BaseHandler;
import com.mellevex.a.timetable.DayType;
import com.mellevex.model.PathResult;

import java.util.ArrayList;

/**
 * Route planner created in ServiceLocator.init. Results come back as PathResult. getState uses the
 * same DatabaseStatus values as the repository.
 */
public interface PathSearcher {

    public abstract PathResult planFromStation(DayType daytype, boolean flag);

    /**
     * Pass a PathMode. Use PathMode.fromIndex to turn a list position into one.
     */
    public abstract PathResult planWithMode(PathMode pathmode);

    public abstract PathResult planDetailed(PathMode pathmode, int i, String s, boolean flag, String s1, boolean flag1);

    public abstract PathResult planWithOptions(PathMode pathmode, boolean flag);

    public abstract PathResult planByName(String s, boolean flag);

    public abstract PathResult planCurrent(boolean flag);

    public abstract void clearPlan();

    public abstract void setPlanIndex(int i);

    /**
     * The listener is a BaseHandler, the same type ServiceLocator resets after init.
     */
    public abstract void setListener(BaseHandler basehandler);

    public abstract void setRoutes(ArrayList arraylist);

    public abstract DayType getStartStation();

    public abstract void setTransfers(ArrayList arraylist);

    public abstract void setExpress(boolean flag);

    public abstract String getModeName(PathMode pathmode);

    public abstract void setMode(int i);

    public abstract int getPlanIndex();

    public abstract void setStations(ArrayList arraylist);

    public abstract String getModeLabel(PathMode pathmode);

    public abstract ArrayList getRoutes();

    public abstract String getDescription(PathMode pathmode);

    public abstract void resetPlanner();

    public abstract String getSummary(PathMode pathmode);

    public abstract ArrayList getTransfers();

    public abstract void applyMode(PathMode pathmode);

    public abstract void refresh();

    public abstract PathResult getCurrentPlan();

    public abstract String getStatusText();

    public abstract DatabaseStatus getState();
}
