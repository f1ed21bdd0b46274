package com.mellevex.data;

import com.mellevex.model.StationTag;

import java.io.InputStream;

/**
 * Holds the input streams for each route data section plus the map scale limits. This class never
 * opens or closes the streams, so whoever creates them owns them.
 */
public class RouteConfig {

    private InputStream treeStream;
    private InputStream nameStream;
    private InputStream coordStream;
    private InputStream transferStream;
    private InputStream lineStream;
    private String name;
    private String hash;
    private float minScale;
    private float maxScale;
    /**
     * Defaults to 1 because the constructor never sets it.
     */
    private float scale = 1.0f;
    private String dataVersion;
    private StationTag metadata;

    public StationTag getNetwork() {
        return metadata;
    }

    public InputStream getLinesReader() {
        return treeStream;
    }

    public InputStream getLineNamesReader() {
        return nameStream;
    }

    public InputStream getStationsReader() {
        return coordStream;
    }

    public InputStream getStationNamesReader() {
        return transferStream;
    }

    public InputStream getCostReader() {
        return lineStream;
    }

    public String getDatabaseName() {
        return name;
    }

    public String getTitle() {
        return hash;
    }

    public float getOffsetX() {
        return minScale;
    }

    public float getOffsetY() {
        return maxScale;
    }

    public float getDistanceMultiplier() {
        return scale;
    }

    /**
     * Argument order: tree, name, coordinate, transfer and line streams, then metadata, data
     * version, name, hash, min scale and max scale.
     */
    public RouteConfig(InputStream stream, InputStream stream1, InputStream stream2, InputStream stream3, InputStream stream4, StationTag StationTag, String s, String name, String hash, float f, float f1) {
        metadata = StationTag;
        treeStream = stream;
        nameStream = stream1;
        coordStream = stream2;
        transferStream = stream3;
        lineStream = stream4;
        dataVersion = s;
        this.name = name;
        this.hash = hash;
        minScale = f;
        maxScale = f1;
    }
}
