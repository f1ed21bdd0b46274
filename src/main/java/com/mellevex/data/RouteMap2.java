/*
 * Declares the station network queries. Stations are addressed by integer index or id, by station
 * code string, or by Station object, and many methods come as overloads over these forms. The
 * interface covers line lookup as StationRecord; neighbouring, opposite, alternate and terminal
 * stations; direction and route labels; and costs between index pairs. Title and offsets share
 * their names with the RouteConfig getters.
 */
package com.mellevex.data;

import com.mellevex.model.BoardingInfo;
import com.mellevex.model.Point2;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StationTag;

import java.util.ArrayList;

public interface RouteMap2 {

    public abstract int getStationCount();

    public abstract StationTag getNetwork();

    public abstract StationRecord getLineByCode(String code);

    public abstract StationRecord getLineOf(Station station);

    public abstract StationRecord getLineOf(int stationIndex);

    /**
     * Takes a partial code and returns one StationRecord. flagLinesContaining takes the same kind
     * of argument but returns nothing.
     */
    public abstract StationRecord findLineContaining(String partialCode);

    public abstract String getLineDisplayName(String name);

    public abstract String getStationIdByCode(String id);

    public abstract String getStationId(int id);

    public abstract ArrayList getConnectedStationIds(Station station);

    public abstract String getParentLineName(Station station);

    public abstract void flagLinesContaining(String partialCode);

    public abstract Station getStation(int index);

    public abstract Station getStationByCode(String stationCode);

    public abstract Station findStationOnLine(int stationId, String code);

    /**
     * Deprecated; findStationOnLine is the form that takes an int station id with the code.
     */
    @Deprecated
    public abstract Station findStationOnLineByName(String baseName, String code);

    public abstract int indexOfStationCode(String stationCode);

    public abstract Station getAlternateStation(int stationId);

    public abstract Station getAlternateStation(Station station);

    public abstract String getStationCode(int index);

    public abstract String getLineNameOf(int stationId);

    public abstract Station getOppositeStation(Station station);

    public abstract int getAlternateId(int stationId);

    public abstract String getAlternateCode(int stationId);

    public abstract String getFirstStationCode(String stationName);

    public abstract Station getPreviousStation(Station station);

    public abstract String getLineNameByCode(String stationCode);

    public abstract Station getEndStation(int stationId);

    public abstract Station getNextStation(Station station);

    public abstract int getEndStationId(int stationId);

    public abstract Point2 getCoordinates(String stationCode);

    public abstract String getTerminalName(Station station);

    /**
     * Has an index overload here and a Station overload below, both returning an ArrayList.
     */
    public abstract ArrayList getSameLineIndices(int stationIndex);

    public abstract ArrayList getStationsOnLine(String name);

    public abstract String getTerminalCode(Station station);

    public abstract boolean isStationActive(String stationCode);

    public abstract boolean isStationActive(int stationId);

    public abstract String getLineDescription(Station station);

    public abstract String getTerminalName(String stationCode);

    public abstract boolean isLineTerminal(int stationId);

    public abstract String getLineDetail(Station station);

    public abstract String getTerminalCode(String stationCode);

    public abstract String getLineDescription(String code);

    public abstract String getLineDetail(String code);

    /**
     * Both boolean flags pass through to the label. getOppositeLabel takes the same three
     * arguments, in the same code and Station overloads.
     */
    public abstract String getDirectionLabel(String stationCode, boolean simpleForm, boolean transferForm);

    public abstract String getDirectionLabel(Station station, boolean simpleForm, boolean transferForm);

    public abstract String getOppositeLabel(String stationCode, boolean simpleForm, boolean transferForm);

    public abstract String getOppositeLabel(Station station, boolean simpleForm, boolean transferForm);

    /**
     * A route list's distance comes back as a float, while getRouteCost returns an int cost for a
     * path list.
     */
    public abstract float computeRouteDistance(ArrayList route);

    /**
     * Works on indices, while getLinkType takes Station objects and returns LinkType.
     */
    public abstract RelationType getRelation(int orig, int dest);

    /**
     * Finer result than getRelation. It can also report a transfer, parent and sub-station,
     * express or branch links.
     */
    public abstract LinkType getLinkType(Station orig, Station dest);

    public abstract int getRouteCost(ArrayList path);

    /**
     * getCost and getScaledCost both take origin and destination indices. getCostMatrix and
     * getCostScale expose an int matrix and a float scale.
     */
    public abstract int getCost(int orig, int dest);

    public abstract int getScaledCost(int orig, int dest);

    public abstract BoardingInfo getTransferInfo(ArrayList fromPath, ArrayList toPath);

    /**
     * Takes origin, destination and a stopping index, answered with a boolean.
     */
    public abstract boolean isPassable(int orig, int dest, int stopping);

    public abstract Station findNearestStation(int row, int col, float raster);

    public abstract String getRouteLabel(ArrayList stationIds, String format);

    public abstract String getRouteLabel(int origin, int next, boolean reverse);

    public abstract String getRouteSuffix(ArrayList stationIds, boolean isReverse);

    public abstract String getDirectionSuffix(Station origin, Station nnew, boolean reverse);

    /**
     * Returns a String, the type of the tableName argument taken by getTrainTime2,
     * getDirectionInfo2 and the other ArrivalRepository table queries.
     */
    public abstract String getQueryTableName2(String lineCode, String daySuffix, String trainNo);

    public abstract ArrayList getBranchedStations(Station input);

    public abstract ArrayList getSameLineIndices(Station station);

    public abstract String[] getLineNames();

    public abstract String[] getDisplayNames();

    public abstract int[][] getCostMatrix();

    public abstract float getCostScale();

    public abstract String getTitle();

    public abstract float getOffsetX();

    public abstract float getOffsetY();
}
