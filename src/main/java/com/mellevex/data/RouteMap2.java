package com.mellevex.data;

import com.mellevex.model.BoardingInfo;
import com.mellevex.model.Point2;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StationTag;

import java.util.ArrayList;

/**
 * Station network built from a RouteConfig in ServiceLocator.init. Stations are found by numeric
 * id, Station reference, name or key, and several name-formatting helpers are provided.
 */
public interface RouteMap2 {

    public abstract int getStationCount();

    public abstract int countMatches(ArrayList arraylist);

    public abstract StationRecord getStationById(int i);

    public abstract StationRecord getStationByRef(Station station);

    public abstract StationRecord getStationByName(String s);

    public abstract Station findStationAt(int i, int j, float f);

    public abstract Station findStation(int i, String s);

    @Deprecated
    public abstract Station findStationLegacy(String s, String s1);

    public abstract BoardingInfo compareLists(ArrayList arraylist, ArrayList arraylist1);

    /**
     * Coarse result: only SAME or DIFFERENT.
     */
    public abstract RelationType getPairRelation(int j, int k);

    /**
     * Finer result than getPairRelation. It can also report a transfer, parent and sub-station,
     * express or branch links.
     */
    public abstract LinkType getLinkRelation(Station station, Station station1);

    public abstract String describePair(int i, int j, boolean flag);

    public abstract String describeRefPair(Station station, Station station1, boolean flag);

    public abstract String describeRef(Station station, boolean flag, boolean flag1);

    public abstract String describeNames(String s, String s1, String s2);

    public abstract String describeName(String s, boolean flag, boolean flag1);

    public abstract String joinNames(ArrayList arraylist, String s);

    public abstract String formatList(ArrayList arraylist, boolean flag);

    public abstract boolean isSameLine(int i, int j, int k);

    public abstract float averageValue(ArrayList arraylist);

    public abstract int getDistance(int i, int j);

    public abstract StationRecord getStationByKey(String s);

    /**
     * Returns the same StationTag type that RouteConfig carries.
     */
    public abstract StationTag getMetadata();

    public abstract String getLineName(int i);

    public abstract String formatRef(Station station, boolean flag, boolean flag1);

    public abstract String formatName(String s, boolean flag, boolean flag1);

    public abstract ArrayList listByRef(Station station);

    public abstract int getMaxValue(int i, int j);

    public abstract Station getRefById(int i);

    public abstract String getRefName(Station station);

    public abstract String getKeyName(String s);

    public abstract String[] getNameArray();

    public abstract Station getNextRef(Station station);

    public abstract String getShortName(int i);

    public abstract String getNormalName(String s);

    public abstract String[] getKeyArray();

    public abstract Station getPrevRef(Station station);

    public abstract String getLineLabel(int i);

    public abstract void setLabel(String label);

    public abstract int[][] getLinkMatrix();

    public abstract float getScale();

    public abstract Station getRefByIndex(int code);

    public abstract Station getRefByKey(String key);

    public abstract ArrayList listFromRef(Station ref);

    public abstract int getIndexOf(String s);

    public abstract String getSource();

    public abstract String getTitle(int i);

    public abstract ArrayList listRefs(Station station);

    public abstract float getAverage();

    public abstract int getHeight(int i);

    public abstract Station nextRef(Station station);

    public abstract String getStringHash(String s);

    public abstract float getMaxScale();

    public abstract Station getRefAt(int i);

    public abstract String normaliseName(String s);

    public abstract Station resolveRef(Station station);

    public abstract Point2 getLineByName(String s);

    public abstract int getWidth(int i);

    public abstract String toText(Station station);

    public abstract ArrayList listByName(String s);

    public abstract ArrayList listByIndex(int i);

    public abstract String getRefLabel(Station station);

    public abstract boolean isKeyValid(String s);

    public abstract boolean isTerminal(int i);

    public abstract String getRefKey(Station station);

    public abstract String getCodeName(String s);

    public abstract boolean isInterchange(int i);

    public abstract String getRefCode(Station station);

    public abstract String getTrimmedName(String s);

    public abstract String getUpperName(String s);

    public abstract String getLowerName(String s);
}
