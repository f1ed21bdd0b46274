/*
 * Route stop that holds a line id, a stop index, a station name and an Alignment tag. It has no
 * setters, so values are fixed at construction, and the three-argument constructor leaves the tag
 * at NORMAL.
 */
package com.mellevex.smrt.model;

public class RoutePoint {
    private int lineId;
    private int stopIndex;
    private String stationName;
    private Alignment type = Alignment.NORMAL;

    public RoutePoint(int lineId, int stopIndex, String stationName) {
        super();
        this.lineId = lineId;
        this.stopIndex = stopIndex;
        this.stationName = stationName;
    }

    public RoutePoint(int lineId, int stopIndex, String stationName, Alignment type) {
        super();
        this.lineId = lineId;
        this.stopIndex = stopIndex;
        this.stationName = stationName;
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only the name and tag, such as "A: LEFT"; the line id and stop index are left
        // out.
        return this.stationName + ": " + type;
    }

    public int getLineId() {
        return lineId;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    public String getStationName() {
        return stationName;
    }

    public Alignment getType() {
        return type;
    }
}
