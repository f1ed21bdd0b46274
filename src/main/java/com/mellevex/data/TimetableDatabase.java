/*
 * Serves timetable lookups for a rail network from a read-only SQLite file in which each timetable
 * table holds one row per train and one time column per station code. The constructor resolves the
 * file, takes the route map and its travel-cost matrix from ServiceLocator, and opens the database
 * unless the given status is NOT_EXIST or MOUNT_ERROR. Route timelines are built by splitting a
 * station path at circle, loop and branch stations, querying each piece and merging the results.
 * Per-hop train times come either from the cost matrix or from single-row queries. The arrival,
 * timetable, first/last train, exit, layout and weekly-time lookups check the handle first,
 * reopening it through open() when it was closed.
 */
package com.mellevex.data;

import android.database.AbstractWindowedCursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.mellevex.a.timetable.DirectionSuffix;
import com.mellevex.a.timetable.DayType;
import com.mellevex.a.timetable.Log2;
import com.mellevex.a.timetable.StringUtils;
import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.a.timetable.TimetableType;
import com.mellevex.model.LayoutEntry;
import com.mellevex.model.NamePair;
import com.mellevex.model.NodeType;
import com.mellevex.model.Section;
import com.mellevex.model.SectionKind;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StationType;
import com.mellevex.model.StopKind;
import com.mellevex.model.TimedStop;
import com.mellevex.model.Timeline;
import com.mellevex.model.TrainRow;
import com.mellevex.model.TrainStop;
import com.mellevex.model.Itinerary;
import com.mellevex.model.ItineraryState;
import com.mellevex.model.Station;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import lombok.SneakyThrows;

public class TimetableDatabase implements ArrivalRepository {
    // 디버그 태그
    private static final String TAG = ArrivalRepository.class.getSimpleName();
    /**
     * Null until open() reaches openDatabase. Each open() closes and replaces it, and close()
     * leaves the closed handle in place, so later guarded lookups call open() again.
     */
    protected SQLiteDatabase database;
    protected String databasePath;
    protected String fileName;
    /**
     * Trimmed first value of the DATABASE_VERSION table; open() treats null or empty as a failed
     * load.
     */
    protected String version;
    private final boolean enabled;
    /**
     * Set by the constructor, then rewritten by open() to LOADED or LOAD_ERROR and by close() to
     * CLOSED; isAvailable() judges usability from this value alone.
     */
    protected DatabaseStatus status;
    /**
     * Route map shared through ServiceLocator; it resolves indices, codes, station types, table
     * suffixes and line names for every query built here.
     */
    protected RouteMap2 stations;
    /**
     * Cost matrix taken once at construction and indexed [from][to] by station index.
     * getTimeForward and getTimeBackward multiply its entries by 60 * 1000, treating them as
     * minutes and turning them into milliseconds.
     */
    private int[][] travelTimes;

    /**
     * Package-private, so instances are created from within this package. The route map and cost
     * matrix are fetched before the status test, so they are set even when the file will not be
     * opened.
     */
    TimetableDatabase(String path, DatabaseStatus status) {
        this.enabled = true;

        File file = new File(path);
        this.stations = ServiceLocator.getRouteMap();
        this.databasePath = file.getAbsolutePath();
        this.fileName = file.getName();
        this.status = status;
        this.travelTimes = this.stations.getCostMatrix();

        Log2.debug(TAG, String.format("Path: %s, Filename: %s, Status: %s", this.databasePath, this.fileName, this.status));

        // For NOT_EXIST and MOUNT_ERROR no open is attempted and database stays null, so the
        // guarded lookups give up at once (null, false or an array of nulls) without retrying.
        if (status == DatabaseStatus.NOT_EXIST || status == DatabaseStatus.MOUNT_ERROR) {
            return;
        }

        this.open();
    }

    @Override
    public boolean open() {
        AbstractWindowedCursor cursor = null;

        try {
            // Closing first lets open() be called repeatedly, as the guarded lookups do, without
            // leaving the earlier handle open.
            if (this.database != null) {
                this.database.close();
            }

            this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READONLY);
            cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, "SELECT DATABASE_VERSION FROM DATABASE_VERSION", null, null);

            // An empty DATABASE_VERSION table leaves the cursor before its first row, so getString
            // throws CursorIndexOutOfBoundsException, which the catch below turns into LOAD_ERROR.
            cursor.moveToNext();
            this.version = cursor.getString(0).trim();
            // This cursor is closed here and then replaced; the finally block closes only the
            // cursor held last, so this close is what releases the version cursor.
            if (cursor != null) {
                cursor.close();
            }

