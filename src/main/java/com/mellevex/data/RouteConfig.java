/*
 * Bundles the inputs for building the route map. It holds five InputStreams (lines, line names,
 * stations, station names, costs), a StationTag network, a database name, a title and map offsets.
 * ServiceLocator.initialize hands it to RouteMapImpl, and the getters return the stored stream
 * objects themselves.
 */
package com.mellevex.data;

import com.mellevex.model.StationTag;

import java.io.InputStream;

public class RouteConfig {

    private InputStream linesStream;
    private InputStream lineNamesStream;
    private InputStream stationsStream;
    private InputStream stationNamesStream;
    private InputStream costStream;
    private String databaseName;
    private String title;
    private float offsetX;
    private float offsetY;
    /**
     * Always 1.0, since neither the constructor nor any method assigns it.
     */
    private float distanceMultiplier = 1.0f;
    private String fileName;
    private StationTag network;

    public StationTag getNetwork() {
        return network;
    }

    public InputStream getLinesReader() {
        return linesStream;
    }

    public InputStream getLineNamesReader() {
        return lineNamesStream;
    }

    public InputStream getStationsReader() {
        return stationsStream;
    }

    public InputStream getStationNamesReader() {
        return stationNamesStream;
    }

    public InputStream getCostReader() {
        return costStream;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Offsets are stored as given; RouteMap2 also exposes getOffsetX and getOffsetY.
     */
    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getDistanceMultiplier() {
        return distanceMultiplier;
    }

    /**
     * Argument order: lines, line names, stations, station names and cost streams, then network,
     * file name, database name, title, offset x and offset y.
     */
    public RouteConfig(InputStream linesStream, InputStream lineNamesStream, InputStream stationsStream, InputStream stationNamesStream, InputStream costStream, StationTag network, String fileName, String databaseName, String title, float offsetX, float offsetY) {
        this.network = network;
        this.linesStream = linesStream;
        this.lineNamesStream = lineNamesStream;
        this.stationsStream = stationsStream;
        this.stationNamesStream = stationNamesStream;
        this.costStream = costStream;
        this.fileName = fileName;
        this.databaseName = databaseName;
        this.title = title;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