            // GLOB '*COMMON_UP' keeps only tables whose names end in COMMON_UP. Stripping
            // "_COMMON_UP" turns a table named X_COMMON_UP into the id X, which is passed to
            // flagLinesContaining.
            cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, "SELECT name FROM sqlite_master WHERE type = 'table' AND name glob '*COMMON_UP' ORDER BY name ASC", null, null);

            while (cursor.moveToNext()) {
                String stationId = cursor.getString(0).replace("_COMMON_UP", "");
                stations.flagLinesContaining(stationId);
            }

            try {
                // DB 성능 향상 PRAGMA 설정
                this.database.rawQueryWithFactory(null, "PRAGMA synchronous = OFF;", null, null);
                this.database.rawQueryWithFactory(null, "PRAGMA journal_mode = OFF;", null, null);
                this.database.rawQueryWithFactory(null, "PRAGMA locking_mode = EXCLUSIVE;", null, null);
                this.database.rawQueryWithFactory(null, "PRAGMA temp_store = MEMORY;", null, null);
                this.database.rawQueryWithFactory(null, "PRAGMA count_changes = OFF;", null, null);
                this.database.rawQueryWithFactory(null, "PRAGMA PAGE_SIZE = 16384;", null, null);
                this.database.rawQueryWithFactory(null, "PRAGMA default_cache_size = 700000;", null, null);
                this.database.rawQueryWithFactory(null, "PRAGMA cache_size = 700000;", null, null);
                this.database.rawQueryWithFactory(null, "PRAGMA compile_options;", null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            if (this.version == null || this.version.equals("")) {
                this.status = DatabaseStatus.LOAD_ERROR;
                return false;
            }
            this.status = DatabaseStatus.LOADED;
            return true;
        } catch (SQLiteException | CursorIndexOutOfBoundsException e) {
            this.status = DatabaseStatus.LOAD_ERROR;
            return false;
        } catch (StackOverflowError error) {
            this.status = DatabaseStatus.LOAD_ERROR;
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Status becomes CLOSED before the close call, so it reads CLOSED even if close throws; with
     * no handle, status is left unchanged.
     */
    @Override
    public void close() {
        if (this.database != null) {
            try {
                this.status = DatabaseStatus.CLOSED;
                this.database.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return DatabaseStatus.isUsable(this.status);
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public String getPath() {
        return this.databasePath;
    }

    @Override
    public String getFileName() {
        return this.fileName;
    }

    @Override
    public DatabaseStatus getStatus() {
        return this.status;
    }

    /*
     * 호선 경로를 받아 해당 열차의 운행 시간을 취득
     */
    protected Timeline getTimelineForService(Section service, String start, int additionalPath, DayType dayType, boolean isReverse) {
        // Only the path and whether the kind is EXPRESS are taken from the Section; all other
        // arguments pass through unchanged.
        ArrayList pathList = service.getPath();
        boolean isExpress = service.getKind() == SectionKind.EXPRESS;

        return getTimelineInternal2(pathList, start, additionalPath, dayType, isExpress, isReverse);
    }

    /*
     * 순환/루프 분기 지점에서 경로를 나누어 구간별로 조회한 타임라인을 합침
     */
    protected Timeline getTimelineInternal2(ArrayList path, String start, int additionalPath, DayType dayType, boolean isExpress, boolean isReverse) {
        // Path entries are Integer station indices. Interior stations are collected into a stop
        // list. A CIRCLE_POST, a CIRCLE_SUB or a loop post that does not continue onward closes
        // the current list, which is queried through getAtomicTimeline and merged into the result.
        // Each later piece starts from the value getLastStopName returns, with additionalPath
        // reset to 0, so the extra minutes apply to the first piece only.
        Log2.debug(TAG, "Calling getTimelineInternal()");
        Log2.warn(TAG, "getTimelineInternal() Path: " + path.toString());
        Log2.debug(TAG, "getTimelineInternal() Start Time: " + start + ", Add Min: " + additionalPath + ", DayType: " + dayType.toString() + ", express: " + isExpress);
        
        Timeline finalTimeline = new Timeline();
        // The line is resolved once, from the first station's line destination. Every piece below
        // is queried against this one StationRecord, so its isStopsAll decides between dynamic and
        // static lookup for all pieces.
        String lineName = stations.getLineOf((Integer) path.get(0)).getDestination();
        StationRecord currentLine = stations.getLineByCode(lineName);

        Station startStation = stations.getStation((Integer) path.get(0));
        Station endStation = stations.getStation((Integer) path.get(path.size() - 1));
        Log2.warn(TAG, "getTimelineInternal() Before - Start: " + startStation.getId() + ", End: " + endStation.getId());

        if (startStation.getType() == StationType.BRANCH_SUB) {
            startStation = stations.getAlternateStation(startStation);
        }
        
        // Raw ArrayList of Integer indices. Each piece's list holds its first stop, the interior
        // stops and its closing stop, in path order.
        ArrayList stops = new ArrayList<>();
        stops.add(startStation.getIndex());
        
        String currentStart = start;
        
        // The first and last entries are handled around the loop, so a two-entry path produces a
        // single piece. Example: path [s, a, c, e] with c a CIRCLE_POST gives pieces [s, a,
        // getEndStationId(c)] and [c, end].
        for (int i = 1; i < path.size() - 1; ++i) {
            Station currentStation = stations.getStation((Integer) path.get(i));
            StationType type = currentStation.getType();
            // type is read before this substitution, so a BRANCH_SUB station never matches the
            // split branches below; it lands in the final else and contributes its alternate's
            // index.
            if (type == StationType.BRANCH_SUB) {
                currentStation = stations.getAlternateStation(currentStation);
            }

            // A circle post closes the piece at getEndStationId of the path index and reopens the
            // next piece at the post itself.
            if (type == StationType.CIRCLE_POST) {
                stops.add(stations.getEndStationId((Integer) path.get(i)));
                Timeline subtimeline = getAtomicTimeline(currentStart, additionalPath, dayType, currentLine, stops, isExpress, isReverse);
                finalTimeline.merge(subtimeline);

                // If the merged timeline is still empty, later pieces are not queried and the
                // empty timeline is returned.
                if (finalTimeline.getStationCount() == 0) {
                    return finalTimeline;
                }

                // currentStart becomes the start value of the next getAtomicTimeline call. Zeroing
                // additionalPath keeps the extra minutes from being added a second time.
                currentStart = finalTimeline.getLastStopName();
                additionalPath = 0;
                Log2.debug(TAG, "getTimelineInternal() Indice: " + stops);

                stops = new ArrayList<>();
                stops.add(currentStation.getIndex());

            } else if (type == StationType.LOOP_L_POST || type == StationType.LOOP_R_POST) {
                // The loop post joins the current piece before the direction test, so a piece that
                // continues through the post still lists it.
                stops.add((Integer) path.get(i));

                // Within this loop these tests always hold: the loop only runs when the path has
                // at least three entries, and i stays between 1 and size - 2, which also keeps
                // path.get(i + 1) in range.
                if (path.size() >= 3 && i >= 0 && path.size() > i - 1) {
                    boolean condition1 = type == StationType.LOOP_L_POST &&
                            (Integer) path.get(i + 1) > (Integer) path.get(i);

                    boolean condition2 = type == StationType.LOOP_R_POST &&
                            (Integer) path.get(i + 1) < (Integer) path.get(i);

                    // There is no split when the next index rises after a LOOP_L_POST or falls
                    // after a LOOP_R_POST. Example: a LOOP_L_POST at index 40 followed by 41
                    // continues; followed by 39 it splits, and the next piece starts at
                    // getEndStationId(40).
                    if (condition1 || condition2) {
                        continue;
                    }
                }

                Timeline subtimeline = getAtomicTimeline(currentStart, additionalPath, dayType, currentLine, stops, isExpress, isReverse);
                finalTimeline.merge(subtimeline);

                if (finalTimeline.getStationCount() == 0) {
                    return finalTimeline;
                }

                currentStart = finalTimeline.getLastStopName();
                additionalPath = 0;
                Log2.debug(TAG, "getTimelineInternal() Indice: " + stops);

                stops = new ArrayList<>();
                stops.add(stations.getEndStationId(currentStation.getIndex()));

            } else if (type == StationType.CIRCLE_SUB) {
                // A circle sub closes the piece at getAlternateId of the path index and, like a
                // circle post, reopens the next piece at the station itself.
                stops.add(stations.getAlternateId((Integer) path.get(i)));
                Timeline subtimeline = getAtomicTimeline(currentStart, additionalPath, dayType, currentLine, stops, isExpress, isReverse);
                finalTimeline.merge(subtimeline);

                if (finalTimeline.getStationCount() == 0) {
                    return finalTimeline;
                }

                currentStart = finalTimeline.getLastStopName();
                additionalPath = 0;
                Log2.debug(TAG, "getTimelineInternal() Indice: " + stops);

                stops = new ArrayList<>();
                stops.add(currentStation.getIndex());

            } else {
                stops.add(currentStation.getIndex());
            }
        }

        // The end station is mapped after the loop: BRANCH_SUB and CIRCLE_SUB go to the alternate
        // station and CIRCLE_POST goes to the opposite station; other types are used as they are.
        if (endStation.getType() == StationType.BRANCH_SUB) {
            endStation = stations.getAlternateStation(endStation);

        } else if (endStation.getType() == StationType.CIRCLE_POST) {
            endStation = stations.getOppositeStation(endStation);

        } else if (endStation.getType() == StationType.CIRCLE_SUB) {
            endStation = stations.getAlternateStation(endStation);
        }
        
        Log2.warn(TAG, "getTimelineInternal() After - Start: " + startStation.getId() + ", End: " + endStation.getId());

        stops.add(endStation.getIndex());
        Log2.debug(TAG, "getTimelineInternal() Indice: " + stops);

        Timeline lastTimeline = getAtomicTimeline(currentStart, additionalPath, dayType, currentLine, stops, isExpress, isReverse);

        // An empty final piece discards everything merged before it, so a route whose last piece
        // finds no train returns an empty timeline.
        if (lastTimeline.getStationCount() == 0) {
            finalTimeline = new Timeline();
        } else {
            finalTimeline.merge(lastTimeline);
            Log2.debug(TAG, "getTimelineInternal() Timeline: " + finalTimeline);
        }

        return finalTimeline;
    }

    private Timeline getAtomicTimeline(String start, int additionalPath, DayType dayType, StationRecord line, ArrayList indice, boolean isExpress, boolean isReverse) {
        // isReverse selects the reverse or the forward pair. On stops-all lines the two differ in
        // which end column is compared with the time and in sort order; other lines use
        // getStaticTimeline either way.
        if (isReverse)
            return getAtomicReverseTimeline2(start, additionalPath, dayType, line, indice, isExpress);
        else
            return getAtomicForwardTimeline2(start, additionalPath, dayType, line, indice, isExpress);

    }

    @SneakyThrows
    private Timeline getAtomicForwardTimeline2(String start, int additionalPath, DayType dayType, StationRecord line, ArrayList indice, boolean isExpress) {
        Timeline atomicTimeline;

        String startCode;
        String endCode;
        String delay = "00";

        if (indice.size() == 0) {
            throw new Exception("Path size is 0");
        }

        Log2.debug(TAG, "getAtomicForwardTimeline() startTime: " + start + ", addMin: " + additionalPath);

        String adjustedStartTime = TimeUtils.adjustTime(start, delay, -2, additionalPath);
        startCode = stations.getStationCode((Integer) indice.get(0));
        endCode = stations.getStationCode((Integer) indice.get((indice.size() - 1)));

        // Stops-all lines are looked up in the timetable tables; other lines get a timeline
        // computed from the cost matrix by getStaticTimeline.
        if (line.isStopsAll()) {
            atomicTimeline = getAtomicForwardDynamicTimeline2(startCode, endCode, indice, isExpress, dayType,
                    adjustedStartTime);
        } else {
            atomicTimeline = getStaticTimeline(startCode, endCode, indice, dayType, adjustedStartTime);
        }

        return atomicTimeline;
    }

    /**
     * Selects the earliest train that serves both the first and last stop and leaves the first
     * stop at or after startTime, with one time column per stop. Example for stop codes A and B:
     * SELECT START_STATION, END_STATION, TRAIN_NUMBER, "A", "B" FROM T WHERE "A" IS NOT NULL AND
     * "B" IS NOT NULL AND "A" >= TIME('startTime') ORDER BY "A" ASC LIMIT 1.
     */
    private Timeline getAtomicForwardDynamicTimeline2(String start, String end, ArrayList indice, boolean isExpress, DayType dayType, String startTime) {
        String columns = "";

        String tableName = stations.getRouteLabel(indice, dayType.toString());

        for (Integer stationIndex : (ArrayList<Integer>) indice) {
            columns = columns + "\"" + stations.getStationCode(stationIndex.intValue()) + "\", ";
        }

        // Drops the trailing ", " after the last quoted code. indice was checked non-empty by the
        // caller, so at least one column remains.
        columns = columns.substring(0, columns.length() - 2);

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT START_STATION, END_STATION, TRAIN_NUMBER, ").append(columns);
        sqlBuilder.append("  FROM ").append(tableName);
        sqlBuilder.append(" WHERE \"").append(start).append("\" IS NOT NULL");
        sqlBuilder.append("   AND \"").append(end).append("\" IS NOT NULL");
        // TIME() yields text, so this comparison and the ORDER BY compare times as strings. The
        // order holds only when stored values share TIME()'s zero-padded form.
        sqlBuilder.append("   AND \"").append(start).append("\" >= TIME(").append("'").append(startTime + "')");
        // Train numbers ending in R are taken as express runs: isExpress keeps only those, and
        // otherwise they are excluded, so one piece never mixes the two.
        sqlBuilder.append("   AND TRAIN_NUMBER ").append((isExpress) ? "" : "NOT ").append("LIKE '%R'");
        sqlBuilder.append(" ORDER BY \"").append(start).append("\" ASC");
        sqlBuilder.append(" LIMIT 1");

        String sql = sqlBuilder.toString();
        Log2.warn(TAG, "getAtomicForwardDynamicTimeline() sql: " + sql);

        Timeline trimmedTimeline = queryAtomicTimeline2(sql);

        return trimmedTimeline;
    }

    /**
     * Mirror of the forward piece lookup for searches backward in time. adjustTime receives "59"
     * and the negated additionalPath instead of "00" and additionalPath.
     */
    @SneakyThrows
    private Timeline getAtomicReverseTimeline2(String initialReverseTime, int additionalPath, DayType dayType, StationRecord line, ArrayList indice, boolean isExpress) {
        Timeline atomicTimeline;

        String delay = "59";
        String startCode;
        String endCode;
        
        if (indice.size() == 0) {
            throw new Exception("Path size is 0");
        }

        Log2.debug(TAG, "getAtomicReverseTimeline() endTime: " + initialReverseTime + ", addMin: " + additionalPath);
        String finalReverseTime = TimeUtils.adjustTime(initialReverseTime, delay, -2, additionalPath * -1);

        startCode = stations.getStationCode((Integer) indice.get(0));
        endCode = stations.getStationCode((Integer) indice.get(indice.size() - 1));

        if (line.isStopsAll()) {
            atomicTimeline = getAtomicReverseDynamicTimeline2(startCode, endCode, indice, isExpress, dayType, finalReverseTime);
        } else {
            atomicTimeline = getStaticTimeline(startCode, endCode, indice, dayType, finalReverseTime);
        }

        return atomicTimeline;
    }

    /**
     * Selects the train whose last-stop time is at or before startTime, taking the one with the
     * latest first-stop time. Column building and the express filter match the forward query.
     */
    private Timeline getAtomicReverseDynamicTimeline2(String start, String end, ArrayList indice, boolean isExpress, DayType dayType, String startTime) {
        Timeline trimmedTimeline;

        String columns = "";

        String tableName = stations.getRouteLabel(indice, dayType.toString());

        for (Integer stationIndex : (ArrayList<Integer>) indice) {
            columns = columns + "\"" + stations.getStationCode(stationIndex.intValue()) + "\", ";
        }

        columns = columns.substring(0, columns.length() - 2);

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT START_STATION, END_STATION, TRAIN_NUMBER, ").append(columns);
        sqlBuilder.append("  FROM ").append(tableName);
        sqlBuilder.append(" WHERE \"").append(start).append("\" IS NOT NULL");
        sqlBuilder.append("   AND \"").append(end).append("\" IS NOT NULL");
        sqlBuilder.append("   AND \"").append(end).append("\" <= TIME(").append("'").append(startTime).append("')");
        sqlBuilder.append("   AND TRAIN_NUMBER ").append((isExpress) ? "" : "NOT ").append("LIKE '%R'");
        sqlBuilder.append(" ORDER BY \"").append(start).append("\" DESC");
        sqlBuilder.append(" LIMIT 1");

        String sql = sqlBuilder.toString();
        Log2.debug(TAG, "getAtomicReverseDynamicTimeline() sql: " + sql);

        trimmedTimeline = queryAtomicTimeline2(sql);

        return trimmedTimeline;
    }

    @SneakyThrows
    private Timeline getStaticTimeline(String startString, String endString, ArrayList indice, DayType dayType, String time) {
        String currentTime = "";

        if (!TimeUtils.isWithinServiceHours(TimeUtils.formatTime(time, 2))) {
            throw new Exception("Train operation time is over!");
        }

        Timeline finalTimeline = new Timeline();
        finalTimeline.setExpress(true);
        finalTimeline.setName("Static");
        finalTimeline.setStart(startString);
        finalTimeline.setEnd(endString);

        // The first stop's cost is getCost(first, first). Example: indices [10, 11, 12] with cost
        // 2 from 10 to 11 and cost 3 from 11 to 12 place stop 11 offset by 2 from stop 10, and
        // stop 12 offset by 3 more.
        int oldIndex = ((Integer) indice.get(0)).intValue();
        
        for (int i = 0; i < indice.size(); i++) {
            int cost = stations.getCost(oldIndex, ((Integer) indice.get(i)).intValue());
            oldIndex = ((Integer) indice.get(i)).intValue();

            try {
                // A ParseException leaves time at its last good value and records an empty time
                // for this stop, so later stops are offset from that earlier value.
                time = TimeUtils.offsetTime(time, cost);
                currentTime = TimeUtils.formatTime(time, 2);

            } catch (ParseException e1) {
                currentTime = "";
                e1.printStackTrace();
            }
            
            Station station = stations.getStation(oldIndex);
            finalTimeline.addStation(new TimedStop(station.getIndex(), station.getId(), currentTime));
        }

        return finalTimeline;
    }

    /*
     * SQL 쿼리를 받아 ResultSet을 Timeline으로 변환
     */
    private Timeline queryAtomicTimeline2(String sql) {
        // Reads only the first row. Columns 0 to 2 give start, end and train name, and each later
        // column, named by a station code, becomes one stop. Any exception is printed and the
        // timeline built so far is returned, which may be partial or empty.
        Timeline timeline = new Timeline();
        AbstractWindowedCursor cursor = null;

        try {
            cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, sql, null, null);

            if (cursor != null && cursor.moveToNext()) {
                timeline.setStart(cursor.getString(0));
                timeline.setEnd(cursor.getString(1));
                timeline.setName(cursor.getString(2));

                for (int index = 3; index < cursor.getColumnCount(); ++index) {
                    String time = cursor.getString(index);

                    // Stations the train does not serve have null or empty cells and are left out,
                    // so the stop count can be smaller than the number of queried columns.
                    if (time == null || time.equals("")) {
                        Log2.warn(TAG, "Index: " + index + " is null");
                        continue;
                    }

                    String columnName = cursor.getColumnName(index);
                    Station station = stations.getStationByCode(columnName);
                    time = TimeUtils.formatTime(time, 2);
                    TimedStop stop = new TimedStop(station.getIndex(), station.getId(), time);

                    timeline.addStation(stop);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log2.debug(TAG, "queryAtomicTimeline() Timeline: " + timeline.toString());
        return timeline;
    }

    /*
     * 열차 시간 계산 로직
     */

    protected TrainStop getTime2(int startIndex, int endIndex, long startTime, int additionalPath, String routeSuffix, int oldIndex, String oldTrainNo, boolean isExpress, String replacedTrainNo, boolean isUpper) {
        // isUpper picks getTimeForward, which subtracts matrix minutes from startTime; otherwise
        // getTimeBackward, which adds them, is used. Both return a TrainStop holding a train
        // number and a millisecond time.
        TrainStop trainStop;

        if (isUpper) {
            trainStop = this.getTimeForward(startIndex, endIndex, startTime, additionalPath, routeSuffix, oldIndex, oldTrainNo, isExpress, replacedTrainNo);
        } else {
            trainStop = this.getTimeBackward(startIndex, endIndex, startTime, additionalPath, routeSuffix, oldIndex, oldTrainNo, isExpress, replacedTrainNo);
        }
        return trainStop;
    }

    /**
     * The result comes from one of three routes: a matrix shortcut when moving to a new normal
     * station; an unchanged passthrough when the index is the same but the train number was
     * replaced; otherwise a timetable query between the remapped stations.
     */
    private TrainStop getTimeForward(int startIndex, int endIndex, long startTime, int additionalPath, String routeSuffix, int oldIndex, String oldTrainNo, boolean isExpress, String replacedTrainNo) {
        Station startStation = this.stations.getStation(startIndex);
        Station endStation = this.stations.getStation(endIndex);
        TrainStop trainStop;

        // The shortcut applies only when startIndex differs from oldIndex, the start is NORMAL and
        // open, and the matrix cost is below 500. It then returns oldTrainNo at startTime minus
        // the cost. Example: a cost of 4 moves startTime back by 4 * 60 * 1000 = 240000 ms.
        if (startIndex != oldIndex) {
            trainStop = new TrainStop();
            if (startStation.getType() != StationType.NORMAL || startStation.isClosed() || this.travelTimes[startIndex][endIndex] >= 500) {
                // Do nothing
            } else {
                startTime = startTime + this.travelTimes[startIndex][endIndex] * -1 * 60 * 1000;
                trainStop.setTrainNo(oldTrainNo);
                trainStop.setTime(startTime);
                return trainStop;
            }
        } else if (replacedTrainNo != null && !oldTrainNo.equals(replacedTrainNo)) {
            return new TrainStop(startIndex, oldTrainNo, startTime);
        }

        // 시작역과 끝역의 타입이 분기점이라면 역 정보를 분기되기 전의 역 정보로 변경 후 시간계산 호출
        if (startStation.getType() == StationType.BRANCH_POST) {
            startStation = this.stations.getAlternateStation(startIndex);
        } else if (startStation.getType() == StationType.BRANCH_SUB) {
            startStation = this.stations.getAlternateStation(startIndex);
        } else if (startStation.getType() == StationType.CIRCLE_POST) {
            Log2.warn(TAG, "Null setting to start trainNo");
            oldTrainNo = null;
        } else if (startStation.getType() == StationType.LOOP_L_POST || startStation.getType() == StationType.LOOP_R_POST) {
            startStation = this.stations.getEndStation(startIndex);
        }

        // Copied after the start-side clearing, so a CIRCLE_POST at either end sends the search to
        // getTimeCommon2.
        String trainNo = oldTrainNo;
        if (endStation.getType() == StationType.BRANCH_POST) {
            endStation = this.stations.getAlternateStation(endIndex);
        } else if (endStation.getType() == StationType.BRANCH_SUB) {
            endStation = this.stations.getAlternateStation(endIndex);
        } else if (endStation.getType() == StationType.CIRCLE_POST) {
            endStation = this.stations.getEndStation(endIndex);
            Log2.warn(TAG, "Null setting to end trainNo");
            trainNo = null;
        }

        // The line comes from the end station's line code. The table name is its destination plus
        // routeSuffix plus the direction suffix computed with true; getTimeBackward uses the start
        // station's line and false.
        StationRecord line = this.stations.getLineByCode(endStation.getLineCode());
        String finalTime = TimeUtils.TimeFormatter.format(Long.valueOf(startTime));
        String tableName = line.getDestination() + routeSuffix + this.stations.getDirectionSuffix(startStation, endStation, true);

        // With no train number, or for an express search, the next train of any number is used. An
        // even value from toTrainNumber on a line that is not reverse skips the query for a matrix
        // estimate. Otherwise the given train is looked up.
        if (trainNo == null || trainNo.equals("") || isExpress) {
            trainStop = this.getTimeCommon2(startStation.getId(), endStation.getId(), startTime, tableName, finalTime, additionalPath, isExpress, true);
        } else if (trainNo != null && StringUtils.toTrainNumber(trainNo) % 2 == 0 && !line.isReverse()) {
            // 짝수 열차번호이고 역방향 노선이 아니면 열차 단위 조회를 건너뜀
            Log2.warn(TAG, "getTime() train: " + trainNo + ", direction: " + line.isReverse());
            Log2.warn(TAG, "getTime() - getTimeTrain() is skipped!!!");

            trainStop = new TrainStop();
            trainStop.setTrainNo(trainNo);
            // The estimate uses the original indices, not the remapped stations, and keeps
            // trainNo.
            trainStop.setTime(startTime - this.travelTimes[startIndex][endIndex] * 1000 * 60);
        } else {
            trainStop = this.getTimeTrain2(startStation.getId(), endStation.getId(), startTime, tableName, finalTime, trainNo, additionalPath, isExpress, true);
        }

        return trainStop;
    }

    /**
     * Mirror of getTimeForward for the forward-in-time search. Matrix costs are added instead of
     * subtracted.
     */
    private TrainStop getTimeBackward(int startIndex, int endIndex, long startTime, int additionalPath, String routeSuffix, int oldIndex, String oldTrainNo, boolean isExpress, String replacedTrainNo) {
        // Takes the same three routes as getTimeForward, with matrix costs added. The table name
        // is built differently, from the start station's line and its node type.
        Station startStation = this.stations.getStation(startIndex);
        Station endStation = this.stations.getStation(endIndex);
        TrainStop trainStop;

        if (startIndex != oldIndex) {
            trainStop = new TrainStop();
            if (startStation.getType() != StationType.NORMAL || startStation.isClosed() || this.travelTimes[startIndex][endIndex] >= 500) {
                // Do nothing
            } else {
                startTime = startTime + this.travelTimes[startIndex][endIndex] * 60 * 1000;
                trainStop.setTrainNo(oldTrainNo);
                trainStop.setTime(startTime);
                return trainStop;
            }
        } else if (replacedTrainNo != null && !oldTrainNo.equals(replacedTrainNo)) {
            return new TrainStop(startIndex, oldTrainNo, startTime);
        }

        // 시작역과 끝역의 타입이 분기점이라면 역 정보를 분기되기 전의 역 정보로 변경 후 시간계산 호출
        if (startStation.getType() == StationType.BRANCH_POST) {
            startStation = this.stations.getAlternateStation(startIndex);
        } else if (startStation.getType() == StationType.BRANCH_SUB) {
            startStation = this.stations.getAlternateStation(startIndex);
        } else if (startStation.getType() == StationType.CIRCLE_POST) {
            oldTrainNo = null;
        } else if (startStation.getType() == StationType.LOOP_L_POST || startStation.getType() == StationType.LOOP_R_POST) {
            startStation = this.stations.getEndStation(startIndex);
        }

        String trainNo = oldTrainNo;
        if (endStation.getType() == StationType.BRANCH_POST) {
            endStation = this.stations.getAlternateStation(endIndex);
        } else if (endStation.getType() == StationType.BRANCH_SUB) {
            endStation = this.stations.getAlternateStation(endIndex);
        } else if (endStation.getType() == StationType.CIRCLE_POST) {
            endStation = this.stations.getEndStation(endIndex);
            trainNo = null;
        }

        StationRecord line = this.stations.getLineOf(startStation);
        String newTime = TimeUtils.TimeFormatter.format(Long.valueOf(startTime));
        String tableName = line.getDestination() + routeSuffix;
        // 순환 노선은 순환 구간 역 포함 여부에 따라 테이블 접미사 결정 방식이 다름
        if (line.getType() == NodeType.CIRCLE) {
            ArrayList index = new ArrayList<>();
            if (!StationType.isCircleStop(startStation.getType())) {
                if (!StationType.isCircleStop(endStation.getType())) {
                    tableName += stations.getDirectionSuffix(startStation, endStation, false);
                } else {
                    index.add(startStation.getIndex());
                    index.add(endStation.getIndex());
                    tableName += stations.getRouteSuffix(index, false);
                }
            } else {
                index.add(startStation.getIndex());
                index.add(endStation.getIndex());
                tableName += stations.getRouteSuffix(index, false);
            }
        } else if (line.getType() == NodeType.LOOP) {
            // The LOOP case and every other line type append the same direction suffix.
            tableName += stations.getDirectionSuffix(startStation, endStation, false);
        } else {
            tableName += stations.getDirectionSuffix(startStation, endStation, false);
        }
        String startName = startStation.getId();
        String endName = endStation.getId();

        if (trainNo == null || trainNo.equals("") || isExpress) {
            trainStop = this.getTimeCommon2(startName, endName, startTime, tableName, newTime, additionalPath, isExpress, false);
        } else if (trainNo != null && StringUtils.toTrainNumber(trainNo) % 2 == 0 && !line.isReverse()) {
            // 짝수 열차번호이고 역방향 노선이 아니면 열차 단위 조회를 건너뜀
            Log2.warn(TAG, "getTime() train: " + trainNo + ", direction: " + line.isReverse());
            Log2.warn(TAG, "getTime() - getTimeTrain() is skipped!!!");

            trainStop = new TrainStop();
            trainStop.setTrainNo(trainNo);
            trainStop.setTime((startTime) + this.travelTimes[startIndex][endIndex] * 1000 * 60);
        } else {
            trainStop = this.getTimeTrain2(startName, endName, startTime, tableName, newTime, trainNo, additionalPath, isExpress, false);
        }
        
        return trainStop;
    }

    /**
     * Runs one LIMIT 1 query and turns the found train's end-station time into startTime plus the
     * clock difference from newTime. With no row, the train number stays unset and startTime is
     * returned; any exception also returns startTime.
     */
    private TrainStop getTimeCommon2(String startStation, String endStation, long startTime, String path, String newTime, int addMin, boolean isExpress, boolean isUpper) {
        TrainStop trainStop = new TrainStop();
        StringBuilder builder = new StringBuilder();
        AbstractWindowedCursor cursor = null;
        String sql = "";
        String trainNo = "";
        long finalTime = startTime;

        // !isUpper finds the earliest train leaving startStation at or after newTime and selects
        // start then end. isUpper finds the latest one leaving at or before it and selects end
        // before start. Both layouts put the end station's time in the column read below.
        if (!isUpper) { // Forward Search
            builder.append("SELECT TRAIN_NUMBER, \"");
            builder.append(startStation).append("\", \"");
            builder.append(endStation).append("\"");
            builder.append("  FROM ").append(path);
            builder.append(" WHERE \"").append(startStation).append("\"").append(" >= TIME(").append("'").append(newTime).append("')");
            builder.append("   AND \"").append(startStation).append("\"").append(" IS NOT NULL");
            builder.append("   AND \"").append(endStation).append("\"").append(" IS NOT NULL");
            // Express searches keep only train numbers ending in R. Non-express searches add no
            // filter, so express runs can be returned.
            builder.append((isExpress) ? " AND TRAIN_NUMBER GLOB '*R'" : "");
            builder.append(" ORDER BY \"").append(startStation).append("\"").append(" ASC");
            builder.append(" LIMIT 1");
        } else { // Backward Search
            builder.append("SELECT TRAIN_NUMBER, \"");
            builder.append(endStation).append("\", \"");
            builder.append(startStation).append("\"");
            builder.append("  FROM ").append(path);
            builder.append(" WHERE \"").append(startStation).append("\"").append(" <= TIME(").append("'").append(newTime).append("')");
            builder.append("   AND \"").append(startStation).append("\"").append(" IS NOT NULL");
            builder.append("   AND \"").append(endStation).append("\"").append(" IS NOT NULL");
            builder.append((isExpress) ? " AND TRAIN_NUMBER GLOB '*R'" : "");
            builder.append(" ORDER BY \"").append(startStation).append("\"").append(" DESC");
            builder.append(" LIMIT 1");
        }

        sql = builder.toString();
        Log2.warn(TAG, "[DynamicSearch] Common: " + sql);

        try {
            cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, sql, null, null);
            if (cursor != null && cursor.moveToPosition(0)) {
                trainNo = cursor.getString(0);

                if (!isExpress || trainNo.endsWith("R")) {
                    String[] arriveTime = cursor.getString((isUpper) ? 1 : 2).split(":");
                    String[] startTimes = newTime.split(":");

                    // Each field is subtracted separately, with no borrowing. Example: newTime
                    // 08:10:00 and end time 08:25:30 give 0 h, 15 min and 30 s, adding 930000 ms.
                    // An end time of 08:02:00 gives -8 min, moving startTime back 480000 ms.
                    int hour = Integer.parseInt(arriveTime[0])   - Integer.parseInt(startTimes[0]);
                    int min = Integer.parseInt(arriveTime[1])    - Integer.parseInt(startTimes[1]);
                    int sec = Integer.parseInt(arriveTime[2])    - Integer.parseInt(startTimes[2]);

                    finalTime += (hour * 60 * 60 * 1000) + (min * 60 * 1000) + (sec * 1000);
                    trainStop.setTrainNo(trainNo);
                }

                // addMin minutes are added only to non-express results whose time difference came
                // out zero. A missing row skips this, since the check sits inside the found-row
                // branch.
                if (finalTime != startTime || isExpress) {
                    // Do Nothing
                } else
                    finalTime += addMin * 60 * 1000;
            } else {
                Log2.info(TAG, "getTimeCommon(): The size of query result is 0");
                Log2.info(TAG, "getTimeCommon(): " + sql);
            }
        } catch (SQLiteException e) {
            finalTime = startTime;
            e.printStackTrace();
        } catch (Exception e) {
            finalTime = startTime;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        trainStop.setTime(finalTime);

        return trainStop;
    }
    
    /**
     * Looks up the given train by GLOB pattern on the train number, with no time condition or
     * ordering, so the first matching row SQLite returns is used. With no match it delegates to
     * getTimeCommon2 with the same arguments. The time arithmetic and the addMin rule match that
     * method.
     */
    private TrainStop getTimeTrain2(String startStation, String endStation, long startTime, String path, String newTime, String oldTrainNo, int addMin, boolean isExpress, boolean isUpper) {
        StringBuilder builder = new StringBuilder();
        AbstractWindowedCursor cursor = null;
        TrainStop trainStop = null;

        String sql = "";
        long finalTime = startTime;
        String trainNo = "";

        // As in getTimeCommon2, the isUpper query puts the end station in column 1.
        builder.append("SELECT TRAIN_NUMBER, \"").append(isUpper ? endStation : startStation).append("\", \"").append(isUpper ? startStation : endStation).append("\"");
        builder.append("  FROM ").append(path);
        builder.append(" WHERE TRAIN_NUMBER GLOB \"").append(oldTrainNo).append("\"");
        builder.append("   AND \"").append(startStation).append("\"").append(" IS NOT NULL");
        builder.append("   AND \"").append(endStation).append("\"").append(" IS NOT NULL");

        sql = builder.toString();
        Log2.warn(TAG, "[DynamicSearch] Train: " + sql);

        trainStop =  new TrainStop();

        try {
            cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, sql, null, null);
            // The return inside the try still runs the finally block, which closes this cursor
            // after the fallback query has run.
            if (!cursor.moveToPosition(0)) {
                trainStop = getTimeCommon2(startStation, endStation, startTime, path, newTime, addMin, isExpress, isUpper);
                return trainStop;
            }

            trainNo = cursor.getString(0);
            if (!isExpress || trainNo.endsWith("R")) {
                String[] arriveTime = cursor.getString((isUpper) ? 1 : 2).split(":");
                String[] startTimes = newTime.split(":");

                try {
                    int hour = Integer.parseInt(arriveTime[0])   - Integer.parseInt(startTimes[0]);
                    int min = Integer.parseInt(arriveTime[1])    - Integer.parseInt(startTimes[1]);
                    int sec = Integer.parseInt(arriveTime[2])    - Integer.parseInt(startTimes[2]);

                    finalTime += (hour * 60 * 60 * 1000) + (min * 60 * 1000) + (sec * 1000);
                    trainStop.setTrainNo(trainNo);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    finalTime = startTime;
                    addMin = 0; // Set addMin to 0 to prevent additional time
                }
            }


            if (finalTime != startTime || isExpress) {
                // Do Nothing
            } else {
                finalTime += addMin * 60 * 1000;
            }
        } catch (SQLiteException e) {
            finalTime = startTime;
            e.printStackTrace();
        } catch (Exception e) {
            finalTime = startTime;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        trainStop.setTime(finalTime);

        return trainStop;
    }

    /*
     * 해당 열차가 두 역을 모두 운행하는지 여부 판단
     */
    protected boolean isRearrangeValid2(String tableName, String trainNo, String start, String dest) {
        // True only when exactly one row of the train pattern serves both stations; no row,
        // several rows or a SQLite error give false.
        boolean isValid = false;
        AbstractWindowedCursor cursor = null;
        CharSequence rearrangeQuery = null;

        // && binds tighter than ||. A null handle returns false without trying to open, while a
        // closed one is reopened, and only a failed open returns false; the other guarded lookups
        // follow the same rule.
        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return false;
        } else {
        	try {
                rearrangeQuery = "SELECT TRAIN_NUMBER, \"" + start + "\" , \"" + dest + "\" FROM " + tableName
                        + "  WHERE \"" + start + "\" IS NOT NULL " + "AND \"" + dest + "\" IS NOT NULL "
                        + " AND TRAIN_NUMBER GLOB \"" + trainNo + "\"";

                Log2.warn(TAG, "isRearrangeValid(): " + rearrangeQuery);
                cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, rearrangeQuery.toString(), null, null);

                if (cursor != null && cursor.getCount() == 1) {
                    isValid = true;
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                isValid = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isValid;
        }
    }

    /*
     * 역의 다음 도착 열차(최대 2편) 조회
     * 남은 시간 / 행선지 / 열차번호 정보 제공
     */
    public ArrayList getArrivalTime2(String tableName, Station station, String startTime, String destinationFormat, String expressSuffix) {

        // Returns up to two upcoming trains at the station from startTime. Each is a TrainStop
        // with a formatted destination label, a train number without its R suffix and a
        // seconds-until value. The result is null when the database cannot be used; on any
        // exception, the rows read so far are returned.
        AbstractWindowedCursor cursor = null;
        TrainStop query = null;
        ArrayList queryList = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            GregorianCalendar now = new GregorianCalendar();
            now.setTime(TimeUtils.now());

            StationType type = station.getType();
            queryList = new ArrayList();

            String startStation = station.getId();
            String sql = "SELECT DISTINCT START_STATION, END_STATION, TRAIN_NUMBER, \"" + startStation + "\" FROM " + tableName;
            sql += " WHERE \"" + startStation + "\" IS NOT NULL " + "AND \"" + startStation + "\" >= TIME(" + "'"
                    + startTime + "') ";
            // Trains ending at this station are excluded except at circle stops; at LOWER_END and
            // UPPER_END stations only trains starting here are kept.
            if (!StationType.isCircleStop(type)) // IF_CIRCLELINE
            {
                sql += "AND END_STATION != '" + startStation + "' ";
            }
            if ((StationType.LOWER_END == type) || (StationType.UPPER_END == type)) {
                sql += "AND START_STATION == '" + startStation + "' ";
            }

            sql += "ORDER BY \"" + startStation + "\" ASC LIMIT 2";
            Log2.debug(TAG, "getArrivalTime() query: " + sql);

            try {
                cursor = (AbstractWindowedCursor) this.database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    query = new TrainStop();

                    String trainNo = cursor.getString(2);
                    String toMsg = this.stations.getLineNameByCode(cursor.getString(1));

                    Date rawArrTime = TimeUtils.TimeFormatter.parse(cursor.getString(3));
                    GregorianCalendar arrTime = new GregorianCalendar();
                    arrTime.setTime(rawArrTime);

                    // Seconds are ignored, and 2 is added to the hour difference before % 24.
                    // Example: now 10:50 and a stored 08:55 give hour (8 - 10 + 2) % 24 = 0 and 5
                    // minutes, so 300 s; a stored 08:05 gives -2700 s, which the check below
                    // raises to 900.
                    int durationHr = (arrTime.get(Calendar.HOUR_OF_DAY) - now.get(Calendar.HOUR_OF_DAY) + 2) % 24;
                    int durationMin = arrTime.get(Calendar.MINUTE) - now.get(Calendar.MINUTE);
                    int finalTime = (durationHr * 3600) + (durationMin * 60);

                    // Only one hour is added back, so a value still below zero after it stays
                    // negative.
                    if (finalTime < 0) {
                        finalTime += 3600;
                    }

                    // Express runs get expressSuffix on their label and are marked active.
                    if (trainNo.endsWith("R")) {
                        toMsg += expressSuffix;
                        trainNo = trainNo.substring(0, trainNo.length() - 1);
                        query.setActive(true);
                    }

                    // destinationFormat is applied after the express suffix, so the suffix ends up
                    // inside the formatted label.
                    toMsg = String.format(destinationFormat, toMsg);

                    // The seconds-until value is stored through setPlatform.
                    query.setPlatform(finalTime);
                    query.setEndStation(toMsg);
                    query.setTrainNo(trainNo);

                    queryList.add(query);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return queryList;
        }
    }

    @Override
    public HashMap getArrivalTimesByDirection(Station station, String destinationFormat, String expressSuffix) {
        // Queries today's table for each suffix in DirectionSuffix.SUFFIXES, named destination +
        // formatted date + suffix, with formatDate(today, -2) as the start time. Both "Upper" and
        // "Lower" keys are always put, and either may hold null.
        String[] direction;
        String tableName;
        HashMap arrivals = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            arrivals = new HashMap();
            StationRecord line = this.stations.getLineOf(station);
            Date today = TimeUtils.now();

            String lineName = line.getDestination();
            String todayString = TimeUtils.formatDate(today);
            direction = DirectionSuffix.SUFFIXES;
            String refTime = TimeUtils.formatDate(today, -2);

            ArrayList upper = null;
            ArrayList lower = null;
            for (int i = 0; i < direction.length; i++) {
                tableName = lineName + todayString + direction[i];
                // Only a suffix equal to "_UP" after trimming fills Upper. Every other suffix
                // writes Lower, so when there are several such suffixes the last one wins.
                if ("_UP".equals(direction[i].trim())) {
                    upper = this.getArrivalTime2(tableName, station, refTime, destinationFormat, expressSuffix);
                } else {
                    lower = this.getArrivalTime2(tableName, station, refTime, destinationFormat, expressSuffix);
                }
            }
            arrivals.put("Upper", upper);
            arrivals.put("Lower", lower);
        }
        return arrivals;
    }

    /*
     * 종착역 정보와 첫차, 막차 시각 취득
     */
    @Override
    public String getDirectionInfo2(String tableName, String instation, int direction, String endstation, String firsttime, String secondtime) {
        // Returns a header line from endstation, followed by up to two time lines: the earliest
        // train at instation, then the row that query2 picks among END_STATION groups ordered
        // latest first. UNION drops a duplicate row, so when both parts return the same row only
        // the first-time line follows the header.
        String lineInfo = null;
        AbstractWindowedCursor cursor = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            String query = "SELECT END_STATION, TRAIN_NUMBER, \"" + instation + "\" FROM " + tableName + " WHERE \""
                    + instation + "\" IS NOT NULL ORDER BY \"" + instation + "\" ASC LIMIT 1";
            String query2 = "SELECT END_STATION, TRAIN_NUMBER, \"" + instation + "\" FROM " + tableName + " WHERE \""
                    + instation + "\" IS NOT NULL GROUP BY END_STATION ORDER BY \"" + instation + "\" DESC LIMIT 1";
            String query3 = "SELECT * FROM (" + query + ") UNION SELECT * FROM (" + query2 + ")";
            String query4 = "SELECT * FROM (" + query3 + ") ORDER BY \"" + instation + "\"";

            Log2.debug(TAG, "getDirectionInfo() " + query4);

            // direction 0 formats the header with getTerminalName; any other value uses
            // getTerminalCode.
            lineInfo = String.format(endstation,
                    (direction == 0) ? this.stations.getTerminalName(instation) : this.stations.getTerminalCode(instation));
            lineInfo += "\n";

            try {
                cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, query4, null, null);
                while (cursor.moveToNext()) {
                    // Adds 2 to the stored hour without wrapping and keeps characters 2 to 4, the
                    // ":MM" part. Example: "05:30:00" becomes "07:30" and "23:10:00" becomes
                    // "25:10", each placed after the given label.
                    int hour = Integer.parseInt(cursor.getString(2).substring(0, 2)) + 2;
                    lineInfo += firsttime + ((hour < 10) ? "0" : "") + String.valueOf(hour) + cursor.getString(2).substring(2, 5) + "\n";
                    break;
                }

                // The cursor continues from the first row, so this loop reads the second row if
                // there is one; each loop breaks after one row.
                while (cursor.moveToNext()) {
                    int hour = Integer.parseInt(cursor.getString(2).substring(0, 2)) + 2;
                    lineInfo += secondtime + ((hour < 10) ? "0" : "") + String.valueOf(hour) + cursor.getString(2).substring(2, 5);
                    break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return lineInfo;
        }
    }

    @Override
    public String getTerminalList(String tableName, String instation, int direction, String endstation) {
        // Lists one line per END_STATION group in ascending time order, as hour:minute followed by
        // the formatted terminal name. SQLiteException is not caught here and reaches the caller.
        // A NumberFormatException ends the list early, without the trailing blank lines.
        String lineInfo = null;
        AbstractWindowedCursor cursor = null;
        CharSequence query = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            lineInfo = "";

            query = "SELECT END_STATION, TRAIN_NUMBER, \"" + instation + "\" FROM " + tableName + " WHERE \"" + instation
                    + "\" IS NOT NULL AND END_STATION IS NOT NULL AND TRAIN_NUMBER IS NOT NULL GROUP BY END_STATION ORDER BY \""
                    + instation + "\" ASC ";

            try {
                cursor = (AbstractWindowedCursor) this.database.rawQuery(query.toString(), null);
                while (cursor.moveToNext()) {
                    String lineNumber = cursor.getString(0);// 0 : 종착역코드
                    String tempStartTime = cursor.getString(2);
                    String[] startTime = tempStartTime.split(":");

                    if (!"".equals(lineNumber) && lineNumber != null) {
                        // The hour is shifted by 2 modulo 24, then 0 and 1 become 24 and 25, with
                        // no zero padding. Example: "22:40:00" gives 24:40 and "05:15:00" gives
                        // 7:15.
                        int hour = (Integer.parseInt(startTime[0]) + 2 + 24) % 24;
                        hour += (hour <= 1 ? 24 : 0); // 0시, 1시 열차는 24시, 25시로 표시
                        lineInfo += hour + ":" + startTime[1] + "("
                                + String.format(endstation, this.stations.getLineNameByCode(lineNumber)) + ")\n";
                    }
                }
                lineInfo += "\n\n";
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return lineInfo;
    }

    /*
     * 현재 기준 이전 열차 1편과 다음 열차 2편의 운행정보 제공
     * 분기가 있으면 분기 이후 구간의 테이블로 다시 조회
     */
    @Override
    public Itinerary[] getTrainTime2(String tableName, DayType dayVal, String startTime, ArrayList indice, Timeline preciseTimeline, String startTrain, boolean isExpress) {
        // Fills three slots: [0] is the last train before the time, and [1] and [2] are the next
        // two. Without a usable database all three stay null. Otherwise missing results become
        // READY for the previous slot and OVER for the next ones. A SQLiteException or
        // ParseException partway through leaves later slots null.
        String startCode = "";
        String endCode = "";
        Itinerary[] timings = new Itinerary[3];

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return timings;
        } else {
            try {
                startCode = this.stations.getAlternateCode((Integer) indice.get(0));
                endCode = this.stations.getAlternateCode((Integer) indice.get(indice.size() - 1));

                if (preciseTimeline.hasBranch()) {
                    // With a branch, the first queries stop at the timeline entry just before the
                    // first branch position, so they cover only the part before the branch; a null
                    // entry keeps the original end code.
                    TimedStop timeInfo = preciseTimeline.getStationAt(preciseTimeline.getBranchAt(0) - 1);
                    endCode = (timeInfo == null) ? endCode : timeInfo.getStationId();
                }

                String refTime2 = null;

                refTime2 = TimeUtils.formatTime(startTime, -2);

                // startTrain is passed as a GLOB pattern that the previous-train query excludes.
                Itinerary previousTime = this.getPreviousTrainTime(tableName, refTime2, startTrain, startCode, endCode, isExpress);
                timings[0] = (previousTime == null) ? new Itinerary(ItineraryState.READY) : previousTime;

                Itinerary[] times1 = this.getForwardTrainTimes(tableName, refTime2, startTrain, startCode, endCode, isExpress);
                timings[1] = (times1[0] == null) ? new Itinerary(ItineraryState.OVER) : times1[0];
                timings[2] = (times1[1] == null) ? new Itinerary(ItineraryState.OVER) : times1[1];

                // The part after the branch is queried from the branch entry to the final station.
                // The table is the one getQueryTableName2 gives for that entry's parent station,
                // the day name and the timeline's second atomic name.
                if (preciseTimeline.hasBranch()) {
                    TimedStop timeInfo = preciseTimeline.getStationAt(preciseTimeline.getBranchAt(0));

                    if (timeInfo != null) {
                        startCode = timeInfo.getStationId();
                        endCode = this.stations.getAlternateCode((Integer) indice.get(indice.size() - 1));

                        String refTime = TimeUtils.formatTime(timeInfo.getLabel(), -2);

                        String parentStationId = this.stations.getStationIdByCode(startCode);

                        String newTableName = this.stations.getQueryTableName2(parentStationId, dayVal.name(), preciseTimeline.getAtomicName(1));

                        Log2.warn(TAG, "getTrainTime() timeline: " + preciseTimeline);
                        Log2.warn(TAG, "getTrainTime() start: " + startCode + ", end: " + endCode + ", time: " + refTime);

                        previousTime = this.getPreviousTrainTime(newTableName, refTime, startTrain, startCode, endCode, isExpress);
                        // The second results only decide the state: a missing previous train
                        // replaces slot 0 with READY; otherwise the itinerary found before the
                        // branch stays.
                        timings[0] = (previousTime == null) ? new Itinerary(ItineraryState.READY) : timings[0];

                        Itinerary[] times2 = this.getForwardTrainTimes(newTableName, refTime, startTrain, startCode, endCode, isExpress);

                        // Likewise, a missing next train turns slot 1 or 2 into OVER, while a
                        // found one keeps the slot from the first query.
                        timings[1] = (times2[0] == null) ? new Itinerary(ItineraryState.OVER) : timings[1];
                        timings[2] = (times2[1] == null) ? new Itinerary(ItineraryState.OVER) : timings[2];
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return timings;
        }
    }

    /**
     * Latest train at or before refTime, excluding trains that match the excludedTrainNo GLOB
     * pattern. Express compares and reports the end station time, and the rest use the start
     * station. When nothing matches, this returns null.
     */
    private Itinerary getPreviousTrainTime(String tableName, String refTime, String excludedTrainNo, String startStation, String endStation, boolean isExpress) {
        String sql = "";
        Itinerary previousTime = new Itinerary();
        AbstractWindowedCursor cursor = null;

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT DISTINCT TRAIN_NUMBER, \"").append(startStation).append("\", \"").append(endStation).append("\" ");
        builder.append("FROM ").append(tableName).append(" ");
        builder.append("WHERE \"").append(startStation).append("\" IS NOT NULL ");
        builder.append("AND \"").append(endStation).append("\" IS NOT NULL ");
        builder.append("AND \"").append(isExpress ? endStation : startStation).append("\" <= TIME(").append("'").append(refTime).append("') ");
        builder.append("AND TRAIN_NUMBER NOT GLOB \"").append(excludedTrainNo).append("\" ");
        builder.append("ORDER BY \"").append(!isExpress ? startStation : endStation).append("\" DESC LIMIT 1");
        sql = builder.toString();
        Log2.warn(TAG, "getTrainTime() Previous: " + sql);

        try {
            cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, sql, null, null);
            // LIMIT 1 makes this loop run at most once. The remark holds the formatted time
            // followed by the train number in parentheses.
            while (cursor.moveToNext()) {
                previousTime.setRemark(TimeUtils.formatTime(cursor.getString(isExpress ? 2 : 1), 2) + " (" + cursor.getString(0) + ")");
                previousTime.setTitle(TimeUtils.formatTime(cursor.getString(isExpress ? 2 : 1), 2));
                previousTime.setCode(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return previousTime.getTitle() == null ? null : previousTime;
    }

    /**
     * Returns up to two trains after startTime as a two-slot array in time order, leaving unfilled
     * slots null. Express compares and reports the end station time; the others use the start
     * station.
     */
    private Itinerary[] getForwardTrainTimes(String tableName, String startTime, String trainNo, String startStation, String endStation, boolean isExpress) {
        String sql = "";
        Itinerary[] forwardTime = new Itinerary[2];

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT DISTINCT TRAIN_NUMBER, \"").append(startStation).append("\", \"").append(endStation).append("\" ");
        builder.append("FROM ").append(tableName).append(" ");
        builder.append("WHERE \"").append(startStation).append("\" IS NOT NULL ");
        builder.append("AND \"").append(endStation).append("\" IS NOT NULL ");
        // Strictly later, while getPreviousTrainTime uses <=, so a train exactly at the reference
        // time counts as previous and not as next.
        builder.append("AND \"").append(isExpress ? endStation : startStation).append("\" > TIME(").append("'").append(startTime).append("') ");
        builder.append("ORDER BY \"").append(!isExpress ? startStation : endStation).append("\" ASC LIMIT 2");

        sql = builder.toString();
        Log2.warn(TAG, "getTrainTime() Forward: " + sql);

        AbstractWindowedCursor cursor = null;

        try {
            cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, sql, null, null);
            while (cursor.moveToNext()) {
                // The cursor position, 0 or 1 under LIMIT 2, is the array slot.
                int pos = cursor.getPosition();

                forwardTime[pos] = new Itinerary();
                forwardTime[pos].setRemark(TimeUtils.formatTime(cursor.getString(isExpress ? 2 : 1), 2) + " (" + cursor.getString(0) + ")");
                forwardTime[pos].setTitle(TimeUtils.formatTime(cursor.getString(isExpress ? 2 : 1), 2));
                forwardTime[pos].setCode(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return forwardTime;
    }

    /*
     * 현재를 기준으로 막차시간 정보 가져오기
     * 분기가 있으면 분기 이후 구간의 막차를 구한 뒤, 그 시각을 기준으로 분기 이전 구간의 막차를 다시 조회
     */
    @Override
    public Itinerary getLastTrainTime2(String tableName, String limitTime, ArrayList indice, Timeline preciseTimeline, DayType dayType, boolean isExpress) {
        // Without a branch, a single query covers the whole stretch. With a branch, the last train
        // of the part after the branch is found first, reading its end time. That time, shifted by
        // formatTime(..., -2), then limits a second query over the part before the branch, which
        // reads the start time.
        String startCode = "";
        String endCode = "";
        Itinerary lastTime = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            startCode = this.stations.getAlternateCode((Integer) indice.get(0));
            endCode = this.stations.getAlternateCode((Integer) indice.get(indice.size() - 1));

            if (preciseTimeline.hasBranch()) {
                Log2.warn(TAG, "getLastTrainTime() timeline: " + preciseTimeline);
                TimedStop timeInfo = preciseTimeline.getStationAt(preciseTimeline.getBranchAt(0));

                String newTableName;
                // A null branch entry keeps the original start code and the given table.
                if (timeInfo != null) {
                    startCode = timeInfo.getStationId();
                    endCode = this.stations.getAlternateCode((Integer) indice.get(indice.size() - 1));

                    String parentName = stations.getStationIdByCode(startCode);
                    newTableName = stations.getQueryTableName2(parentName, dayType.name(), preciseTimeline.getAtomicName(1));
                } else {
                    newTableName = tableName;
                }
                // If this returns null, the second query is skipped and null is returned.
                lastTime = getLastTrainTimeQuery(newTableName, limitTime, startCode, endCode, true);
                Log2.warn(TAG, "getLastTrainTime() ret: " + lastTime);
                // The entry before the branch position ends the second query; if it is null, the
                // first result is returned as is.
                timeInfo = preciseTimeline.getStationAt(preciseTimeline.getBranchAt(0) - 1);

                if (timeInfo != null && lastTime != null) {
                    try {
                        startCode = this.stations.getAlternateCode((Integer) indice.get(0));
                        endCode = (timeInfo == null) ? endCode : timeInfo.getStationId();

                        String refTime = TimeUtils.formatTime(lastTime.getTitle(), -2);

                        // The second query runs on newTableName, the same table the first query
                        // used.
                        lastTime = getLastTrainTimeQuery(newTableName, refTime, startCode, endCode, false);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                // isExpress chooses which column supplies the reported time.
                lastTime = getLastTrainTimeQuery(tableName, limitTime, startCode, endCode, isExpress);
            }
        }
        return lastTime;
    }

    /**
     * Finds the train with the latest startStation time among those serving both stations. When
     * refTime is non-empty, it is also limited to an endStation time at or before refTime. Returns
     * null when no row matches or when reading the row fails.
     */
    private Itinerary getLastTrainTimeQuery(String tableName, String refTime, String startStation, String endStation, boolean isExpress) {
        String sql = "";
        AbstractWindowedCursor cursor = null;
        Itinerary lastTime = null;

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT TRAIN_NUMBER, \"").append(startStation).append("\" , \"").append(endStation).append("\" ");
        builder.append("FROM ").append(tableName).append(" ");
        builder.append("WHERE \"").append(startStation).append("\" IS NOT NULL ");
        builder.append("AND \"").append(endStation).append("\" IS NOT NULL ");
        builder.append((refTime == null || refTime.equals("")) ? "" : "AND \"" + endStation + "\" <= TIME(" + "'" + refTime + "') ");
        builder.append("ORDER BY \"").append(startStation).append("\" DESC LIMIT 1");

        sql = builder.toString();
        Log2.warn(TAG, "getLastTrainTime() Last: " + sql);

        try {
            cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, sql, null, null);
            while (cursor.moveToNext()) {
                int lastColumnNum = isExpress ? 2 : 1;
                String lastTimeString = cursor.getString(lastColumnNum);

                lastTime = new Itinerary(cursor.getString(0), TimeUtils.formatTime(lastTimeString, 2));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastTime;
    }

    @Override
    public String[][] getTimetable2(Station station, TimetableType timetableType, String targetExpress) {
        // For each direction suffix, builds 21 hour cells of text. Each cell joins that hour's
        // entries as minute(line name), with express runs marked by targetExpress. Without a
        // usable database it returns null; a direction whose query fails keeps null cells.
        String tableName = null;
        String startTime = null;
        AbstractWindowedCursor cursor = null;

        String sql = "";

        String startStation = station.getId();
        String[][] result = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            StationType type = station.getType();
            tableName = stations.getLineOf(station).getDestination() + timetableType.getSuffix(); // IF_CIRCLELINE

            Log2.debug(TAG, "getTimetable() StationType: " + station.getType() + " " + station.getType().ordinal());
            Log2.debug(TAG, "getTimetable() StationId: " + station.getId());
            // These log calls still run getOppositeStation and getAlternateStation on every call.
            Log2.debug(TAG, "getTimetable() SubStationId: " + stations.getOppositeStation(station).getId());
            Log2.debug(TAG, "getTimetable() OriginalStationId: " + stations.getAlternateStation(station).getId());
            String target = null;
            // Closes both the marker's and the line name's parentheses. Example: minute 05, line
            // name L and targetExpress X give "05(L(X))" for an R train and "05(L)" otherwise.
            target = "(" + targetExpress + ")) ";

            result = new String[DirectionSuffix.SUFFIXES.length][21];
            Log2.debug(TAG, "getTimetable() Direction: " + Arrays.toString(DirectionSuffix.SUFFIXES));

            for (int d = 0; d < DirectionSuffix.SUFFIXES.length; d++) {
                cursor = null;
                StringBuilder builder2 = new StringBuilder();
                builder2.append("SELECT DISTINCT START_STATION, END_STATION, TRAIN_NUMBER, \"").append(startStation).append("\" ");
                builder2.append("FROM ").append(tableName).append(DirectionSuffix.SUFFIXES[d]).append(" ");
                builder2.append("WHERE \"").append(startStation).append("\" IS NOT NULL ");
                // Terminal stations list only trains starting there, and every station type except
                // CIRCLE_POST drops trains ending there.
                builder2.append((type == StationType.LOWER_END || type == StationType.UPPER_END) ? "AND START_STATION == '" + startStation + "' " : "");
                builder2.append((type == StationType.CIRCLE_POST) ? "" : "AND END_STATION != '" + startStation + "' "); // IF_CIRCLELINE
                // Express timetable types keep only train numbers ending in R.
                builder2.append((timetableType.isExpress()) ? "AND TRAIN_NUMBER LIKE '%R' " : "");
                builder2.append("ORDER BY \"").append(startStation).append("\" ASC ");

                sql = builder2.toString();

                try {
                    cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, sql, null, null);
                    Log2.debug(TAG, "getTimetable() Query: " + sql);

                    String realLine = "";
                    String tempLine = "";
                    StringBuilder builder = null;

                    int index = -1;
                    while (cursor.moveToNext()) {
                        startTime = cursor.getString(3);

                        if (startTime != null && !startTime.trim().equals("")) {
                            String lineNumber = cursor.getString(0);
                            String endStation = cursor.getString(1);
                            String trainNo = cursor.getString(2);

                            if (!"".equals(lineNumber) && !"".equals(endStation) && !"".equals(trainNo)) {
                                String[] tempStartTime = startTime.split(":");
                                // Cells start at hour 3; later hours clamp into cell 20 and
                                // earlier ones are skipped. Example: "04:12:00" goes to cell 1,
                                // "23:50:00" and "25:10:00" both go to cell 20, and "01:30:00" is
                                // dropped.
                                index = Integer.parseInt(tempStartTime[0]);
                                // 3시를 첫 행으로 하여 시간별 행을 두고, 23시 이후는 마지막 행에 모음
                                if (index - 3 > 20) {
                                    index = 20;
                                } else {
                                    index -= 3;
                                }

                                if (index < 0) {
                                    continue;
                                }

                                // A fresh builder starts only when the cell is empty. Rows come in
                                // ascending time, so entries for the same hour keep appending to
                                // the builder already in use, and cell 20 gathers every later
                                // hour.
                                if (result[d][index] == null) {
                                    builder = new StringBuilder();
                                }

                                // The line name is looked up again only when END_STATION changes
                                // from the previous row.
                                if (!realLine.equals(endStation)) {
                                    tempLine = stations.getLineNameByCode(endStation);
                                    realLine = endStation;
                                }
                                builder.append(" ");
                                // 선택한 역의 시간 색은 흰색으로
                                if (lineNumber.equals(station.getId())) {
                                    // The match is on START_STATION, so the highlight marks trains
                                    // that begin at this station.
                                    builder.append("<b><font color='#FFFFFF'>");
                                }
                                builder.append(tempStartTime[1]).append("(").append(tempLine)
                                        .append(trainNo.endsWith("R") ? target : ")");
                                // 선택한 역의 시간 색은 흰색으로
                                if (lineNumber.equals(station.getId())) {
                                    builder.append("</font></b>");
                                }

                                // After each entry, the cell is rewritten with the whole builder
                                // text, trimmed of its leading space.
                                result[d][index] = builder.toString().trim();
                            }
                        }
                    }
                } catch (SQLiteException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public ArrayList getStationInfo2(Station station) {
        // Lists exits as NamePair(EXIT_NUM, EXIT_INFO) from the line's _EXIT_INFO table, ordered
        // by EXIT_NUM. The list is empty when the station has none, and the result is null without
        // a usable database.
        AbstractWindowedCursor cursor = null;
        ArrayList queryList = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            queryList = new ArrayList();
            String stationId = station.getId();
            StationRecord line = this.stations.getLineOf(station);

            String exitTable = line.getDestination() + "_EXIT_INFO";

            String query = "SELECT DISTINCT rowid, EXIT_NUM, EXIT_INFO FROM " + exitTable;
            String queryString = query + " WHERE station_id = '" + stationId + "'";
            query = queryString + " ORDER BY EXIT_NUM ASC";

            Log2.debug(TAG, "getStationInfo() sql: " + query);

            try {
                cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, query, null, null);
                while (cursor.moveToNext()) {
                    queryList.add(new NamePair(cursor.getString(1), cursor.getString(2)));
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return queryList;
        }
    }

    @Override
    public ArrayList getLayout(Station station) {
        // Reads layout rows from the parent line's _LAYOUT table in rowid order, each as a
        // LayoutEntry of kind, floor, floor description and information.
        ArrayList queryList;
        AbstractWindowedCursor cursor = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            queryList = new ArrayList();
            String stationId = station.getId();
            String lineName = this.stations.getParentLineName(station);
            String layoutTable = lineName + "_LAYOUT";
            String query = "SELECT rowid, TYPE, FLOOR, FLOOR_DESC, INFORMATION FROM " + layoutTable;
            query += " WHERE STATION_ID = '" + stationId + "'";
            query += " ORDER BY rowid ASC";
            Log2.debug(TAG, "getLayout: " + query);

            try {
                cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, query, null, null);
                while (cursor.moveToNext()) {
                    // StopKind.valueOf throws on a TYPE value that names no constant. The generic
                    // catch then ends the read, and the entries collected so far are returned.
                    StopKind type = StopKind.valueOf(cursor.getString(1));
                    queryList.add(new LayoutEntry(type, cursor.getString(2), cursor.getString(3),
                            cursor.getString(4))); // Floor + Floor Description + Information
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return queryList;
        }
    }

    @Override
    public ArrayList getWeeklyTimeInfoById(String stationId) {
        Station station = stations.getStationByCode(stationId);
        return getWeeklyTimeInfo2(station);
    }

    public ArrayList getWeeklyTimeInfo2(Station station) {
        // Returns one TrainRow per row of the parent line's _TIME table for the station, in rowid
        // order. Each row holds the destination, the weekday, Saturday and holiday first times and
        // the weekday last time; the two trailing fields are empty strings.
        AbstractWindowedCursor cursor = null;
        ArrayList queryList = null;

        if (this.database == null || !this.database.isOpen() && !this.open()) {
            return null;
        } else {
            queryList = new ArrayList();
            String stationId = station.getId();
            String lineName = this.stations.getParentLineName(station);

            String timeTable = lineName + "_TIME";

            String query = "SELECT rowid, DESTINATION, WEEKDAY_FIRST, SATURDAY_FIRST, HOLIDAY_FIRST, WEEKDAY_LAST FROM " + timeTable;
            String queryString = query + " WHERE STATION_ID = '" + stationId + "'";
            query = queryString + " ORDER BY rowid ASC";

            Log2.debug(TAG, "getWeeklyTimeInfo() sql: " + query);

            try {
                cursor = (AbstractWindowedCursor) this.database.rawQueryWithFactory(null, query, null, null);
                while (cursor.moveToNext()) {
                    queryList.add(new TrainRow(stationId, cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5),
                            "", ""));
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return queryList;
        }
    }
}
