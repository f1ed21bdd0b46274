/*
 * Finds subway routes between candidate start and end station indices under three modes and
 * attaches timetable data to each. startSearch first builds a shortest route only to set
 * baseScore. It then calls getPathResult for MINIMUM_TRANSFER, SHORTEST_PATH and BEST_PATH,
 * turning a cost-matrix Dijkstra search (getPath) or a train-aware variant (getDynamicPath,
 * getReverseDynamicPath) into a list of PathLine objects, and passes that list to getTimeline or
 * getReverseTimeline, which fill section times from TimetableDatabase. evaluateTotalResult
 * compares the three results and stores them in results by PathMode ordinal. The index lists,
 * current time, day type, per-mode routes and results live in fields, so the getTimeResult
 * follow-ups need an earlier startSearch, and the index setters must run before any search.
 */
package com.mellevex.data;

import android.database.sqlite.SQLiteException;

import com.mellevex.a.base.BaseHandler;
import com.mellevex.model.PathLine;
import com.mellevex.model.PathResult;
import com.mellevex.model.PathStatus;
import com.mellevex.model.Section;
import com.mellevex.model.SectionKind;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StationType;
import com.mellevex.model.Timeline;
import com.mellevex.model.TrainStop;
import com.mellevex.a.timetable.DayType;
import com.mellevex.a.timetable.Log2;
import com.mellevex.a.timetable.Scorer;
import com.mellevex.a.timetable.TimeUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 최단거리, 환승최소 등 경로 조건별 경로 탐색 및 시간표 계산을 총괄하는 클래스입니다.
 * 그래프 기반 알고리즘으로 최소비용경로를 탐색하고, 다익스트라 알고리즘을 변형한 시간표 연산으로 환승역에 따른 구간별 시간을 계산합니다.
 */
class PathSearchDispatcher
        implements PathSearcher {
    /**
     * Built from the interface's simple name, so every log line from this class appears under
     * PathSearcher rather than under this class's own name.
     */
    private static final String TAG = PathSearcher.class.getSimpleName();

    /**
     * Named boolean arguments. flagOn is the last argument of getTimelineForService in the
     * arrival-based timeline. flagOff is that same argument in the departure-based one and also
     * the reset argument of the train-aware searches, which keeps transfer links open.
     */
    private final boolean flagOn = true;
    private final boolean flagOff = false;

    /**
     * Set by startSearch. searchOnDay and the short getTimeResult reuse it, and both
     * MinimumTimeResult methods overwrite it with the depart name of the result they store.
     */
    private String currentTime; // 처리 기준이 되는 현재 시간입니다.
    /**
     * Written by search and startSearch; searchFrom and the short getTimeResult read it, so they
     * use the day of the most recent search.
     */
    private DayType dayType; // 현재 처리 시간의 요일 분류입니다.
    /**
     * Refreshed from the database before each path build and each timeline; NOT_EXIST is used when
     * ServiceLocator returns no database.
     */
    private DatabaseStatus dbStatus;

    /**
     * Read only by getSelectedResult, so setSelectedMode must run before that call.
     */
    private PathMode selectedMode; // 사용자가 선택한 모드입니다.
    /**
     * True only when the dispatcher was built with withDatabase and the status was LOADED or OLD,
     * unless setDbReady changes it later. BEST_PATH routes and the three-way comparison in
     * evaluateTotalResult run only while it is true.
     */
    private boolean dbReady;

    /**
     * Candidate indices for the origin. The searches seed from the first entry and let a transfer
     * link between two candidates cost nothing, so several indices can describe one departure
     * point.
     */
    private ArrayList startIndices = new ArrayList();
    /**
     * Candidate indices for the destination; the searches keep whichever candidate they reach with
     * the lowest distance.
     */
    private ArrayList endIndices = new ArrayList();
    /**
     * Optional via-stations. When the list is non-empty, getPathResult searches start to transit
     * and transit to end separately and joins the two line lists.
     */
    private ArrayList transitIndices = new ArrayList();

    /**
     * One result per searched mode, indexed by PathMode ordinal; printResults logs entries 0, 1
     * and 2 as Best, Shortest and Minimum.
     */
    private PathResult[] results = new PathResult[3];

    private BaseHandler handler;

    private RouteMap2 routeMap; // 최소비용경로 탐색 시 필요한 그래프 데이터가 저장된 클래스입니다.
    private TimetableDatabase database; // 시간표 계산을 위해서 사용가능한 모든 시간 데이터가 저장된 클래스입니다.
    private int[][] costs; // 그래프를 만들기 위한 모든 역간거리 데이터입니다. 1000000은 연결 없음을 뜻합니다.
    /**
     * Turns a finished line list and baseScore into the transfer information stored on each
     * PathResult.
     */
    private Scorer scorer;
    /**
     * Sum of the normal-section scores of fareRoute. It is set at the start of each startSearch
     * and passed to scorer.score for every result built afterwards.
     */
    private float baseScore;
    /**
     * Shortest route computed first in startSearch, only so that baseScore can be derived from it.
     */
    private ArrayList fareRoute;
    /**
     * Line lists of the current best, minimum-transfer and shortest routes. evaluateTotalResult
     * and the dynamic timeline methods replace bestRoute, and the follow-up searches read all of
     * them, either through copyPaths or directly.
     */
    private ArrayList bestRoute;
    private ArrayList minimumRoute;
    private ArrayList shortestRoute;

    /**
     * 경로탐색 클래스 생성자입니다.
     *
     * @param withDatabase 경로 탐색 시간표 계산에 필요한 데이터베이스를 사용할지 여부입니다.
     * @param scorer       경로 결과의 환승 정보를 계산하기 위한 {@link Scorer} 클래스입니다.
     */
    PathSearchDispatcher(boolean withDatabase, Scorer scorer) {
        super();

        // Both collaborators come from ServiceLocator, and the repository is cast to
        // TimetableDatabase. The cost matrix reference is taken once here and reused by every
        // search.
        routeMap = ServiceLocator.getRouteMap();
        database = (TimetableDatabase) ServiceLocator.getArrivalRepository();

        costs = routeMap.getCostMatrix();
        this.scorer = scorer;

        // Example: withDatabase true with status OLD gives dbReady true, while a null database
        // gives NOT_EXIST and dbReady false whatever withDatabase is.
        dbStatus = database != null ? database.getStatus() : DatabaseStatus.NOT_EXIST;
        dbReady = withDatabase && (dbStatus == DatabaseStatus.LOADED || dbStatus == DatabaseStatus.OLD);
    }

    /**
     * Replaces each index list and the result array with new instances instead of clearing them.
     * Lists handed out by the getters or passed to the setters are therefore left untouched. The
     * score and all four stored routes are dropped as well.
     */
    @Override
    public void reset() {
        startIndices = new ArrayList();
        endIndices = new ArrayList();
        transitIndices = new ArrayList();

        results = new PathResult[3];

        baseScore = 0;
        fareRoute = null;
        bestRoute = null;
        minimumRoute = null;
        shortestRoute = null;
    }

    @Override
    public PathResult search(PathMode mode, boolean reverse) {
        // Sets the day, then runs a full search anchored at the clock. It returns the stored entry
        // for the requested mode rather than the best result that searchNow returns.
        dayType = TimeUtils.currentDayType();
        searchNow(reverse);
        return getResult(mode);
    }

    @Override
    public PathResult searchNow(boolean reverse) {
        // This local shadows the field; startSearch stores it into the field.
        String currentTime = TimeUtils.currentTime();
        DayType currentWeek = TimeUtils.currentDayType();
        return startSearch(currentTime, currentWeek, reverse);
    }

    @Override
    public PathResult searchFrom(String departTime, boolean reverse) {
        // Keeps the day of the previous search and changes only the time.
        return startSearch(departTime, dayType, reverse);
    }

    @Override
    public PathResult searchOnDay(DayType dayType, boolean reverse) {
        // Keeps the time of the previous search and changes only the day.
        return startSearch(currentTime, dayType, reverse);
    }

    /**
     * 경로탐색의 본격적인 시작을 알리는 메서드입니다. 지정한 시간과 요일에 대하여 경로를 계산합니다.
     * 경로 비용 분석 뿐만 아니라 시간표 계산을 통하여 역간의 구간별 시간을 구합니다.
     *
     * @param currentTime 경로 탐색의 기준이 되는 현재 시간 문자열입니다.
     * @param dayType     경로 탐색 대상의 요일입니다.
     * @return 조건에 따른 최적 경로 검색 결과입니다. 역간구간, 역간시간이 계산됩니다.
     */
    public PathResult startSearch(String currentTime, DayType dayType, boolean isForward) {
        // Wall-clock start for the timing line logged at the end.
        long start = System.nanoTime();

        this.currentTime = currentTime;
        this.dayType = dayType;
        // Keeps the first six characters and forces the seconds to zero, so "08:15:42" becomes
        // "08:15:00". This rounded value, not currentTime itself, feeds every path build and
        // timeline below.
        String time = currentTime.substring(0, 6) + "00";

        Log2.info(TAG, "Getting just fare!");
        // 기준 요금 계산을 위해 최단거리를 우선 구합니다.
        fareRoute = getPathResult(PathMode.SHORTEST_PATH, time, dayType, isForward);
        // computeScores also fills depart stations, travel times and transfer links on fareRoute's
        // sections while it sums the scores.
        baseScore = computeScores(fareRoute);

        ArrayList path;
        PathResult result;
        // 환승이 최소가 되는 경로를 구한 후 경로별 시간표 계산을 진행합니다.
        Log2.info(TAG, "startSearch() Minimum ---------------------------------------------------------------------------------");
        // The minimum-transfer lines are kept in minimumRoute so that evaluateTotalResult and the
        // later follow-up searches can copy them.
        path = getPathResult(PathMode.MINIMUM_TRANSFER, time, dayType, isForward);
        minimumRoute = path;
        Log2.info(TAG, "startSearch() Minimum: " + minimumRoute);
        // A true flag selects the timeline that walks lines from last to first; the same flag
        // makes getPathResult use the backward train search for BEST_PATH. A selectedIndex of -1
        // with null time and train means no boarding station is fixed.
        if (isForward) {
            result = getReverseTimeline(PathMode.MINIMUM_TRANSFER, path, time, dayType, -1, null, false, false, null);
        } else {
            result = getTimeline(PathMode.MINIMUM_TRANSFER, path, time, dayType, -1, null, false, false, null);
        }
        Log2.info(TAG, "startSearch() Minimum Path :" + path);
        Log2.info(TAG, "startSearch() Minimum Result: " + result);
        PathResult minimumResult = result;

        // 최단거리가 되는 경로를 구한 후 경로별 시간표 계산을 진행합니다.
        Log2.info(TAG, "startSearch() Shortest ---------------------------------------------------------------------------------");
        // Built with the same mode and inputs as fareRoute but kept as a separate list, because
        // the timeline call below can write re-searched lines into it.
        path = getPathResult(PathMode.SHORTEST_PATH, time, dayType, isForward);
        shortestRoute = path;
        Log2.info(TAG, "startSearch() Shortest: " + shortestRoute);
        if (isForward) {
            result = getReverseTimeline(PathMode.SHORTEST_PATH, path, time, dayType, -1, null, false, false, null);
        } else {
            result = getTimeline(PathMode.SHORTEST_PATH, path, time, dayType, -1, null, false, false, null);
        }
        Log2.info(TAG, "startSearch() Shortest Path :" + path);
        Log2.info(TAG, "startSearch() Shortest Result: " + result);
        PathResult shortestResult = result;

        // 열차 시간표를 반영한 경로를 구한 후 경로별 시간표 계산을 진행합니다.
        Log2.info(TAG, "startSearch() Best ---------------------------------------------------------------------------------");
        // Null when the database cannot be used; the timeline call then returns null as well, and
        // evaluateTotalResult handles the null best.
        path = getPathResult(PathMode.BEST_PATH, time, dayType, isForward);
        bestRoute = path;
        Log2.info(TAG, "startSearch() Best: " + (bestRoute == null ? "" : bestRoute));
        if (isForward) {
            // isBest is true here, so reverse-direction lines are not re-searched and a flagged
            // express timeline is kept without comparing it to the normal one.
            result = getReverseTimeline(PathMode.BEST_PATH, path, time, dayType, -1, null, false, true, null);
        } else {
            result = getTimeline(PathMode.BEST_PATH, path, time, dayType, -1, null, false, true, null);
        }
        Log2.info(TAG, "startSearch() Best Path :" + (bestRoute == null ? "" : bestRoute));
        Log2.info(TAG, "startSearch() Best Result: " + (result == null ? "" : result));
        // All three results then go to evaluateTotalResult, which writes them into results and
        // returns the chosen best, or the shortest when no best exists.
        PathResult bestResult = result;

        // 산출된 세 경로에 대하여 상호 비교 수행합니다.
        result = evaluateTotalResult(bestResult, shortestResult, minimumResult);

        long end = System.nanoTime();
        Log2.error(TAG, "PathSearchDispatcher.startSearch() time taken: " + ((end - start) / 1000000) + "ms");

        return result;
    }

    /**
     * Chooses which result is stored as BEST_PATH by comparing durations, statuses and section
     * counts of the three timelines, and it may also replace the minimum entry. When dbReady is
     * false no comparison runs and the inputs are stored as given. Each swap also replaces
     * bestRoute or minimumRoute with a copy of the winning lines, so follow-up searches rebuild
     * from the route that is shown.
     */
    private PathResult evaluateTotalResult(PathResult best, PathResult shortest, PathResult minimum) {
        if (dbReady) {
            int shortestTime = shortest.getDuration();
            int minimumTime = minimum.getDuration();
            // A missing best is replaced by the faster of the other two, and ties go to minimum:
            // shortest 40 and minimum 40 minutes selects minimum.
            if (best == null) {
                // Best가 널일 경우 Shortest와 Minimum 중 짧은 경로 채택합니다.
                best = shortestTime >= minimumTime ? minimum : shortest;
                Log2.warn(TAG, "Best time is null!!!");
            } else {
                int bestTime = best.getDuration();
                Log2.warn(TAG, "evaluateTotalResult() Result : Shortest(" + shortestTime + ") Minimum(" + minimumTime + ") Best(" + bestTime + ")");
                PathStatus bestStatus = best.getStatus();
                PathStatus minimumStatus = minimum.getStatus();
                PathStatus shortestStatus = shortest.getStatus();
                // When best itself ran out of timetable, its duration is weighed against the other
                // two only if those share a status; other mixes are handled by the branches that
                // follow.
                if (bestStatus == PathStatus.TIME_OVER) { // Best가 시간초과 상태인 경우
                    // Example with both others normal: best 50, minimum 48, shortest 45 fails the
                    // first test (45 is not >= 48) and takes shortest, while best 50, minimum 42,
                    // shortest 45 takes minimum. When best is not longer than either, the final
                    // branch still takes shortest, unless best ties minimum with more sections.
                    if ((minimumStatus == PathStatus.NORMAL && shortestStatus == PathStatus.NORMAL)
                            || (minimumStatus == PathStatus.TIME_OVER && shortestStatus == PathStatus.TIME_OVER)) {
                        // Shortest와 Minimum 둘다 정상 또는 초과인 경우의 비교
                        if ((bestTime > minimumTime) && (shortestTime >= minimumTime)) {
                            bestRoute = copyPaths(minimumRoute);
                            best = minimum;
                        } else if (bestTime > shortestTime) {
                            bestRoute = copyPaths(shortestRoute);
                            best = shortest;
                        } else if ((bestTime == minimumTime) && (best.getSectionCount() > minimum.getSectionCount())) {
                            // minimum의 구간이 적은 경우에는 minimum을 선택
                            bestRoute = copyPaths(minimumRoute);
                            best = minimum;
                        } else {
                            bestRoute = copyPaths(shortestRoute);
                            best = shortest;
                        }
                    } else if (minimumStatus == PathStatus.TIME_OVER && shortestStatus == PathStatus.NORMAL) {
                        // Shortest 경로 채택합니다.
                        bestRoute = copyPaths(shortestRoute);
                        best = shortest;
                    } else if (minimumStatus == PathStatus.NORMAL && shortestStatus == PathStatus.TIME_OVER) {
                        bestRoute = copyPaths(minimumRoute);
                        best = minimum;
                    } else {
                        // Any other status mix, such as one route at DB_NOT_LOADED, keeps best
                        // unless shortest has fewer sections.
                        if (best.getSectionCount() > shortest.getSectionCount()) {
                            bestRoute = copyPaths(shortestRoute);
                            best = shortest;
                        }
                    }
                } else { // Best가 시간초과 상태가 아닌 경우
                    // Best is strictly fastest, so it stays, and it also becomes the minimum entry
                    // when it has fewer sections. Example: best 30 minutes in 2 sections, shortest
                    // 35, minimum 33 in 3 sections puts best in both slots.
                    if ((bestTime < shortestTime) && (bestTime < minimumTime) && (bestStatus != PathStatus.TIME_OVER)) { // Best가 다른 두 경우보다 소요시간이 짧을 때
                        if (best.getSectionCount() < minimum.getSectionCount()) {
                            minimumRoute = copyPaths(bestRoute);
                            minimum = best;
                        }
                    } else if ((shortestTime < bestTime) && (shortestTime < minimumTime) && (shortestStatus != PathStatus.TIME_OVER)) { // Shortest가 다른 두 경우보다 소요시간이 짧을 때
                        // Shortest is strictly fastest and in time, so it becomes best, and
                        // bestRoute takes an independent copy of its lines.
                        bestRoute = copyPaths(shortestRoute);
                        best = shortest;
                    } else if ((minimumTime <= shortestTime) && (minimumTime < bestTime) && (minimumStatus != PathStatus.TIME_OVER)) { // Minimum이 다른 두 경우보다 소요시간이 짧거나 같을 때
                        // Reached when minimum is not slower than shortest and strictly faster
                        // than best. For example, shortest 40, minimum 40 and best 45 selects
                        // minimum.
                        bestRoute = copyPaths(minimumRoute);
                        best = minimum;
                    } else if ((bestTime == minimumTime) && (best.getSectionCount() > minimum.getSectionCount()) && (minimumStatus != PathStatus.TIME_OVER)) { // Best의 소요시간이 다른 경우와 같을 때, 구간이 적은 minimum 선택
                        // Ties with best are broken by section count, checking minimum first and
                        // then shortest.
                        bestRoute = copyPaths(minimumRoute);
                        best = minimum;
                    } else if ((bestTime == shortestTime) && (best.getSectionCount() > shortest.getSectionCount()) && (shortestStatus != PathStatus.TIME_OVER)) { // Best의 소요시간이 다른 경우와 같을 때, 구간이 적은 shortest 선택
                        bestRoute = copyPaths(shortestRoute);
                        best = shortest;
                    } else {
                        // Example reaching this fallback: best 35 minutes in 2 sections, minimum
                        // 35 in 2, shortest 40. No earlier rule matches, and best's time differs
                        // from shortest's, so minimum is taken.
                        if ((shortestTime != bestTime) && (minimumStatus != PathStatus.TIME_OVER)) {
                            bestRoute = copyPaths(minimumRoute);
                            best = minimum;
                        } else if ((bestStatus == PathStatus.TIME_OVER) || (shortestStatus != PathStatus.TIME_OVER) || (minimumStatus != PathStatus.TIME_OVER)) {
                            if ((bestStatus == PathStatus.TIME_OVER) && (shortestStatus == PathStatus.TIME_OVER) && (minimumStatus != PathStatus.TIME_OVER)) {
                                bestRoute = copyPaths(minimumRoute);
                                best = minimum;
                            } else {
                                // With equal times and no other rule matching, shortest replaces
                                // best only when it has fewer sections.
                                if (best.getSectionCount() > shortest.getSectionCount()) {
                                    bestRoute = copyPaths(shortestRoute);
                                    best = shortest;
                                }
                            }
                        }
                    }
                }
            }
        }

        // All three slots are overwritten, including entries from an earlier search, and the
        // returned value is read back from this array.
        results[PathMode.BEST_PATH.ordinal()] = best;
        results[PathMode.SHORTEST_PATH.ordinal()] = shortest;
        results[PathMode.MINIMUM_TRANSFER.ordinal()] = minimum;

        Log2.info(TAG, "evaluateTotalResult() Best: " + results[0]);
        Log2.info(TAG, "evaluateTotalResult() Shor: " + results[1]);
        Log2.info(TAG, "evaluateTotalResult() Mini: " + results[2]);

        return best == null ? getResult(PathMode.SHORTEST_PATH) : getResult(PathMode.BEST_PATH);
    }

    /**
     * Uses the time and day stored by the last search.
     */
    @Override
    public PathResult getTimeResult(PathMode mode, int boardingIdx, String depart, boolean isExpress, String trainNo, boolean isReverseTimetable) {
        return getTimeResult(mode, currentTime, dayType, boardingIdx, depart, isExpress, trainNo, isReverseTimetable);
    }

    public PathResult getTimeResult(PathMode mode, String departTime, DayType type,
                                    int boardingIdx, String depart, boolean isExpress, String trainNo, boolean isReverseTimetable) {
        PathResult result;

        // True anchors the timetable at an arrival time and walks the route backwards; false
        // anchors it at a departure time.
        if (isReverseTimetable) {
            result = getReverseMinimumTimeResult(mode, departTime, type, boardingIdx, depart, isExpress, trainNo);
        } else {
            result = getForwardMinimumTimeResult(mode, departTime, type, boardingIdx, depart, isExpress, trainNo);
        }

        return result;
    }

    /**
     * 출발시간 기준의 시간표 검색을 실행합니다.
     */
    PathResult getForwardMinimumTimeResult(PathMode mode, String departTime, DayType dayType,
                                           int boardingIdx, String boardingTime, boolean isExpress, String trainNo) {
        Log2.info(TAG, "getForwardMinimumTimeResult() mode: " + mode + ", time: " + departTime + ", day: " + dayType + ", stationIdx: " + boardingIdx + ", selectedTime: " + boardingTime + ", isExpress: " + isExpress + ", trainNo: " + trainNo);
        Log2.info(TAG, "getForwardMinimumTimeResult() trainsit: " + transitIndices);
        // For BEST_PATH the route is rebuilt from the boarding station with the fixed train. It is
        // then measured against shortest and minimum timelines computed from the same boarding
        // point and time.
        if (mode == PathMode.BEST_PATH) {
            // Best일 경우에는 탑승 열차 정보를 활용합니다.
            results[PathMode.BEST_PATH.ordinal()] = getForwardDynamicTimeline(dayType, departTime, boardingIdx, boardingTime, trainNo);
            Log2.info(TAG, "getForwardMinimumTimeResult() Best: " + results[PathMode.BEST_PATH.ordinal()]);

            // Best 후보경로 개선을 위해 Shortest와 Minimum도 가져옵니다.
            PathResult shortest = getTimeline(PathMode.SHORTEST_PATH, copyPaths(shortestRoute), departTime, dayType, boardingIdx, boardingTime, isExpress, false, trainNo);
            // Copies keep shortestRoute and minimumRoute as they were when getTimeline writes
            // re-searched lines into the list it receives.
            PathResult minimum = getTimeline(PathMode.MINIMUM_TRANSFER, copyPaths(minimumRoute), departTime, dayType, boardingIdx, boardingTime, isExpress, false, trainNo);
            Log2.info(TAG, "printResult() " + mode);
            printResults();
            // With isReverse false, sameTerminal compares the timeline names of the first sections
            // before any swap is allowed.
            results[PathMode.BEST_PATH.ordinal()] = evaluatePartialResult(results[PathMode.BEST_PATH.ordinal()], shortest, minimum, false);

            // The stored time becomes this result's departure, so later calls that read
            // currentTime start from it.
            currentTime = results[PathMode.BEST_PATH.ordinal()].getDepartName();
        } else if (mode == PathMode.SHORTEST_PATH) {
            // The stored route is passed without a copy, so lines replaced inside getTimeline stay
            // in shortestRoute.
            results[PathMode.SHORTEST_PATH.ordinal()] = getTimeline(mode, shortestRoute, departTime, dayType, boardingIdx, boardingTime, isExpress, false, trainNo);
            currentTime = results[PathMode.SHORTEST_PATH.ordinal()].getDepartName();
            Log2.info(TAG, "getForwardMinimumTimeResult() Shor: " + results[PathMode.SHORTEST_PATH.ordinal()]);
        } else if (mode == PathMode.MINIMUM_TRANSFER) {
            results[PathMode.MINIMUM_TRANSFER.ordinal()] = getTimeline(mode, minimumRoute, departTime, dayType, boardingIdx, boardingTime, isExpress, false, trainNo);
            currentTime = results[PathMode.MINIMUM_TRANSFER.ordinal()].getDepartName();
            Log2.info(TAG, "getForwardMinimumTimeResult() Mini: " + results[PathMode.MINIMUM_TRANSFER.ordinal()]);
        }
        // The handler is told which mode changed only after that mode's result is stored.
        if (handler != null) {
            handler.process(mode);
        }
        return results[mode.ordinal()];
    }

    /**
     * 도착시간 기준의 시간표 검색을 실행합니다.
     */
    PathResult getReverseMinimumTimeResult(PathMode mode, String arriveTime, DayType dayType,
                                           int boardingIdx, String boardingTime, boolean isExpress, String trainNo) {
        Log2.info(TAG, "getReverseMinimumTimeResult() mode: " + mode + ", time: " + arriveTime + ", day: " + dayType + ", stationIdx: " + boardingIdx + ", selectedTime: " + boardingTime + ", isExpress: " + isExpress + ", trainNo: " + trainNo);
        Log2.info(TAG, "getReverseMinimumTimeResult() trainsit: " + transitIndices);
        if (mode == PathMode.BEST_PATH) {
            // Best의 경우에는 탑승 열차 정보를 활용합니다.
            results[PathMode.BEST_PATH.ordinal()] = getReverseDynamicTimeline(dayType, arriveTime, boardingIdx, boardingTime, trainNo);
            Log2.info(TAG, "getReverseMinimumTimeResult() Best: " + results[PathMode.BEST_PATH.ordinal()]);

            // Best 후보경로 개선을 위해 Shortest와 Minimum도 가져옵니다.
            PathResult shortest = getReverseTimeline(PathMode.SHORTEST_PATH, copyPaths(shortestRoute), arriveTime, dayType, boardingIdx, boardingTime, isExpress, false, trainNo);
            // Arrival-anchored counterparts of the two candidates, again computed on copies of the
            // stored routes.
            PathResult minimum = getReverseTimeline(PathMode.MINIMUM_TRANSFER, copyPaths(minimumRoute), arriveTime, dayType, boardingIdx, boardingTime, isExpress, false, trainNo);
            // With isReverse true, sameTerminal compares the last sections, because this search is
            // anchored at the arrival end.
            results[PathMode.BEST_PATH.ordinal()] = evaluatePartialResult(results[PathMode.BEST_PATH.ordinal()], shortest, minimum, true);

            currentTime = results[PathMode.BEST_PATH.ordinal()].getDepartName();
        } else if (mode == PathMode.SHORTEST_PATH) {
            // Arrival-anchored timeline computed on the stored shortest route itself, not on a
            // copy.
            results[PathMode.SHORTEST_PATH.ordinal()] = getReverseTimeline(mode, shortestRoute, arriveTime, dayType, boardingIdx, boardingTime, isExpress, false, trainNo);
            currentTime = results[PathMode.SHORTEST_PATH.ordinal()].getDepartName();
            Log2.info(TAG, "getReverseMinimumTimeResult() Shor: " + results[PathMode.SHORTEST_PATH.ordinal()]);
        } else if (mode == PathMode.MINIMUM_TRANSFER) {
            results[PathMode.MINIMUM_TRANSFER.ordinal()] = getReverseTimeline(mode, minimumRoute, arriveTime, dayType, boardingIdx, boardingTime, isExpress, false, trainNo);
            currentTime = results[PathMode.MINIMUM_TRANSFER.ordinal()].getDepartName();
            Log2.info(TAG, "getReverseMinimumTimeResult() Mini: " + results[PathMode.MINIMUM_TRANSFER.ordinal()]);
        }
        if (handler != null) {
            handler.process(mode);
        }
        return results[mode.ordinal()];
    }

    /**
     * 이전에 만들어진 경로를 복사하는 메서드입니다.
     * 시간표 계산 시 기존 데이터가 변경되기 때문에, 이를 방지하기 위함입니다.
     *
     * @param paths 복사를 진행할 경로 리스트입니다.
     * @return 복사된 경로 리스트입니다.
     */
    private ArrayList copyPaths(ArrayList paths) {
        // Produces a new list of new PathLine objects made with the copy constructor, so replacing
        // lines in the copy leaves the source list as it was.
        ArrayList list = new ArrayList();
        for (Object obj : paths) {
            PathLine pl = (PathLine) obj;
            list.add(new PathLine(pl));
        }
        return list;
    }

    /**
     * 산출된 Best, Shortest, Minimum 경로 중 선호 경로를 결정합니다.
     */
    private PathResult evaluatePartialResult(PathResult best, PathResult shortest, PathResult minimum, boolean isReverse) {
        int shortestTime = shortest.getDuration();
        int minimumTime = minimum.getDuration();
        Log2.info(TAG, "evaluatePartialResult() Short: " + shortestTime + ", Min: " + minimumTime + ", Best: " + (results[PathMode.BEST_PATH.ordinal()] == null ? null : results[0].getDuration()));
        // A null best, as when the backward train search finds nothing, is replaced by the faster
        // of the other two. Ties go to minimum, so 30 and 30 minutes select minimum.
        if (best == null) {
            // Best가 널일 경우 Shortest와 Minimum 중 짧은 경로 채택합니다.
            best = shortestTime < minimumTime ? shortest : minimum;
            Log2.info(TAG, "evaluatePartialResult() Best: " + results[PathMode.BEST_PATH.ordinal()]);

            // Best가 시간초과 경로인 경우 Shortest와 Minimum 중 선택
        } else if (best.getStatus() == PathStatus.TIME_OVER) {
            best = shortestTime < minimumTime ? shortest : minimum;
            Log2.info(TAG, "evaluatePartialResult() Best: " + results[PathMode.BEST_PATH.ordinal()]);

            // Best가 시간내 경로인 경우 Shortest와 Minimum을 비교
        } else {
            // The duration comes from the BEST_PATH slot rather than from the parameter; both
            // callers pass that same slot.
            int bestTime = results[PathMode.BEST_PATH.ordinal()].getDuration();
            Log2.debug(TAG, "evaluatePartialResult() section size - best: " + best.getSectionCount() + ", shortest: " + shortest.getSectionCount() + ", minimum: " + minimum.getSectionCount());
            // 세 경로의 끝 구간 노선이 모두 같은 경우에만 비교합니다.
            if (sameTerminal(best, shortest, isReverse) && sameTerminal(best, minimum, isReverse)) {
                // Applies only when the end lines match. Equal times with fewer sections pick
                // shortest (best 30 minutes in 3 sections against shortest 30 in 2). Otherwise a
                // slower best gives way: best 40, shortest 35, minimum 33 picks minimum, and best
                // 40, shortest 33, minimum 35 picks shortest.
                if (bestTime == shortestTime && best.getSectionCount() > shortest.getSectionCount()) {
                    best = shortest;
                } else if (shortestTime >= minimumTime && bestTime > shortestTime) {
                    best = minimum;
                } else if (minimumTime >= shortestTime && bestTime > minimumTime) {
                    best = shortest;
                }
            }

        }
        return best;
    }

    /**
     * Compares the timeline names of the last sections when isReverse is true and of the first
     * sections otherwise. Any exception, such as an empty section list or a section without a
     * timeline, leaves the answer true, so evaluatePartialResult goes on to compare the routes.
     */
    private boolean sameTerminal(PathResult best, PathResult shortest, boolean isReverse) {
        boolean result = true;
        try {
            ArrayList bestPath = best.getSections();
            ArrayList shortPath = shortest.getSections();
            if (isReverse) {
                Section bestSect = (Section) bestPath.get(bestPath.size() - 1);
                Section shortSect = (Section) shortPath.get(shortPath.size() - 1);
                result = bestSect.getTimeline().getName().equals(shortSect.getTimeline().getName());
            } else {
                Section bestSect = (Section) bestPath.get(0);
                Section shortSect = (Section) shortPath.get(0);
                result = bestSect.getTimeline().getName().equals(shortSect.getTimeline().getName());
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Rebuilds the BEST_PATH result after a boarding station, time and train are fixed. Sections
     * before the boarding section are kept as stops. The rest comes from a train-aware search from
     * the boarding station to every same-line index of the old end, and the two parts are merged
     * into a new bestRoute. When that search finds nothing, the faster of the shortest and minimum
     * timelines is returned instead.
     */
    private PathResult getForwardDynamicTimeline(DayType type, String departTime, int boardingIdx, String boardingTime, String trainNo) {
        Log2.debug(TAG, "getForwardDynamicTimeline() day: " + type + ", time: " + departTime + ", stationIdx: " + boardingIdx + ", selectedTime: " + boardingTime + ", trainNo: " + trainNo);
        // Needs a BEST_PATH result from an earlier search to know the old sections and end
        // station.
        PathResult pathRet = getResult(PathMode.BEST_PATH);
        ArrayList sections = pathRet.getSections();

        ArrayList startIdx = new ArrayList();
        ArrayList endIdx = routeMap.getSameLineIndices(pathRet.getEndIndex());
        startIdx.add(boardingIdx);
        String startTime = ((Section) sections.get(0)).getDepartName();
        Log2.debug(TAG, "getForwardDynamicTimeline() start: " + startIdx + ", end: " + endIdx + ", time: " + startTime + ", trainNo: " + trainNo);

        ArrayList path = new ArrayList();
        Iterator it = sections.iterator();
        while (it.hasNext()) {
            Section sect = (Section) it.next();
            // Copying stops at the section that starts at the boarding station, since the search
            // below replaces it and everything after it. Each kept stop carries its timeline name
            // in the train-number position and time 0.
            if (sect.getPathAt(0) == boardingIdx) {
                break;
            }
            Timeline timeline = sect.getTimeline();
            ArrayList tempPath = sect.getPath();
            for (int i = 0; i < tempPath.size(); i++) {
                path.add(new TrainStop((Integer) tempPath.get(i), timeline.getName(), 0));
            }
        }

        // flagOff leaves transfer links usable, and the fixed train number is attached to the
        // boarding station inside the search.
        ArrayList temp = getDynamicPath(PathMode.BEST_PATH, startIdx, endIdx, boardingTime, type, flagOff, trainNo);
        Log2.debug(TAG, "getForwardDynamicTimeline() temp: " + temp);
        Log2.debug(TAG, "getForwardDynamicTimeline() path: " + path);
        PathResult result;
        if (temp == null) {
            Log2.debug(TAG, "getDynamicTimeline() dynamic path is null");
            // Both fallbacks use SHORTEST_PATH as the mode, and a train number ending in "R" marks
            // the boarding as express.
            PathResult shortest = getTimeline(PathMode.SHORTEST_PATH, shortestRoute, departTime, type, boardingIdx, boardingTime, trainNo.endsWith("R"), false, trainNo);
            PathResult minimum = getTimeline(PathMode.SHORTEST_PATH, minimumRoute, departTime, type, boardingIdx, boardingTime, trainNo.endsWith("R"), false, trainNo);
            Log2.debug(TAG, "getForwardDynamicTimeline() shortest: " + shortest);
            Log2.debug(TAG, "getForwardDynamicTimeline() minimum : " + minimum);

            // Shortest wins when it is faster, or when minimum never passes through the boarding
            // station; otherwise minimum is returned.
            result = (shortest.getDuration() < minimum.getDuration()) || !(minimum.getIndices().contains(boardingIdx)) ? shortest : minimum;

        } else {
            path.addAll(temp);
            Log2.debug(TAG, "getForwardDynamicTimeline() comb: " + path);
            bestRoute = getDynamicLines(path);
            Log2.debug(TAG, "getForwardDynamicTimeline() best: " + bestRoute);
            // The anchor is the old first section's departure, while the boarding station and time
            // take over from the boarding section onward.
            result = getTimeline(PathMode.BEST_PATH, bestRoute, startTime, type, boardingIdx, boardingTime, trainNo.endsWith("R"), true, trainNo);
        }
        return result;
    }

    /**
     * Arrival-anchored counterpart: the backward train search runs from the boarding station
     * toward every same-line index of the old start. The result is null when nothing is found,
     * which evaluatePartialResult then replaces.
     */
    private PathResult getReverseDynamicTimeline(DayType type, String arriveTime, int boardingIdx, String boardingTime, String trainNo) {
        Log2.debug(TAG, "getReverseDynamicTimeline() day: " + type + ", time: " + arriveTime + ", stationIdx: " + boardingIdx + ", selectedTime: " + boardingTime + ", trainNo: " + trainNo);
        PathResult pathRet = getResult(PathMode.BEST_PATH);
        ArrayList sections = pathRet.getSections();

        ArrayList startIdx = routeMap.getSameLineIndices(pathRet.getStartIndex());
        ArrayList endIdx = new ArrayList();
        endIdx.add(boardingIdx);

        String startTime = ((Section) sections.get(0)).getDepartName();

        Log2.debug(TAG, "getReverseDynamicTimeline() time " + arriveTime + ", start: " + startTime + ", depart: " + pathRet.getDepartName() + ", arrive: " + pathRet.getArrivalName());
        Log2.debug(TAG, "getReverseDynamicTimeline() start: " + startIdx + ", end: " + endIdx + ", time: " + startTime + ", trainNo: " + trainNo);

        ArrayList temp = getReverseDynamicPath(PathMode.BEST_PATH, startIdx, endIdx, boardingTime, type, flagOff, trainNo);
        PathResult result;
        if (temp == null) {
            result = null;
        } else {
            Log2.debug(TAG, "getReverseDynamicTimeline() path " + temp.toString());
            bestRoute = getDynamicLines(temp);
            // The boarding time is passed both as the anchor and as the selected time of the
            // boarding station.
            result = getReverseTimeline(PathMode.BEST_PATH, bestRoute, boardingTime, type, boardingIdx, boardingTime, trainNo.endsWith("R"), true, trainNo);
        }
        return result;
    }

    /**
     * 두 역 사이에서 최소 거리가 되는 경로를 탐색합니다. 다익스트라 알고리즘을 사용합니다.
     *
     * @param mode         최소거리 혹은 환승 최소 등 계산 모드
     * @param startStation 경로 처리의 시작점이 되는 역 인덱스
     * @param endStation   경로 처리의 종점이 되는 역 인덱스
     * @param onlyShortest true이면 환승 연결을 사용하지 않습니다.
     * @return 최소거리 경로 탐색 결과 경로 리스트
     */
    public ArrayList getPath(PathMode mode, int startStation, int endStation, boolean onlyShortest) {
        // Wraps the two stations in one-element lists for the list version.
        ArrayList startIndices = new ArrayList();
        ArrayList endIndices = new ArrayList();
        startIndices.add(startStation);
        endIndices.add(endStation);
        return getPath(mode, startIndices, endIndices, onlyShortest);
    }

    /**
     * Dijkstra over the cost matrix with a linear minimum scan, so one run takes on the order of n
     * squared steps for n stations. It seeds from the first start candidate, relaxes links with
     * mode-dependent costs and keeps the end candidate reached with the lowest distance. It then
     * rebuilds the path backwards through prevRoute and returns it from start to end, with
     * same-line hops at either end removed.
     */
    public ArrayList getPath(PathMode mode, ArrayList sIdx, ArrayList eIdx, boolean onlyShortest) {
        Log2.info(TAG, "getPath() Mode: " + mode + ", startIdx: " + sIdx + ", endIdx: " + eIdx);

        // 모드별로 역간거리 값을 나누는 기준값입니다.
        int maxTransfer;
        // Example with a link value of 3012: MINIMUM_TRANSFER keeps 3012 % 6000 = 3012,
        // SHORTEST_PATH keeps 3012 % 3000 = 12, and both express variants keep 3012 % 1000 = 12.
        // Modes not listed, BEST_PATH included, use 1000.
        if (mode == PathMode.MINIMUM_TRANSFER) {
            maxTransfer = 6000;
        } else if (mode == PathMode.MINIMUM_TRANSFER_EXPRESS) {
            maxTransfer = 2000;
        } else if (mode == PathMode.SHORTEST_PATH) {
            maxTransfer = 3000;
        } else if (mode == PathMode.SHORTEST_PATH_EXPRESS) {
            maxTransfer = 1000;
        } else {
            maxTransfer = 1000;
        }

        int n = routeMap.getStationCount();
        int visit[] = new int[n]; // 정점 방문 여부를 저장할 변수
        int distance[] = new int[n]; // 거리를 저장할 변수
        int prevRoute[] = new int[n]; // 이전 경로를 저장할 변수
        int id = 0;
        // Only the first start candidate seeds the search; the others join it through zero-cost
        // transfer links between candidates.
        int origin = (Integer) sIdx.get(0);
        int sIdxTemp = 0;

        // A distance of 1000000 marks a station as not yet reached.
        for (int i = 0; i < n; i++) {
            visit[i] = 0;
            distance[i] = 1000000;
        }

        int distIndex = 0;
        distance[origin] = 0; // start 초기화
        // The origin points to itself, which is where the backward walk below stops.
        prevRoute[origin] = origin;
        // Lowest distance of any end candidate reached so far.
        int eIdxTemp = 1000000;

        for (int i = 0; i < n; i++) {
            int min = 1000000;

            // Picks the unvisited station with the smallest distance by scanning all n stations.
            for (int j = 0; j < n; j++) {
                if (visit[j] == 0 && distance[j] < min) {
                    min = distance[j]; // 최단거리 distIndex를 찾아낸다.
                    distIndex = j;
                }
            }

            visit[distIndex] = 1;

            // All remaining unvisited stations are unreachable, so expansion stops.
            if (min == 1000000) {	// 갈 수 있는 경로가 없다
                break;
            }

            for (int j = 0; j < n; j++) {
                if (distIndex == j) {
                    continue;
                }
                int dist = costs[distIndex][j];

                if (dist == 1000000 || dist <= 0) { // 거리가 0이거나 연결되어 있지 않은 점
                    continue;
                }

                int inc;

                if (dist > 3000) {
                    // 환승 연결
                    Station station = routeMap.getStation(distIndex);

                    // onlyShortest forbids transfers outright. With MINIMUM_TRANSFER at a sub-stop
                    // station, the remainder modulo 3000 is multiplied by the map's cost scale. A
                    // transfer between two start candidates costs nothing.
                    if (onlyShortest) {
                        inc = 1000000;
                    } else if (mode == PathMode.MINIMUM_TRANSFER && StationType.isSubStop(station.getType())) {
                        inc = (int) (((sIdx.contains(distIndex) && sIdx.contains(j)) ? 0 : dist % 3000) * routeMap.getCostScale());
                    } else if (sIdx.contains(distIndex) && sIdx.contains(j)) {
                        // 시발역끼리의 환승
                        inc = 0;
                    } else {
                        inc = dist % maxTransfer;
                    }
                } else if (dist > 2000) {
                    // For the lower bands, isPassable returning true for the hop from the
                    // predecessor through distIndex to j rules the link out. Otherwise the value
                    // modulo the mode divisor is used, so 2500 costs 2500 in SHORTEST_PATH and 500
                    // in SHORTEST_PATH_EXPRESS.
                    if (routeMap.isPassable(prevRoute[distIndex], distIndex, j)) {
                        inc = 1000000;
                    } else {
                        inc = dist % maxTransfer;
                    }
                } else {
                    if (routeMap.isPassable(prevRoute[distIndex], distIndex, j)) {
                        inc = 1000000;
                    } else {
                        inc = dist % maxTransfer;
                    }
                }

                // An increment of 1000000 can never win here, because no distance starts above
                // 1000000.
                if (distance[j] > distance[distIndex] + inc) { // 기존의 경로보다 더 값이 작을 때
                    distance[j] = inc + distance[distIndex];
                    prevRoute[j] = distIndex;

                    // 종료 조건 체크
                    if (sIdxTemp != 0 && sIdxTemp < distance[distIndex]) {
                        // Pushing j and i to n ends both loops once a relaxation is made from a
                        // node farther than the best end found. An sIdxTemp of 0 means no end has
                        // been reached yet.
                        j = n;
                        i = n;
                    } else if (eIdx.contains(j)) {
                        // Reaching an end candidate records its distance, and id keeps the
                        // position in eIdx of the candidate with the lowest distance.
                        sIdxTemp = sIdxTemp < distance[j] ? distance[j] : sIdxTemp;

                        if (eIdxTemp > distance[j]) {
                            eIdxTemp = distance[j];
                            sIdxTemp = distance[j];
                            id = eIdx.indexOf(j);
                        }
                    }
                }
            }
        }

        // The +1 here and the -1 below cancel, so the walk starts at the chosen end's raw station
        // index.
        int start = (Integer) sIdx.get(0) + 1;
        int end = (Integer) eIdx.get(id) + 1;

        ArrayList path = new ArrayList();

        int index = end - 1;
        path.add(index);
        while (index != start - 1) {
            // A walk longer than the station count cannot be a simple path, so an empty list is
            // returned.
            if (path.size() > routeMap.getStationCount()) {
                path = new ArrayList();
                return path;
            }
            index = prevRoute[index];
            path.add(index);
        }

        // The list still runs from end to start here. For each interior stop that is also a start
        // candidate, the last entry is dropped: in [e, x, s2, s1] with s2 a start candidate, s1 is
        // removed.
        for (int i = path.size() - 2; i > 0; i--) {
            if (sIdx.contains(path.get(i))) {
                path.remove(path.size() - 1);
            }
        }

        // Hops between same-line indices are trimmed at the end side, then at the start side after
        // the reversal, so the path neither begins nor ends with such a hop.
        while (path.size() >= 2 && routeMap.getSameLineIndices((int) path.get(0)).contains(path.get(1))) {
            path.remove(0);
        }

        Collections.reverse(path);

        while (path.size() >= 2 && routeMap.getSameLineIndices((int) path.get(0)).contains(path.get(1))) {
            path.remove(0);
        }

        Log2.debug(TAG, "getPath() Mode: " + mode + ", Path: " + path);

        return path;
    }

    /**
     * 개별 열차정보를 반영해서 도착역부터 거꾸로 역간구간, 역간시간, 환승역을 계산하는 다익스트라 알고리즘 변형메서드입니다.
     *
     * @return 탐색경로와 연결된 모든 열차 정보
     */
    public ArrayList getReverseDynamicPath(PathMode mode, int sIdx, int eIdx,
                                           String depart, DayType dayType, boolean reset, String trainNo) {
        // Wraps the two stations in one-element lists for the list version.
        ArrayList start = new ArrayList();
        ArrayList end = new ArrayList();
        start.add(sIdx);
        end.add(eIdx);

        return getReverseDynamicPath(mode, start, end, depart, dayType, reset, trainNo);

    }

    /**
     * Backward counterpart of getDynamicPath. The search starts at the first end candidate and
     * moves against time, subtracting transfer minutes and asking getTime2 with its last argument
     * true, until start candidates are reached. It returns TrainStop entries from the chosen start
     * to the end. It returns null when a candidate list empties, nothing is reached or the walk
     * back loops.
     */
    public ArrayList getReverseDynamicPath(PathMode mode, ArrayList sIdx, ArrayList eIdx,
                                           String depart, DayType dayType, boolean reset, String trainNo) {
        Log2.info(TAG, "getDynamicPath() startIdx: " + sIdx + ", endIdx: " + eIdx + ", time: " + depart + ", trainNo: " + trainNo);

        boolean hasTrain = (trainNo != null);
        ArrayList removal = new ArrayList();
        // Candidates whose line is not all-stops are removed from the caller's own lists, so an
        // eIdx of [12, 40] with 40 on such a line becomes [12] for the caller too.
        for (int i = 0; i < eIdx.size(); i++) {
            int value = (Integer) eIdx.get(i);
            Station station = routeMap.getStation(value);
            StationRecord line = routeMap.getLineOf(station);
            if (!line.isStopsAll()) {
                removal.add(value);
            }
        }
        for (int i = 0; i < sIdx.size(); i++) {
            int value = (Integer) sIdx.get(i);
            Station station = routeMap.getStation(value);
            StationRecord line = routeMap.getLineOf(station);
            if (!line.isStopsAll()) {
                removal.add(value);
            }
        }
        for (int i = 0; i < removal.size(); i++) {
            Integer value = (Integer) removal.get(i);
            // remove is called with an Integer, so it removes by value rather than by position.
            eIdx.remove(value);
            sIdx.remove(value);
        }
        // Once filtering empties either list there is nothing to search from or to.
        if (eIdx.size() == 0 || sIdx.size() == 0) {
            return null;
        }

        Log2.debug(TAG, "getDynamicPathInternal() start: " + eIdx + ", end: " + sIdx);

        int n = routeMap.getStationCount();
        int visit[] = new int[n]; // 정점 방문 여부를 저장할 변수
        int distance[] = new int[n]; // 거리를 저장할 변수
        int prevRoute[] = new int[n]; // 이전 경로를 저장할 변수
        long arriveTime[] = new long[n];
        boolean isExpressVisit[] = new boolean[n];
        String trainNoArray[] = new String[n];

        // A fixed train is attached to the search origin so the first database lookups follow it.
        if (hasTrain) {
            trainNoArray[(int) eIdx.get(0)] = trainNo;
        }

        String day = dayType.name();

        // An empty anchor becomes the clock two hours back, and the step below moves it two more
        // hours back: at 10:00 the search starts from 06:00.
        if (depart == null || depart.equals("")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, -2);
            long time = cal.getTime().getTime();
            depart = TimeUtils.TimeFormatter.format(time);
        }

        Date start = null;
        try {
            start = TimeUtils.TimeFormatter.parse(depart);

            // 기준 시간을 2시간 앞당깁니다.
            start = TimeUtils.addHours(start, -2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long calTime = start.getTime();

        int id = 0;
        for (int i = 0; i < n; i++) {
            visit[i] = 0;
            distance[i] = 1000000;
        }

        // 도착역에서부터 거꾸로 탐색합니다.
        int origin = (Integer) eIdx.get(0);
        distance[origin] = 0; // start 초기화
        // Arrival times are epoch milliseconds; only the origin has one before relaxation begins.
        arriveTime[origin] = start.getTime();

        // reached counts start candidates hit, and once it equals their number the search ends.
        // With two candidates, the relaxation after the second hit stops both loops.
        int sIdxTemp = 0;
        int reached = 0;

        for (int i = 0; i < sIdx.size(); i++) {
            int value = (Integer) sIdx.get(i);
            if (routeMap.getStation(value).isClosed()) {
                // 닫힌 역이 있으면 도달 횟수로 탐색을 끝내지 않습니다.
                reached = -1000000;
            }
        }

        int eIdxTemp = 1000000;
        int distIndex = 0;

        for (int i = 0; i < n; i++) {
            int min = 1000000;

            for (int j = 0; j < n; j++) {
                if (visit[j] == 0 && distance[j] < min) {
                    min = distance[j]; // 최단거리 distIndex를 찾아낸다.
                    distIndex = j;
                }
            }

            visit[distIndex] = 1;

            if (min == 1000000) {	// 갈 수 있는 경로가 없다
                break;
            }

            // Keeps the origin as its own predecessor so the walk back has a fixed point.
            prevRoute[origin] = origin;

            for (int j = 0; j < n; j++) {
                if (distIndex == j) {
                    continue;
                }

                int dist = costs[distIndex][j];

                if (dist == 1000000) { // 연결되어 있지 않은 점
                    continue;
                }

                // A fresh TrainStop is made for each link. The transfer branch only sets its time,
                // so its train number stays whatever the default constructor leaves.
                TrainStop db_train = new TrainStop();
                int inc;
                boolean closeFlag;

                if (dist > 3000) {
                    // 환승 역간거리
                    int transferCost = dist % 1000;

                    // Transfer cost is the remainder modulo 1000, multiplied by the map's cost
                    // scale and truncated to int, so 3007 with a scale of 1.5 gives 10 minutes.
                    // Using reset, or leaving the origin while a train is fixed, forbids the
                    // transfer, and two end candidates connect for free.
                    if (reset) {
                        inc = 1000000;
                    } else if (hasTrain && ((int) eIdx.get(0)) == distIndex) {
                        inc = 1000000;
                    } else if (eIdx.contains(distIndex) && eIdx.contains(j)) {
                        inc = 0;
                    } else {
                        inc = (int) (transferCost * routeMap.getCostScale());
                    }

                    // Backward search subtracts the transfer time, so an 08:30 arrival with a
                    // 10-minute transfer gives 08:20.
                    calTime = arriveTime[distIndex] - inc * 60 * 1000;
                    db_train.setTime(calTime);
                    // closeFlag marks a transfer, so the target is flagged in isExpressVisit once
                    // it is relaxed.
                    closeFlag = true;
                } else if (dist > 2000) {
                    // Links above 2000 use the remainder modulo 1000 as a lower bound before the
                    // database is asked.
                    inc = dist % 1000;
                    // At the search origin with a fixed train, this kind of link is only usable
                    // when the train number ends in "R".
                    if (hasTrain && ((int) eIdx.get(0)) == distIndex) {
                        if (!trainNo.endsWith("R")) {
                            inc = 1000000;
                        }
                    } else if (routeMap.isPassable(prevRoute[distIndex], distIndex, j)) {
                        inc = 1000000;
                    }

                    // The database is queried only when the bound could still improve the target.
                    if (distance[j] > distance[distIndex] + inc) {
                        // Looks up a train on this link from the current time at distIndex. The
                        // boolean after the predecessor's train is true for this band and false
                        // for the plain band, and the trailing true is where the forward search
                        // passes false.
                        db_train = database.getTime2(distIndex, j, arriveTime[distIndex], inc, day, origin, trainNoArray[distIndex], true, trainNo, true);

                        calTime = db_train.getTime();

                        // An unchanged time means no train was found, and after a transfer a
                        // result without a train number is rejected. Otherwise the cost is the
                        // minute gap between the two times.
                        if (arriveTime[distIndex] == calTime) {
                            inc = 1000000;
                        } else if (isExpressVisit[distIndex] && (db_train.getTrainNo() == null)) {
                            inc = 1000000;
                        } else {
                            inc = TimeUtils.minutesBetween(arriveTime[distIndex], calTime);
                        }
                    }
                    closeFlag = false;
                } else {
                    int value = Math.abs(dist % 1000); // 직통열차 역간거리
                    if (hasTrain && ((int) eIdx.get(0)) == distIndex) {
                        // Going backwards, the link is ridden from j to distIndex.
                        String direction = routeMap.getRouteLabel(j, distIndex, false);
                        // Parity of the digits in the fixed train number sets the allowed
                        // direction: "1234R" gives 1234, which is even and rules out "_DOWN",
                        // while an odd number rules out "_UP".
                        boolean evenTrain = Integer.parseInt(trainNo.replaceAll("\\D", "")) % 2 == 0;
                        value = !evenTrain && direction.equals("_UP")
                                || evenTrain && direction.equals("_DOWN") ? 1000000 : value;
                    } else if (routeMap.isPassable(prevRoute[distIndex], distIndex, j)) {
                        value = 1000000;
                    }

                    if (distance[j] > distance[distIndex] + value) {
                        db_train = database.getTime2(distIndex, j, arriveTime[distIndex], value, day, origin, trainNoArray[distIndex], false, trainNo, true);

                        calTime = db_train.getTime();
                        // For a fixed "R" train at the origin, an active result from this link is
                        // rejected.
                        if (hasTrain && ((int) eIdx.get(0)) == distIndex && trainNo.endsWith("R") && db_train.isActive()) {
                            inc = 1000000;
                        } else if (arriveTime[distIndex] == calTime) {
                            inc = 1000000;
                        } else if (isExpressVisit[distIndex] && (db_train.getTrainNo() == null)) {
                            inc = 1000000;
                        } else {
                            inc = TimeUtils.minutesBetween(arriveTime[distIndex], calTime);
                        }
                    } else {
                        // With no possible improvement, the link is ruled out for this pass.
                        inc = 1000000;
                    }
                    closeFlag = false;
                }

                // Relaxation stores the distance, the predecessor, the time at j and the train
                // number used to reach j.
                if (distance[j] > distance[distIndex] + inc) {

                    distance[j] = distance[distIndex] + inc;
                    prevRoute[j] = distIndex;
                    arriveTime[j] = calTime;
                    // A plain link without a train number inherits the predecessor's train, while
                    // a transfer link takes db_train's own value.
                    trainNoArray[j] = db_train.getTrainNo() == null && closeFlag == false ? trainNoArray[distIndex] : db_train.getTrainNo();
                    if (closeFlag) {
                        isExpressVisit[j] = true;
                    }
                    // Trace row on standard output showing sIdxTemp, the best distance or M, both
                    // distances with the increment or E, the times and train numbers, the
                    // predecessor triple and the station names.
                    System.out.print(sIdxTemp + "\t");
                    System.out.print((eIdxTemp == 1000000 ? "M" : eIdxTemp) + "\t");

                    Station station1 = routeMap.getStation(distIndex);
                    Station station2 = routeMap.getStation(j);

                    System.out.print(distance[distIndex] + "\t");
                    if (inc == 1000000) {
                        System.out.print("E\t");
                    } else {
                        System.out.print(inc + "\t");
                    }
                    System.out.print(distance[j] + "\t");
                    System.out.print(TimeUtils.TimeFormatter.format(arriveTime[distIndex]) + "   ");
                    System.out.print((db_train.getTime() == 0 ? "\t" : TimeUtils.TimeFormatter.format(db_train.getTime())));

                    System.out.print("\t" + db_train.getTrainNo() + ", \t");

                    System.out.print("\t" + trainNoArray[j] + ", \t");

                    System.out.print("\tRoute: " + prevRoute[distIndex] + ", " + distIndex + ", " + j + " : \t");
                    System.out.print(station1.getName() + "(" + station1.getId() + "), " + station2.getName() + "(" + station2.getId() + ")");
                    System.out.println();

                    // Stops once a relaxation is made from a node beyond the best start already
                    // found, or once every start candidate has been reached.
                    if (sIdxTemp != 0 && sIdxTemp < distance[distIndex]) {
                        j = n;
                        i = n;
                    } else if (reached >= sIdx.size()) {
                        j = n;
                        i = n;
                    } else if (sIdx.contains(j)) {
                        // A start candidate counts as reached, and id keeps the one with the
                        // lowest distance.
                        reached++;
                        sIdxTemp = sIdxTemp < distance[j] ? distance[j] : sIdxTemp;

                        if (eIdxTemp > distance[j]) {
                            eIdxTemp = distance[j];
                            sIdxTemp = distance[j];
                            id = sIdx.indexOf(j);
                        }
                    }
                }
            }
        }

        // Distance of the chosen start; 1000000 means it was never reached.
        int result = distance[(int) sIdx.get(id)];
        int end = (Integer) eIdx.get(0) + 1;
        int startPos = (Integer) sIdx.get(id) + 1;

        Log2.debug(TAG, "getReverseDynamicPath() Start time: " + depart);
        Log2.debug(TAG, "getReverseDynamicPath() Dynamic Reverse Result Time: " + result);
        Log2.debug(TAG, "getReverseDynamicPath() start: " + startPos + "(" + routeMap.getStationCode(startPos) + ")");
        Log2.debug(TAG, "getReverseDynamicPath() end: " + end + "(" + routeMap.getStationCode(end) + ")");

        int pathSize = 0;
        if (end == 0 && startPos == 0) {
            return null;
        }

        if (result == 1000000) {
            return null;
        }
        ArrayList path = new ArrayList();

        // The walk begins at the chosen start and follows prevRoute toward the origin, inserting
        // each stop at the front, so the list ends up running end to start and is reversed below.
        int index = startPos - 1;
        path.add(0, new TrainStop(index, trainNoArray[index], arriveTime[index]));
        while (index != end - 1) {

            // More steps than stations means prevRoute loops, so null is returned.
            if (pathSize >= n) {
                return null;
            }
            pathSize++;
            index = prevRoute[index];
            // A stop without a train number takes the number of the stop added just before it.
            if (trainNoArray[index] == null) {
                trainNoArray[index] = ((TrainStop) path.get(0)).getTrainNo();
            }
            path.add(0, new TrainStop(index, trainNoArray[index], arriveTime[index]));
        }

        Collections.reverse(path);

        if ((pathSize = path.size()) <= 0) {
            return null;
        }

        // The before and after traces print station indices, line names, times and train numbers
        // from the last entry to the first.
        System.out.println("DynamicPath: Before reforming");
        System.out.print(((TrainStop) path.get(pathSize - 1)).getStationIndex());
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + ((TrainStop) path.get(i)).getStationIndex());
        }
        System.out.println();

        System.out.print(routeMap.getLineNameOf(((TrainStop) path.get(pathSize - 1)).getStationIndex()));
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + routeMap.getLineNameOf(((TrainStop) path.get(i)).getStationIndex()));
        }
        System.out.println();

        System.out.print(TimeUtils.TimeFormatter.format(new Date(((TrainStop) path.get(pathSize - 1)).getTime())));
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + TimeUtils.TimeFormatter.format(((TrainStop) path.get(i)).getTime()));
        }
        System.out.println();

        System.out.print(((TrainStop) path.get(pathSize - 1)).getTrainNo());
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + ((TrainStop) path.get(i)).getTrainNo());
        }
        System.out.println();

        // For each interior stop that is also an end candidate, the final entry is dropped.
        for (int i = path.size() - 2; i > 0; i--) {
            if (eIdx.contains(((TrainStop) path.get(i)).getStationIndex())) {
                path.remove(path.size() - 1);
            }
        }

        // Trim
        boolean isClosed = true;
        // Trailing stops that share the last stop's time are removed, keeping the first of them:
        // times 08:10, 08:15, 08:15, 08:15 leave 08:10, 08:15.
        int size = path.size() - 1;
        long lastTime = ((TrainStop) path.get(size)).getTime();
        while (isClosed && size > 0) {
            size--;
            if (lastTime == ((TrainStop) path.get(size)).getTime()) {
                path.remove(size + 1);
            } else {
                isClosed = false;
            }
        }

        // 열차번호 불일치 환승역 처리
        TrainStop front = (TrainStop) path.get(0);
        // Where two consecutive stops in a SAME relation carry different train numbers, a copy of
        // the current stop with the previous train number is inserted before it, so the change
        // shows as two entries at one station. Circle and loop post stations are left out.
        for (int i = 1; i < path.size() - 1; i++) {
            TrainStop current = (TrainStop) path.get(i);
            if (front.getTrainNo() != null && current.getTrainNo() != null && !front.getTrainNo().equals(current.getTrainNo())
                    && routeMap.getRelation(current.getStationIndex(), front.getStationIndex()) == RelationType.SAME) {
                StationType type = routeMap.getStation(current.getStationIndex()).getType();
                if (type != StationType.CIRCLE_POST && type != StationType.LOOP_L_POST && type != StationType.LOOP_R_POST) {
                    path.add(i, new TrainStop(current.getStationIndex(), front.getTrainNo(), current.getTime()));
                }
            }
            front = current;
        }

        pathSize = path.size();
        // This reversal and the one after the trace cancel out, so the returned order stays start
        // to end.
        Collections.reverse(path);

        System.out.println("DynamicPath: After reforming");
        System.out.print(((TrainStop) path.get(pathSize - 1)).getStationIndex());
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + ((TrainStop) path.get(i)).getStationIndex());
        }
        System.out.println();

        System.out.print(routeMap.getLineNameOf(((TrainStop) path.get(pathSize - 1)).getStationIndex()));
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + routeMap.getLineNameOf(((TrainStop) path.get(i)).getStationIndex()));
        }
        System.out.println();

        System.out.print(TimeUtils.TimeFormatter.format(new Date(((TrainStop) path.get(pathSize - 1)).getTime())));
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + TimeUtils.TimeFormatter.format(((TrainStop) path.get(i)).getTime()));
        }
        System.out.println();

        System.out.print(((TrainStop) path.get(pathSize - 1)).getTrainNo());
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + ((TrainStop) path.get(i)).getTrainNo());
        }
        System.out.println();

        Collections.reverse(path);

        Log2.debug(TAG, "getReverseDynamicPath() Path: " + path);
        return path;
    }

    public ArrayList getDynamicPath(PathMode mode, int sIdx, int eIdx,
                                    String depart, DayType dayType, boolean reset, String trainNo) {
        // Wraps the two stations in one-element lists for the list version.
        ArrayList start = new ArrayList();
        ArrayList end = new ArrayList();
        start.add(sIdx);
        end.add(eIdx);

        return getDynamicPath(mode, start, end, depart, dayType, reset, trainNo);
    }

    /**
     * 개별 열차정보를 반영해서 역간구간, 역간시간, 환승역을 계산하는 다익스트라 알고리즘 변형메서드입니다.
     *
     * @return 탐색경로와 연결된 모든 열차 정보
     */
    public ArrayList getDynamicPath(PathMode mode, ArrayList sIdx, ArrayList eIdx,
                                    String depart, DayType dayType, boolean reset, String trainNo) {
        // Forward train-aware Dijkstra. Distance is minutes, and each link's cost comes from the
        // database train found from the arrival time at its source, so arrival times, predecessors
        // and train numbers advance together. Thresholds here are 3000 and 2000 inclusive, where
        // the backward search compares strictly. The result runs from start to end after
        // rearrangeExpressPath, or is null when a candidate list empties or nothing is reached.
        Log2.info(TAG, "getDynamicPath() startIdx: " + sIdx + ", endIdx: " + eIdx + ", time: " + depart + ", trainNo: " + trainNo + ", mode: " + mode + ", LimitTransfer: " + reset);

        boolean hasTrain = (trainNo != null);
        ArrayList removal = new ArrayList();
        // As in the backward search, candidates on lines that are not all-stops are removed from
        // the caller's own lists.
        for (int i = 0; i < sIdx.size(); i++) {
            int value = (Integer) sIdx.get(i);
            Station station = routeMap.getStation(value);
            StationRecord line = routeMap.getLineOf(station);
            if (!line.isStopsAll()) {
                removal.add(value);
            }
        }
        for (int i = 0; i < eIdx.size(); i++) {
            int value = (Integer) eIdx.get(i);
            Station station = routeMap.getStation(value);
            StationRecord line = routeMap.getLineOf(station);
            if (!line.isStopsAll()) {
                removal.add(value);
            }
        }
        for (int i = 0; i < removal.size(); i++) {
            Integer value = (Integer) removal.get(i);
            sIdx.remove(value);
            eIdx.remove(value);
        }
        if (sIdx.size() == 0 || eIdx.size() == 0) {
            return null;
        }

        int n = routeMap.getStationCount();
        int visit[] = new int[n]; // 정점 방문 여부를 저장할 변수
        int distance[] = new int[n]; // 거리를 저장할 변수
        int prevRoute[] = new int[n]; // 이전 경로를 저장할 변수
        long arriveTime[] = new long[n];
        boolean isExpressVisit[] = new boolean[n];
        String trainNoArray[] = new String[n];

        if (hasTrain) {
            // The fixed train is attached to the start origin.
            trainNoArray[(int) sIdx.get(0)] = trainNo;
        }

        String day = dayType.name();

        // Same anchor handling as the backward search: an empty value becomes the clock minus two
        // hours, and two more hours are then subtracted.
        if (depart == null || depart.equals("")) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, -2);
            long time = cal.getTime().getTime();
            depart = TimeUtils.TimeFormatter.format(time);
        }

        Date start = null;
        try {
            start = TimeUtils.TimeFormatter.parse(depart);

            // 기준 시간을 2시간 앞당깁니다.
            start = TimeUtils.addHours(start, -2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long calTime = start.getTime();

        Log2.debug(TAG, "getDynamicPath() time: " + depart + ", start: " + start);

        int id = 0;
        for (int i = 0; i < n; i++) {
            visit[i] = 0;
            distance[i] = 1000000;
        }

        int origin = (Integer) sIdx.get(0);
        distance[origin] = 0; // start 초기화
        arriveTime[origin] = start.getTime();

        int sIdxTemp = 0;
        int reached = 0;

        for (int i = 0; i < eIdx.size(); i++) {
            int value = (Integer) eIdx.get(i);
            if (routeMap.getStation(value).isClosed()) {
                // 닫힌 역이 있으면 도달 횟수로 탐색을 끝내지 않습니다.
                reached = -1000000;
            }
        }

        int eIdxTemp = 1000000;
        int distIndex = 0;

        for (int i = 0; i < n; i++) {
            int min = 1000000;

            for (int j = 0; j < n; j++) {
                if (visit[j] == 0 && distance[j] < min) {
                    min = distance[j]; // 최단거리 distIndex를 찾아낸다.
                    distIndex = j;
                }
            }

            visit[distIndex] = 1;

            if (min == 1000000) {	// 갈 수 있는 경로가 없다
                break;
            }

            prevRoute[origin] = origin;

            for (int j = 0; j < n; j++) {
                if (distIndex == j) {
                    continue;
                }

                int dist = costs[distIndex][j];

                if (dist == 1000000) { // 연결되어 있지 않은 점
                    continue;
                }

                TrainStop db_train = new TrainStop();
                int inc;
                boolean closeFlag;

                // Values of 3000 and up are transfers, and here the transfer minutes are added to
                // the arrival time.
                if (dist >= 3000) {
                    // 환승 역간거리
                    int transferCost = dist % 1000;

                    if (reset) {
                        inc = 1000000;
                    } else if (hasTrain && ((int) sIdx.get(0)) == distIndex) {
                        inc = 1000000;
                    } else if (sIdx.contains(distIndex) && sIdx.contains(j)) {
                        inc = 0;
                    } else {
                        inc = (int) (transferCost * routeMap.getCostScale());
                    }

                    // Forward search adds the transfer, so an 08:20 arrival plus 10 minutes gives
                    // 08:30.
                    calTime = arriveTime[distIndex] + inc * 60 * 1000;
                    db_train.setTime(calTime);
                    closeFlag = true;
                } else if (dist >= 2000) {
                    inc = dist % 1000;
                    // At the origin with a fixed train, this band is usable only for a train
                    // number ending in "R"; elsewhere isPassable returning true rules the hop out.
                    if (hasTrain && ((int) sIdx.get(0)) == distIndex) {
                        if (!trainNo.endsWith("R")) {
                            inc = 1000000;
                        }
                    } else if (routeMap.isPassable(prevRoute[distIndex], distIndex, j)) {
                        inc = 1000000;
                    }

                    if (distance[j] > distance[distIndex] + inc) {
                        // Forward lookup; the trailing false is where the backward search passes
                        // true.
                        db_train = database.getTime2(distIndex, j, arriveTime[distIndex], inc, day, origin, trainNoArray[distIndex], true, trainNo, false);

                        calTime = db_train.getTime();

                        if (arriveTime[distIndex] == calTime) {
                            inc = 1000000;
                        } else if (isExpressVisit[distIndex] && (db_train.getTrainNo() == null)) {
                            inc = 1000000;
                        } else {
                            inc = TimeUtils.minutesBetween(arriveTime[distIndex], calTime);
                        }
                    }
                    closeFlag = false;
                } else {
                    int value = Math.abs(dist % 1000); // 직통열차 역간거리
                    if (hasTrain && ((int) sIdx.get(0)) == distIndex) {
                        // Direction is read from distIndex to j here, the opposite order to the
                        // backward search's j to distIndex.
                        String direction = routeMap.getRouteLabel(distIndex, j, false);
                        boolean evenTrain = Integer.parseInt(trainNo.replaceAll("\\D", "")) % 2 == 0;
                        value = !evenTrain && direction.equals("_UP")
                                || evenTrain && direction.equals("_DOWN") ? 1000000 : value;
                    } else if (routeMap.isPassable(prevRoute[distIndex], distIndex, j)) {
                        value = 1000000;
                    }

                    if (distance[j] > distance[distIndex] + value) {
                        db_train = database.getTime2(distIndex, j, arriveTime[distIndex], value, day, origin, trainNoArray[distIndex], false, trainNo, false);

                        calTime = db_train.getTime();
                        // With a fixed "R" train at the origin, an active result on a plain link
                        // is rejected.
                        if (hasTrain && ((int) sIdx.get(0)) == distIndex && trainNo.endsWith("R") && db_train.isActive()) {
                            inc = 1000000;
                        } else if (arriveTime[distIndex] == calTime) {
                            inc = 1000000;
                        } else if (isExpressVisit[distIndex] && (db_train.getTrainNo() == null)) {
                            inc = 1000000;
                        } else {
                            inc = TimeUtils.minutesBetween(arriveTime[distIndex], calTime);
                        }
                    } else {
                        inc = 1000000;
                    }
                    closeFlag = false;
                }

                if (distance[j] > distance[distIndex] + inc) {

                    distance[j] = distance[distIndex] + inc;
                    prevRoute[j] = distIndex;
                    arriveTime[j] = calTime;
                    // Train numbers carry over as in the backward search: plain links without a
                    // number inherit, and transfers take db_train's value.
                    trainNoArray[j] = db_train.getTrainNo() == null && closeFlag == false ? trainNoArray[distIndex] : db_train.getTrainNo();
                    if (closeFlag) {
                        isExpressVisit[j] = true;
                    }
                    System.out.print(sIdxTemp + "\t");
                    System.out.print((eIdxTemp == 1000000 ? "M" : eIdxTemp) + "\t");

                    Station station1 = routeMap.getStation(distIndex);
                    Station station2 = routeMap.getStation(j);

                    System.out.print(distance[distIndex] + "\t");
                    if (inc == 1000000) {
                        System.out.print("E\t");
                    } else {
                        System.out.print(inc + "\t");
                    }
                    System.out.print(distance[j] + "\t");
                    System.out.print(TimeUtils.TimeFormatter.format(arriveTime[distIndex]) + "   ");
                    System.out.print((db_train.getTime() == 0 ? "\t" : TimeUtils.TimeFormatter.format(db_train.getTime())));

                    System.out.print("\t" + db_train.getTrainNo() + "\t");

                    System.out.print("\t" + trainNoArray[j] + ", \t");

                    System.out.print("\tRoute: " + prevRoute[distIndex] + ", " + distIndex + ", " + j + " : \t");
                    System.out.print(station1.getName() + "(" + station1.getId() + "), " + station2.getName() + "(" + station2.getId() + ")");
                    System.out.println();

                    // Early exit and reach counting mirror the backward search, with end
                    // candidates in place of start candidates.
                    if (sIdxTemp != 0 && sIdxTemp < distance[distIndex]) {
                        j = n;
                        i = n;
                    } else if (reached >= eIdx.size()) {
                        j = n;
                        i = n;
                    } else if (eIdx.contains(j)) {
                        reached++;
                        sIdxTemp = sIdxTemp < distance[j] ? distance[j] : sIdxTemp;

                        if (eIdxTemp > distance[j]) {
                            eIdxTemp = distance[j];
                            sIdxTemp = distance[j];
                            id = eIdx.indexOf(j);
                        }
                    }
                }
            }
        }

        int result = distance[(int) eIdx.get(id)];
        int startPos = (Integer) sIdx.get(0) + 1;
        int end = (Integer) eIdx.get(id) + 1;

        Log2.debug(TAG, "getDynamicPath() Start time: " + depart);
        Log2.debug(TAG, "getDynamicPath() Dynamic Time: " + result);
        Log2.debug(TAG, "getDynamicPath() start: " + startPos + "(" + routeMap.getStationCode(startPos) + ")");
        Log2.debug(TAG, "getDynamicPath() end: " + end + "(" + routeMap.getStationCode(end) + ")");

        int pathSize = 0;
        if (startPos == 0 && end == 0) {
            return null;
        }

        if (result == 1000000) {
            return null;
        }
        ArrayList path = new ArrayList();

        // Walks from the chosen end to the start, appending each stop, so the list runs end to
        // start until rearrangeExpressPath reverses it.
        int index = (end - 1);
        path.add(new TrainStop(index, trainNoArray[index], arriveTime[index]));
        while (index != (startPos - 1)) {

            if (pathSize >= n) {
                return null;
            }
            pathSize++;
            index = prevRoute[index];
            if (trainNoArray[index] == null) {
                // A stop missing a train number takes the number of the stop appended just before
                // it, which lies nearer the end.
                trainNoArray[index] = ((TrainStop) path.get(path.size() - 1)).getTrainNo();
            }
            path.add(new TrainStop(index, trainNoArray[index], arriveTime[index]));
        }

        if ((pathSize = path.size()) <= 0) {
            return null;
        }

        System.out.println("DynamicPath: Before reforming");
        System.out.print(((TrainStop) path.get(pathSize - 1)).getStationIndex());
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + ((TrainStop) path.get(i)).getStationIndex());
        }
        System.out.println();

        System.out.print(routeMap.getLineNameOf(((TrainStop) path.get(pathSize - 1)).getStationIndex()));
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + routeMap.getLineNameOf(((TrainStop) path.get(i)).getStationIndex()));
        }
        System.out.println();

        System.out.print(TimeUtils.TimeFormatter.format(new Date(((TrainStop) path.get(pathSize - 1)).getTime())));
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + TimeUtils.TimeFormatter.format(((TrainStop) path.get(i)).getTime()));
        }
        System.out.println();

        System.out.print(((TrainStop) path.get(pathSize - 1)).getTrainNo());
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + ((TrainStop) path.get(i)).getTrainNo());
        }
        System.out.println();

        // The list runs end to start, so dropping the last entry removes start-side stops whenever
        // an interior stop is a start candidate.
        for (int i = path.size() - 2; i > 0; i--) {
            if (sIdx.contains(((TrainStop) path.get(i)).getStationIndex())) {
                path.remove(path.size() - 1);
            }
        }

        // Trim
        boolean isClosed = true;
        // The trailing run of equal times lies at the start side here, since the list is still
        // reversed.
        int size = path.size() - 1;
        long lastTime = ((TrainStop) path.get(size)).getTime();
        while (isClosed && size > 0) {
            size--;
            if (lastTime == ((TrainStop) path.get(size)).getTime()) {
                path.remove(size + 1);
            } else {
                isClosed = false;
            }
        }

        // 열차번호 불일치 환승역 처리
        TrainStop front = (TrainStop) path.get(0);
        for (int i = 1; i < path.size() - 1; i++) {
            TrainStop current = (TrainStop) path.get(i);
            if (front.getTrainNo() != null && current.getTrainNo() != null && !front.getTrainNo().equals(current.getTrainNo())
                    && routeMap.getRelation(current.getStationIndex(), front.getStationIndex()) == RelationType.SAME) {
                StationType type = routeMap.getStation(current.getStationIndex()).getType();
                if (type != StationType.CIRCLE_POST && type != StationType.LOOP_L_POST && type != StationType.LOOP_R_POST) {
                    path.add(i, new TrainStop(current.getStationIndex(), front.getTrainNo(), current.getTime()));
                }
            }
            front = current;
        }

        pathSize = path.size();
        System.out.println("DynamicPath: After reforming");
        System.out.print(((TrainStop) path.get(pathSize - 1)).getStationIndex());
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + ((TrainStop) path.get(i)).getStationIndex());
        }
        System.out.println();

        System.out.print(routeMap.getLineNameOf(((TrainStop) path.get(pathSize - 1)).getStationIndex()));
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + routeMap.getLineNameOf(((TrainStop) path.get(i)).getStationIndex()));
        }
        System.out.println();

        System.out.print(TimeUtils.TimeFormatter.format(new Date(((TrainStop) path.get(pathSize - 1)).getTime())));
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + TimeUtils.TimeFormatter.format(((TrainStop) path.get(i)).getTime()));
        }
        System.out.println();

        System.out.print(((TrainStop) path.get(pathSize - 1)).getTrainNo());
        for (int i = pathSize - 2; i >= 0; i--) {
            System.out.print(", " + ((TrainStop) path.get(i)).getTrainNo());
        }
        System.out.println();

        // rearrangeExpressPath also reverses the list, so the returned path runs from start to
        // end.
        path = rearrangeExpressPath(path, dayType);

        Log2.debug(TAG, "getDynamicPath() Path: " + path);
        return path;
    }

    /**
     * 급행 열차에서 같은 역의 일반 열차로 갈아탄 구간이 이전 열차로 계속 갈 수 있는 구간이면,
     * 그 사이의 정차 기록을 제거하고 열차번호를 이전 열차로 바꿉니다. 결과 리스트는 입력의 역순입니다.
     *
     * @param sourcePath 변경 전 경로
     * @param dayType    적용할 요일 분류
     * @return 변경된 경로
     */
    private ArrayList rearrangeExpressPath(ArrayList sourcePath, DayType dayType) {
        ArrayList path = new ArrayList();

        Log2.debug(TAG, "rearrangeExpressPath() before: " + sourcePath);

        int startIdx = 0;
        int endIdx = 0;
        boolean isExpress = false;

        // front trails current by one stop, and every front is prepended to path, which is how the
        // output ends up reversed.
        TrainStop front = (TrainStop) sourcePath.get(0);
        int size = sourcePath.size();
        for (int i = 1; i < size; i++) {
            TrainStop current = (TrainStop) sourcePath.get(i);
            String frontTrain = front.getTrainNo();
            String currentTrain = current.getTrainNo();
            int frontIndex = front.getStationIndex();
            int currentIndex = current.getStationIndex();
            if (frontTrain != null && currentTrain != null) {
                // An "R" train followed at the same station by a non-"R" train opens a region
                // starting at the current position.
                if (frontTrain.endsWith("R") && !currentTrain.endsWith("R") && frontIndex == currentIndex) {
                    isExpress = true;
                    startIdx = i;
                    endIdx = 0;
                } else if (isExpress) {
                    RelationType relType = routeMap.getRelation(frontIndex, currentIndex);
                    // The region closes at the first hop to a DIFFERENT line, or at the last pair,
                    // and ends one position before current.
                    if (relType == RelationType.DIFFERENT || i == size - 1) {
                        endIdx = i - 1;
                        // The train ridden before the switch is the one the region is checked
                        // against.
                        String targetTrainNo = ((TrainStop) sourcePath.get(startIdx - 1)).getTrainNo();
                        Log2.debug(TAG, "rearrangeExpressPath() startIdx: " + startIdx + ", endIdx: " + endIdx + ", ref: " + targetTrainNo);

                        Log2.warn(TAG, "rearrangeExpressPath() " + startIdx + ", train: " + sourcePath.get(startIdx));
                        Log2.warn(TAG, "rearrangeExpressPath() " + endIdx + ", train: " + sourcePath.get(endIdx));
                        Station station = routeMap.getStation(((TrainStop) sourcePath.get(startIdx)).getStationIndex());
                        Station station2 = routeMap.getStation(((TrainStop) sourcePath.get(endIdx)).getStationIndex());
                        String line = station.getLineCode();
                        // The timetable table name is derived from the start station's line code,
                        // the day and that train.
                        String table = routeMap.getQueryTableName2(line, dayType.name(), targetTrainNo);
                        // Checks the earlier train against the region's end and start station ids.
                        boolean isValid = database.isRearrangeValid2(table, targetTrainNo, station2.getId(), station.getId());
                        if (isValid) {
                            Log2.warn(TAG, "rearrangeExpressPath() current path: " + path);
                            Log2.warn(TAG, "rearrangeExpressPath() startIdx: " + path.indexOf(sourcePath.get(startIdx)) + ", endIdx: " + path.indexOf(sourcePath.get(endIdx)));
                            // 갈아탄 이후 구간 삭제
                            for (int j = startIdx; j < endIdx; j++) {
                                // Stops from startIdx up to endIdx - 1 were already prepended and
                                // are removed again by equality, and front, the stop at endIdx, is
                                // relabelled with the earlier train. Example: A(R), A(N), B(N),
                                // C(N) followed by a different line; a valid check removes A(N)
                                // and B(N) and gives C the R train.
                                path.remove(sourcePath.get(j));
                            }
                            Log2.warn(TAG, "rearrangeExpressPath() after path  : " + path);
                            // 열차번호 변경
                            front.setTrainNo(targetTrainNo);
                            Log2.warn(TAG, "rearrangeExpressPath() target train: " + front);
                        }
                        isExpress = false;
                        startIdx = 0;
                        endIdx = 0;
                    }
                }
            }

            path.add(0, front);
            front = current;
        }
        path.add(0, front);

        Log2.debug(TAG, "rearrangeExpressPath() after : " + path);
        return path;
    }

    /**
     * Builds the line list for one mode from the start, end and transit candidates. Returns null
     * for BEST_PATH when the database cannot be used. The other modes never touch the timetable;
     * a missing database counts as NOT_EXIST.
     */
    private ArrayList getPathResult(PathMode mode, String departTime, DayType dayType, boolean reverse) {
        dbStatus = database != null ? database.getStatus() : DatabaseStatus.NOT_EXIST;
        ArrayList temp;
        // BEST_PATH needs a usable database, while the other modes are built from the cost matrix
        // and run regardless.
        if ((dbReady && (dbStatus == DatabaseStatus.LOADED || dbStatus == DatabaseStatus.OLD)) || mode != PathMode.BEST_PATH) {
            boolean isTransit = transitIndices.size() > 0;
            ArrayList starts = new ArrayList();
            ArrayList ends = new ArrayList();
            ArrayList transits = new ArrayList();

            if (mode == PathMode.MINIMUM_TRANSFER) {
                // 보조역이 아닌 시발역과 종점역 중 노선 종착지가 같은 쌍만 사용합니다.
                for (int i = 0; i < startIndices.size(); i++) {
                    Station startStation = routeMap.getStation((int) startIndices.get(i));
                    if (startStation.isSub()) {
                        continue;
                    }
                    for (int j = 0; j < endIndices.size(); j++) {
                        Station endStation = routeMap.getStation((int) endIndices.get(j));
                        if (endStation.isSub()) {
                            continue;
                        }
                        StationRecord startLine = routeMap.getLineOf(startStation);
                        StationRecord endLine = routeMap.getLineOf(endStation);
                        // starts and ends are parallel lists, so a start matching two ends is
                        // added twice, once per pair. Example: start A heading to X and start B
                        // heading to Y, with end C heading to Y, yields starts [B] and ends [C].
                        if (startLine.getDestination().equals(endLine.getDestination())) {
                            starts.add(startIndices.get(i));
                            ends.add(endIndices.get(j));
                        }
                    }
                }
            }

            // Other modes, and MINIMUM_TRANSFER without any matching pair, use all candidates.
            if (starts.size() == 0 || ends.size() == 0) {
                starts.addAll(startIndices);
                ends.addAll(endIndices);
            }
            if (isTransit) {
                transits.addAll(transitIndices);
            }

            Log2.debug(TAG, "getPathResult() Getting path result");
            Log2.debug(TAG, "getPathResult() " + mode);
            Log2.debug(TAG, "getPathResult() Start   Idx: " + startIndices);
            Log2.debug(TAG, "getPathResult() End     Idx: " + endIndices);
            Log2.debug(TAG, "getPathResult() Transit Idx: " + transitIndices);
            Log2.debug(TAG, "getPathResult() Start   Idx: " + starts);
            Log2.debug(TAG, "getPathResult() End     Idx: " + ends);
            Log2.debug(TAG, "getPathResult() Transit Idx: " + transits);
            if (mode == PathMode.BEST_PATH) {
                if (isTransit) {
                    // 시작과 환승 사이의 경로
                    ArrayList front = getDynamicPath(PathMode.BEST_PATH, starts, transits, departTime, dayType, flagOff, null);
                    if (front != null && front.size() > 0) {
                        // The front half runs from start to transit, so its last stop, or its
                        // first when reverse is true, is the transit station actually reached. Its
                        // time goes through TimeUtils.adjustTime to anchor the rear search, and
                        // transits narrows to that one station.
                        TrainStop trainStop = (TrainStop) front.get(reverse ? 0 : front.size() - 1);
                        departTime = TimeUtils.adjustTime(TimeUtils.TimeFormatter.format(trainStop.getTime()), "59", 2, 0);

                        transits.clear();
                        transits.add(trainStop.getStationIndex());
                    }
                    String time = departTime;

                    // 환승 이후의 경로
                    ArrayList rear = getDynamicPath(PathMode.BEST_PATH, transits, ends, time, dayType, flagOff, null);
                    Log2.debug(TAG, "getPathResult() Transit - Front: " + front);
                    Log2.info(TAG, "getPathResult() Transit - mTransitIdx: " + transitIndices + ", t: " + transits + ", time: " + time);
                    Log2.debug(TAG, "getPathResult() Transit - Rear: " + rear);
                    // Both halves are required. Their stops are concatenated and regrouped into
                    // lines, so the transit stop appears at the end of the front and at the start
                    // of the rear.
                    if (front != null && rear != null) {
                        // 두 구간의 경로의 역을 이어 붙이고 라인 정보를 재계산합니다.
                        front.addAll(rear);
                        temp = getDynamicLines(front);
                    } else {
                        temp = null;
                    }
                } else {
                    ArrayList path;
                    // Without a transit, a true reverse flag anchors the train search at the
                    // arrival end.
                    if (reverse) {
                        path = getReverseDynamicPath(PathMode.BEST_PATH, starts, ends, departTime, dayType, flagOff, null);
                    } else {
                        path = getDynamicPath(PathMode.BEST_PATH, starts, ends, departTime, dayType, flagOff, null);
                    }
                    Log2.debug(TAG, "getDynamicPath() " + path);
                    temp = getDynamicLines(path);
                }
            } else if (isTransit) {
                // Two plain searches joined at the transit candidates; their line lists are
                // appended one after the other, not merged.
                temp = getLines(getPath(mode, starts, transits, false), mode, true);
                temp.addAll(getLines(getPath(mode, transits, ends, false), mode, true));
            } else {
                temp = getLines(getPath(mode, starts, ends, false), mode, true);
            }
        } else {
            temp = null;
        }
        return temp;
    }

    /**
     * 환승역 처리 정보를 포함한 경로 리스트를 라인 정보로 분류합니다.
     *
     * @param tempPath 환승역 정보가 포함된 경로 리스트입니다.
     * @return 노선, 급행/일반구간으로 구분된 라인 결과 리스트입니다.
     */
    private ArrayList getDynamicLines(ArrayList tempPath) {
        if (tempPath == null) {
            return null;
        }
        Log2.info(TAG, "getDynamicLines() trains: " + tempPath);
        ArrayList result = new ArrayList();

        // The first stop opens the first line and its section.
        TrainStop trainStop = ((TrainStop) tempPath.get(0));
        int start = trainStop.getStationIndex();
        String trainNo = trainStop.getTrainNo();
        boolean isExpress = (trainNo != null && trainNo.endsWith("R"));
        PathLine pl = new PathLine(start);
        Section section = new Section(isExpress ? SectionKind.EXPRESS : SectionKind.NORMAL);
        for (int i = 1; i < tempPath.size(); i++) {
            // Each hop takes its train number from the stop it leaves, so the train at the
            // departure stop decides whether the hop is express.
            trainNo = trainStop.getTrainNo();
            trainStop = ((TrainStop) tempPath.get(i));
            int current = trainStop.getStationIndex();
            isExpress = (trainNo != null && trainNo.endsWith("R"));
            section.setKind(isExpress ? SectionKind.EXPRESS : SectionKind.NORMAL);
            section.addPath(start);
            Station station = routeMap.getStation(start);
            StationType type = station.getType();
            RelationType relation = routeMap.getRelation(start, current);
            // A DIFFERENT relation closes the line at the previous stop and starts a new line at
            // current. For lines with express sections, the reverse mark comes from whether the
            // closing stop is a line terminal; other lines drop their express data.
            if (relation == RelationType.DIFFERENT) {
                pl.setEndIndex(start);
                pl.addSection(section, isExpress);
                if (pl.hasExpress() || isExpress) {
                    pl.setReverse(routeMap.isLineTerminal(start));
                } else {
                    pl.clearExpress();
                }
                result.add(pl);
                Log2.info(TAG, "getDynamicLines() " + pl);
                isExpress = false;
                pl = new PathLine(current);

                section = new Section(SectionKind.NORMAL);
            } else if (trainNo != null && !trainNo.equals(trainStop.getTrainNo())) {
                // A train change within one line closes the section at current, adding current
                // only if it is not already last, except at circle and loop post stations.
                if (type != StationType.CIRCLE_POST && type != StationType.LOOP_L_POST && type != StationType.LOOP_R_POST) {
                    // 환승역일 경우 역 아이디 중복을 확인합니다.
                    if (section.getLastStation() != current) {
                        section.addPath(current);
                    }
                    pl.addSection(section, isExpress);

                    isExpress = false;
                    section = new Section(SectionKind.NORMAL);
                }
            }
            start = current;
        }

        // The last stop closes the final section and line under the same rules.
        section.addPath(start);
        pl.setEndIndex(start);
        pl.addSection(section, isExpress);
        if (pl.hasExpress() || isExpress) {
            pl.setReverse(routeMap.isLineTerminal(start));
        } else {
            pl.clearExpress();
        }
        result.add(pl);

        // 급행 구간이 있는 역방향 노선의 구간 경로를 다시 구합니다.
        Log2.info(TAG, "getDynamicLines() before: " + result);
        // Re-derives section paths when a reverse line carries express sections.
        adjustMultiExpressSection(result);
        Log2.info(TAG, "getDynamicLines() after : " + result);

        // Sections reported as incomplete are only logged; the lines are returned unchanged.
        for (int i = 0; i < result.size(); i++) {
            ArrayList sections = ((PathLine) result.get(i)).getNormalSections();
            for (int j = 0; j < sections.size(); j++) {
                Section sect = (Section) sections.get(j);
                if (!sect.isComplete()) {
                    Log2.info(TAG, "getDynamicLines() Section is not valid!");
                }
            }
        }
        return result;
    }

    /**
     * For each line that has express sections and is marked reverse, recomputes the sections of
     * the first line in the list. Normal sections take the transfer-free shortest path between
     * their ends. Express sections take that path reduced to active stations, but only when it
     * still starts and ends at the section's own stations.
     */
    private void adjustMultiExpressSection(ArrayList result) {
        for (Object object : result) {
            PathLine pathLine = (PathLine) object;
            if (pathLine.hasExpress() && pathLine.isReverse()) {
                PathLine pl2 = (PathLine) result.get(0);
                ArrayList normalSections = pl2.getNormalSections();
                ArrayList expressSections = pl2.getExpressSections();
                Log2.info(TAG, "adjustMultiExpressSection() Before rearrange: " + pl2);
                Log2.info(TAG, "adjustMultiExpressSection() Normal Section  : " + normalSections);
                Log2.info(TAG, "adjustMultiExpressSection() Express Section : " + expressSections);
                for (Object sectObj : normalSections) {
                    Section sect = (Section) sectObj;
                    int start = sect.getFirstStation();
                    int end = sect.getLastStation();
                    sect.setPath(getPath(PathMode.SHORTEST_PATH, start, end, true));
                }
                for (Object sectObj : expressSections) {
                    Section sect = (Section) sectObj;
                    int start = sect.getFirstStation();
                    int end = sect.getLastStation();
                    ArrayList path = getPath(PathMode.SHORTEST_PATH, start, end, true);
                    ArrayList tempPath = new ArrayList();
                    for (Object pathObj : path) {
                        int index = (int) pathObj;
                        if (routeMap.isStationActive(index)) {
                            tempPath.add(index);
                        }
                    }
                    // Skipped when filtering leaves nothing or changes either end of the section.
                    if (tempPath == null || tempPath.size() <= 0) {
                        continue;
                    }
                    if (((int) tempPath.get(0)) != sect.getFirstStation()) {
                        continue;
                    }
                    if (((int) tempPath.get(tempPath.size() - 1)) != sect.getLastStation()) {
                        continue;
                    }
                    sect.setPath(tempPath);
                }
                Log2.info(TAG, "adjustMultiExpressSection() After rearrange : " + pl2);
                Log2.info(TAG, "adjustMultiExpressSection() Normal Section  : " + normalSections);
                Log2.info(TAG, "adjustMultiExpressSection() Express Section : " + expressSections);
            }
        }
    }

    /**
     * 경로의 역 리스트를 공통노선 기준의 라인 리스트로 분류합니다.
     *
     * @param src      역 인덱스 경로 리스트입니다.
     * @param mode     경로 탐색 모드입니다.
     * @param detailed 정차역 개수를 셀지 여부입니다.
     * @return 노선별 라인 리스트입니다.
     */
    private ArrayList getLines(ArrayList src, PathMode mode, boolean detailed) {
        Log2.info(TAG, "getLines() mode: " + mode + " ---------------------------");
        Log2.info(TAG, "getLines() path: " + src + ", mode: " + mode);
        ArrayList result = new ArrayList();

        int start = (int) src.get(0);
        PathLine line = new PathLine(start);
        Section section = new Section(SectionKind.NORMAL);

        // Counts active stations in the current line when detailed is true; the count decides
        // whether express sections are built and whether the line is marked reverse.
        int stationCount = 0;
        for (int i = 1; i < src.size(); i++) {
            int current = ((int) src.get(i));
            section.addPath(start);
            if (detailed && routeMap.isStationActive(start)) {
                // 정차역 개수를 세어 저장합니다.
                stationCount++;
            }
            RelationType relation = routeMap.getRelation(start, current);
            if (relation == RelationType.DIFFERENT) {
                // 앞 역과 노선이 변경된 경우
                line.setEndIndex(start);
                line.addSections(getSections(mode, section, line.getStartIndex(), line.getEndIndex(), stationCount, routeMap.isLineTerminal(start)));
                // A line ending at a terminal is marked reverse only with more than two active
                // stops, so 3 active stops qualify and 2 do not.
                line.setReverse(routeMap.isLineTerminal(start) && stationCount > 2);
                result.add(line);
                Log2.info(TAG, "getLines() " + result.size() + " " + line);
                stationCount = 0;
                line = new PathLine(current);
                section = new Section(SectionKind.NORMAL);
            }
            start = current;
        }

        // The last station is counted and closes the final line the same way as the others.
        if (detailed && routeMap.isStationActive(start)) {
            stationCount++;
        }

        section.addPath(start);
        line.setEndIndex(start);
        line.addSections(getSections(mode, section, line.getStartIndex(), line.getEndIndex(), stationCount, routeMap.isLineTerminal(start)));
        line.setReverse(routeMap.isLineTerminal(start) && stationCount > 2);
        result.add(line);
        Log2.info(TAG, "getLines() line before: " + result);

        // Splits sections that cross a line boundary before the lines are returned.
        checkBound(result);

        Log2.info(TAG, "getLines() line after : " + result);

        return result;
    }

    /**
     * 노선 경계를 넘는 구간을 경계역에서 나눕니다.
     *
     * @param line 대상 노선 리스트입니다.
     */
    private void checkBound(ArrayList line) {
        // Sections are replaced only when splitting produced more of them. Any exception is
        // printed, and the lines keep whatever was already set.
        try {
            Log2.debug(TAG, "checkBound() ---------");
            for (int i = 0; i < line.size(); i++) {
                PathLine pathLine = (PathLine) line.get(i);
                ArrayList normalSections = pathLine.getNormalSections();
                ArrayList sections = checkBoundSections(normalSections, pathLine, SectionKind.NORMAL);
                if (sections.size() > pathLine.normalCount()) {
                    pathLine.setNormalSections(sections);
                }
                Log2.debug(TAG, "checkBound() sections " + sections);

                normalSections = pathLine.getExpressSections();
                sections = checkBoundSections(normalSections, pathLine, SectionKind.EXPRESS);
                if (sections.size() > pathLine.expressCount()) {
                    pathLine.setExpressSections(sections);
                }
                Log2.debug(TAG, "checkBound() sections " + sections);
            }
            Log2.debug(TAG, "checkBound() line " + line);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A section whose first and last stations belong to lines with different station-id lists is
     * split at the first path entry found in either list, and that station ends one part and
     * starts the next. Example: path [5, 6, 7, 8] with 7 found first gives [5, 6, 7] and [7, 8].
     * Sections whose lists match are kept as they are.
     */
    private ArrayList checkBoundSections(ArrayList normalSections, PathLine pl, SectionKind kind) {
        ArrayList result = new ArrayList();
        for (int j = 0; j < normalSections.size(); j++) {
            Log2.debug(TAG, "checkBound() sections " + result);
            Section section = (Section) normalSections.get(j);
            List list1 = routeMap.getLineOf(section.getFirstStation()).getStationIds();
            List list2 = routeMap.getLineOf(section.getLastStation()).getStationIds();
            if (!list1.equals(list2)) {
                ArrayList path = section.getPath();
                for (Object station : path) {
                    int index = (int) station;
                    if (list1.contains(index) || list2.contains(index)) {
                        int stationIdx = path.indexOf(index);
                        ArrayList prev = new ArrayList(path.subList(0, stationIdx + 1));
                        ArrayList next = new ArrayList(path.subList(stationIdx, path.size()));
                        Log2.debug(TAG, "checkBound() prev " + prev);
                        Log2.debug(TAG, "checkBound() next " + next);
                        Log2.debug(TAG, "checkBound() sect " + section);
                        Section prevSection = new Section(kind);
                        Section nextSection = new Section(kind);
                        prevSection.setPath(prev);
                        nextSection.setPath(next);
                        result.add(prevSection);
                        result.add(nextSection);
                        break;
                    }
                }
            } else {
                result.add(section);
            }
        }
        Log2.debug(TAG, "checkBound() sections " + result);
        return result;
    }

    /**
     * Returns the given section first. When the line has at least two active stops and an express
     * path of two or more active stations lies between the ends, it adds express pieces around it:
     * the whole express path, express plus a normal tail, a normal head plus express, or head,
     * express and tail.
     */
    private ArrayList getTotalSections(PathMode mode, Section section, int start, int end, int stationCount, boolean MultiExpress) {
        Log2.info(TAG, "getTotalSections() section: " + section.toString());
        ArrayList sections = new ArrayList();
        ArrayList path = section.getPath();
        int firstStation = ((int) path.get(0));
        int lastStation = ((Integer) path.get(path.size() - 1));
        if (stationCount < 2) {
            sections.add(section);
        } else {
            sections.add(section);
            Section totalSect = new Section();
            totalSect.setPath(new ArrayList(path));

            // 정차 가능한 역만으로 직통 구간을 따로 추출하여 구간을 구성합니다.
            if (mode == PathMode.MINIMUM_TRANSFER) {
                // Express variants of the mode select the divisor that getPath uses for link
                // costs.
                mode = PathMode.MINIMUM_TRANSFER_EXPRESS;
            } else if (mode == PathMode.SHORTEST_PATH) {
                mode = PathMode.SHORTEST_PATH_EXPRESS;
            }
            Section sect = new Section(SectionKind.EXPRESS);
            sect.setPath(getPath(mode, start, end, false));
            ArrayList tempPath = new ArrayList(sect.getPath());

            // Inactive stations are dropped from the express path so that only active stations
            // remain.
            for (int j = 0; j < tempPath.size(); j++) {
                int index = (int) tempPath.get(j);
                if (!routeMap.isStationActive(index)) {
                    sect.removePath(index);
                }
            }

            // 급행구간이 있을 때만 처리합니다.
            if (sect.getPathSize() >= 2) {
                Log2.debug(TAG, "getTotalSections() path : " + path);
                Log2.debug(TAG, "getTotalSections() express: " + sect);
                int expressFirst = sect.getPathAt(0);
                int expressLast = sect.getPathAt(sect.getPathCount() - 1);
                Log2.debug(TAG, "getTotalSections() express station idx [" + expressFirst + "/" + expressLast + "]");
                // Positions in the normal path: with path [1, 2, 3, 4, 5] and express stops 2 and
                // 4, expressFirstEnd is 2 and expressLastPos is 3, so the head is [1, 2] and the
                // tail is [4, 5].
                int expressLastPos = path.indexOf(expressLast);
                int expressFirstEnd = path.indexOf(expressFirst) + 1;
                Log2.debug(TAG, "getTotalSections() normal idx [" + expressLastPos + "/" + expressFirstEnd + "]");

                if (expressLastPos != -1 && expressFirstEnd != -1 && expressFirst != expressLast) {
                    if (expressFirst == firstStation && expressLast == lastStation) {
                        // 시작과 종점 모두 급행 구간인 경우
                        sections.add(sect);
                    } else if (expressFirst == firstStation && expressLast != lastStation) {
                        ArrayList list = new ArrayList(path.subList(expressLastPos, path.size()));
                        if (list.size() != 0) {
                            totalSect.setPath(list);
                            sections.add(sect);
                            sections.add(totalSect);
                        }
                    } else if (expressFirst != firstStation && expressLast == lastStation) {
                        ArrayList list = new ArrayList(path.subList(0, expressFirstEnd));
                        if (list.size() != 0) {
                            totalSect.setPath(list);
                            sections.add(totalSect);
                            sections.add(sect);
                        }
                    } else {
                        // In the middle case the head and tail are also built with EXPRESS kind.
                        Section sect1 = new Section(SectionKind.EXPRESS);
                        sect1.setPath(new ArrayList(path.subList(0, expressFirstEnd)));
                        Section sect2 = new Section(SectionKind.EXPRESS);
                        sect2.setPath(new ArrayList(path.subList(expressLastPos, path.size())));
                        if (sect1.getPathSize() != 0 && sect2.getPathSize() != 0) {
                            sections.add(sect1);
                            sections.add(sect);
                            sections.add(sect2);
                        }
                    }
                }
            }
        }

        return sections;
    }

    /**
     * Passes the section path's own first and last entries on as endpoints; start and end are only
     * logged.
     */
    private ArrayList getSections(PathMode mode, Section section, int start, int end, int stationCount, boolean MultiExpress) {
        Log2.info(TAG, "getSections() start: " + start + ", endIdx: " + end + ", MultiExpress: " + MultiExpress);
        ArrayList path = section.getPath();

        int startIdx = ((int) path.get(0));
        int endIdx = ((int) path.get(path.size() - 1));
        Log2.info(TAG, "getSections() start: " + startIdx + ", endIdx: " + endIdx);

        return getTotalSections(mode, section, startIdx, endIdx, stationCount, MultiExpress);
    }

    /**
     * 경로의 점수를 계산하고, 구간별 역 정보와 다음 구간과의 연결 정보를 채웁니다.
     *
     * @param path 점수를 계산할 라인 리스트입니다.
     * @return 일반 구간 점수의 합입니다.
     */
    private float computeScores(ArrayList path) {
        PathLine prev = null;
        float baseScore = 0;
        for (Object line : path) {
            PathLine pl = (PathLine) line;
            Section sectA = null;
            for (Object sect : pl.getNormalSections()) {
                Section sectB = (Section) sect;
                ArrayList sectPath = sectB.getPath();
                int startIdx = ((int) sectPath.get(0));
                int endIdx = ((int) sectPath.get(sectPath.size() - 1));
                // Travel time and score come from the transfer-free shortest path between the
                // section ends, or from the section path itself when that search returns nothing.
                ArrayList shortest = getPath(PathMode.SHORTEST_PATH, startIdx, endIdx, true);
                if (shortest == null || shortest.size() == 0) {
                    shortest = sectPath;
                }
                sectB.setDepartStation(routeMap.getStationId(((int) sectPath.get(0))));
                sectB.setTravelTime(routeMap.getRouteCost(shortest));
                sectB.setScore(routeMap.computeRouteDistance(shortest));
                // Only normal sections add to the returned sum.
                baseScore += sectB.getScore();
                // Each section is linked to the next one in the same line: arrival station, next
                // boarding index, scaled cost between them and transfer layout.
                if (sectA != null) {
                    ArrayList sectPathA = sectA.getPath();
                    sectA.setArrivalStation(sectB.getDepartStation());
                    sectA.setIndex(sectB.getPathAt(0));
                    sectA.setExtra(routeMap.getScaledCost(((int) sectPathA.get(sectPathA.size() - 1)), ((int) sectPath.get(0))));
                    sectA.setLayout(routeMap.getTransferInfo(sectPathA, sectPath));
                }
                // The first normal section of a line also closes the previous line's last normal
                // section, and its last express section if it has one. prev is then cleared, so
                // only that first section does this.
                if (prev != null) {
                    // 이전 라인의 마지막 구간을 현재 구간과 연결합니다.
                    Section sectNA = prev.getLastNormal();
                    ArrayList sectNAPath = sectNA.getPath();
                    sectNA.setArrivalStation(sectB.getDepartStation());
                    sectNA.setIndex(sectB.getPathAt(0));
                    sectNA.setExtra(routeMap.getScaledCost(((int) sectNAPath.get(sectNAPath.size() - 1)), ((int) sectPath.get(0))));
                    sectNA.setLayout(routeMap.getTransferInfo(sectNAPath, sectPath));

                    if (prev.hasExpress()) {
                        Section sectEA = prev.getLastExpress();
                        ArrayList sectEAPath = sectEA.getPath();
                        sectEA.setArrivalStation(sectB.getDepartStation());
                        sectEA.setIndex(sectB.getPathAt(0));
                        sectEA.setExtra(routeMap.getScaledCost(((int) sectEAPath.get(sectEAPath.size() - 1)), ((int) sectPath.get(0))));
                        sectEA.setLayout(routeMap.getTransferInfo(sectEAPath, sectPath));
                    }
                    prev = null;
                }
                sectA = sectB;
            }
            sectA = null;
            // Express sections get the same data and in-line links, but they add nothing to the
            // sum and are not the target of the link from the previous line.
            for (Object sect : pl.getExpressSections()) {
                Section sectB = (Section) sect;
                ArrayList sectPath = sectB.getPath();
                int startIdx = ((int) sectPath.get(0));
                int endIdx = ((int) sectPath.get(sectPath.size() - 1));
                ArrayList shortest = getPath(PathMode.SHORTEST_PATH, startIdx, endIdx, true);
                if (shortest == null || shortest.size() == 0) {
                    shortest = sectPath;
                }
                sectB.setDepartStation(routeMap.getStationId(((int) sectPath.get(0))));
                sectB.setTravelTime(routeMap.getRouteCost(shortest));
                sectB.setScore(routeMap.computeRouteDistance(shortest));
                if (sectA != null) {
                    ArrayList sectPathA = sectA.getPath();
                    sectA.setArrivalStation(sectB.getDepartStation());
                    sectA.setIndex(sectB.getPathAt(0));
                    sectA.setExtra(routeMap.getScaledCost(((int) sectPathA.get(sectPathA.size() - 1)), ((int) sectPath.get(0))));
                    sectA.setLayout(routeMap.getTransferInfo(sectPathA, sectPath));
                }
                sectA = sectB;
            }
            prev = pl;
        }
        return baseScore;
    }

    /**
     * Returns 0, so adding it in the timeline loops leaves the extra time unchanged.
     */
    private int transitPenalty(ArrayList idx, Station next) {
        return 0;
    }

    /**
     * 지정한 노선의 시발역과 종점역 사이를 열차 정보로 다시 탐색하여 노선 정보를 갱신합니다.
     *
     * @param pl        출발시간 및 구간열차를 계산할 대상 노선입니다.
     * @param startTime 노선의 기준시간입니다.
     * @param addMin    노선의 기준시간에 대해서 조정할 분 단위의 시간입니다.
     * @param dayType   노선의 기준 요일입니다.
     * @return 재계산한 노선정보입니다. 조건에 맞지 않으면 전달한 노선을 그대로 반환합니다.
     */
    private PathLine getDynamicSection(PathMode m, PathLine pl, String startTime, int addMin, DayType dayType, boolean reverse) {
        Log2.debug(TAG, "getDynamicSection() startTime: " + startTime + ", addMin: " + addMin + ", DayType: " + dayType);

        Station start = routeMap.getStation(pl.getStartIndex());
        Station end = routeMap.getStation(pl.getEndIndex());
        boolean isExpress = false;

        ArrayList lines;
        if (reverse) {
            // Backward case: the anchor moves addMin minutes earlier and the reset flag makes the
            // search run without transfer links. The first stop's train number decides express.
            String time = TimeUtils.adjustTime(startTime, "00", 0, addMin * -1);
            ArrayList trains = getReverseDynamicPath(m, start.getIndex(), end.getIndex(), time, dayType, true, null);
            isExpress = trains != null && trains.size() > 0 && ((TrainStop) trains.get(0)).getTrainNo().endsWith("R");
            lines = getDynamicLines(trains);

            Log2.debug(TAG, "getDynamicSection() trains: " + trains);
        } else {
            // Forward case: the anchor moves addMin minutes later, again without transfer links.
            String time = TimeUtils.adjustTime(startTime, "00", 0, addMin);
            ArrayList trains = getDynamicPath(m, start.getIndex(), end.getIndex(), time, dayType, true, null);
            if (trains != null && trains.size() > 0) {
                TrainStop train = (TrainStop) trains.get(0);
                if (train.getTrainNo().endsWith("R")) {
                    isExpress = true;
                }
            }
            lines = getDynamicLines(trains);

            Log2.debug(TAG, "getDynamicSection() trains: " + trains);
        }
        Log2.error(TAG, "getDynamicSection() start : " + start.getName() + "(" + start.getIndex() + "), end: " + end.getName() + "(" + end.getIndex() + "), reverse: " + reverse + ", mode: " + m);
        Log2.warn(TAG, "getDynamicSection() gotton: " + lines + " /// size: " + (lines != null ? lines.size() : 0));

        // Only a single-line answer can replace the line.
        if (lines != null && lines.size() == 1) {
            PathLine gotton = (PathLine) lines.get(0);
            Log2.warn(TAG, "getDynamicSection() mode: " + m + " ---------------------------");
            Log2.warn(TAG, "getDynamicSection() isExpress: " + isExpress);
            Log2.warn(TAG, "getDynamicSection() passed: " + pl + "/// passed size: " + pl.normalCount());
            Log2.error(TAG, "getDynamicSection() gotton: " + gotton + "/// gotton size: " + gotton.normalCount());
            // Outside express modes, the new line must have at least as many normal sections; in
            // express modes, exactly as many. The new line then keeps the passed line's normal
            // sections when it runs an express train, and its express sections otherwise.
            if ((!PathMode.isExpress(m) || gotton.normalCount() <= pl.normalCount()) && gotton.normalCount() >= pl.normalCount()) {
                if (isExpress) {
                    gotton.setNormalSections(pl.getNormalSections());
                } else {
                    gotton.setExpressSections(pl.getExpressSections());
                }
                pl = gotton;
            }
        }

        return pl;
    }

    /**
     * 지정한 역간 경로 리스트에 대해 시간표 계산을 진행합니다. 열차시간 계산을 위해 데이터베이스를 사용합니다.
     *
     * @param m             시간표 계산을 진행할 경로 모드입니다.
     * @param pl            시간표 계산을 진행할 경로 리스트입니다.
     * @param currentTime   경로에 대한 기준시간입니다.
     * @param dayType       시간표 계산을 진행할 요일입니다.
     * @param selectedIndex 시간표 계산 시 환승 기준이 되는 역입니다.
     * @param selectedTime  시간표 계산 시 기준역의 환승시간입니다.
     * @param isBest        Best 경로인지의 여부입니다. false인 경우, 역방향 노선은 열차 정보로 구간을 다시 탐색합니다.
     * @param trainNo       시간표 검색 시 기준역의 환승 열차번호입니다.
     * @return 시간표가 계산된 경로입니다.
     */
    private PathResult getTimeline(PathMode m, ArrayList pl, String currentTime, DayType dayType, int selectedIndex, String selectedTime, boolean isExpress, boolean isBest, String trainNo) {
        PathResult result;

        if (pl == null) {
            result = null;
        } else {
            dbStatus = database != null ? database.getStatus() : DatabaseStatus.NOT_EXIST;
            // Runs for any non-best route, and for a best route only while the database is usable.
            if (dbReady && (dbStatus == DatabaseStatus.LOADED || dbStatus == DatabaseStatus.OLD) || !isBest) {
                Log2.info(TAG, "getTimeline() - time: " + currentTime + ", selectedTime: " + selectedTime + ", stationIdx: " + selectedIndex + ", trainNo: " + trainNo);
                Log2.debug(TAG, "getTimeline() PathLine: " + pl + " /// size: " + pl.size());
                Log2.debug(TAG, "getTimeline() transit: " + transitIndices);
                boolean hasTrain = (trainNo != null);
                result = new PathResult();
                // A transit stop that is not the selected boarding station is set as an override
                // on the result.
                boolean isTransit = (transitIndices.size() > 0 && !transitIndices.contains(selectedIndex));
                if (isTransit) {
                    result.setOverride((int) transitIndices.get(0));
                }
                // Scores and in-line links are computed before any times are looked up.
                result.setScore(computeScores(pl));
                if (dbStatus == DatabaseStatus.LOADED || dbStatus == DatabaseStatus.OLD) {
                    if ((currentTime == null) || (currentTime.equals(""))) {
                        currentTime = TimeUtils.currentTime();
                    }
                    // extraTime is the transfer time before the next line, and timeDifference the
                    // minutes from the previous line's arrival to this line's normal arrival.
                    // startTime anchors express lookups, and arriveTime is the arrival at the end
                    // of the previous line.
                    int extraTime = 0;
                    int timeDifference = 0;
                    String startTime = currentTime;
                    String arriveTime = currentTime;
                    Timeline timeline = null;

                    for (int i = 0; i < pl.size(); i++) {
                        PathLine source = (PathLine) pl.get(i);
                        PathLine line;
                        // Reverse lines of non-best routes are re-searched with trains; the
                        // replacement is written into pl and the links are recomputed.
                        if (!isBest && source.isReverse()) {
                            Log2.error(TAG, "--------- Processing getDynamicSection() ---------");
                            line = getDynamicSection(m, source, startTime, extraTime, dayType, false);
                            pl.set(i, line);
                            computeScores(pl);
                            Log2.warn(TAG, "getDynamicSection() before: " + source + ", mode :" + m);
                            Log2.warn(TAG, "getDynamicSection() after : " + line + ", mode :" + m);
                        } else {
                            line = source;
                        }

                        // 일반 구간
                        Iterator it = line.getNormalSections().iterator();
                        // Normal sections chain from the previous line's arrival, and each
                        // timeline's last stop anchors the next section together with that
                        // section's own extra time.
                        int extraTimeNA = extraTime;
                        String startTimeNA = arriveTime;
                        while (it.hasNext()) {
                            Section section = (Section) it.next();
                            // At the selected boarding station, the selected time replaces the
                            // chained time and no transfer time is added.
                            if (section.getPathAt(0) == selectedIndex) {
                                extraTimeNA = 0;
                                startTimeNA = selectedTime;
                            }
                            if (isTransit) {
                                extraTimeNA += transitPenalty(transitIndices, routeMap.getStation(section.getPathAt(0)));
                            }
                            try {
                                timeline = database.getTimelineForService(section, startTimeNA, extraTimeNA, dayType, flagOff);
                            } catch (SQLiteException e) {
                                // SQLite failures mark the result DB_NOT_LOADED and end this
                                // line's normal sections.
                                result.setStatus(PathStatus.DB_NOT_LOADED);
                                timeline = new Timeline();
                                e.printStackTrace();
                                break;
                            } catch (Exception e) {
                                // 시간초과 등 예외발생한 경우
                                result.setStatus(PathStatus.TIME_OVER);
                                // Other failures mark TIME_OVER and flag the section as reversed.
                                section.setReversed(true);

                                timeline = new Timeline();
                                e.printStackTrace();
                                break;
                            }

                            Log2.info(TAG, "getTimeline() Normal: " + timeline);

                            // An empty timeline also means TIME_OVER, and the empty timeline is
                            // kept on the section.
                            if (timeline.getStationCount() == 0) {
                                result.setStatus(PathStatus.TIME_OVER);
                                section.setReversed(true);

                                section.setTimeline(timeline);
                                break;
                            }
                            // Status is set back to NORMAL on each success, so it reflects the
                            // latest section.
                            result.setStatus(PathStatus.NORMAL);
                            section.setTimeline(timeline);
                            section.setTravelTime(TimeUtils.minutesBetween(timeline.getFirstStopName(), timeline.getLastStopName()));
                            // Example: a previous arrival of 08:10 and a last stop of 08:34 give
                            // 24.
                            timeDifference = TimeUtils.minutesBetween(arriveTime, timeline.getLastStopName());
                            startTimeNA = timeline.getLastStopName();
                            extraTimeNA = section.getExtra();
                        }

                        // 급행 구간
                        Iterator expressIt = line.getExpressSections().iterator();
                        // Express sections restart from the previous line's arrival, independent
                        // of the normal chain.
                        startTime = arriveTime;
                        Timeline expressTimeline = timeline;
                        while (expressIt.hasNext()) {
                            Section section = (Section) expressIt.next();
                            if (section.getPathAt(0) == selectedIndex) {
                                extraTime = 0;
                                startTime = selectedTime;
                            }
                            if (isTransit) {
                                extraTime += transitPenalty(transitIndices, routeMap.getStation(section.getPathAt(0)));
                            }
                            try {
                                expressTimeline = database.getTimelineForService(section, startTime, extraTime, dayType, flagOff);
                                // Any express timeline with stations sets the flag; failures,
                                // empty results or a fixed non-"R" train at the boarding station
                                // clear it.
                                line.setExpressFlag(!expressTimeline.isStationless());
                            } catch (SQLiteException e) {
                                line.setExpressFlag(false);

                                expressTimeline = new Timeline();
                                e.printStackTrace();
                                break;
                            } catch (Exception e) {
                                line.setExpressFlag(false);

                                expressTimeline = new Timeline();
                                e.printStackTrace();
                                break;
                            }
                            Log2.info(TAG, "getTimeline() Express: " + expressTimeline);
                            if (expressTimeline.getStationCount() == 0) {
                                line.setExpressFlag(false);
                                break;
                            }
                            if (section.getPathAt(0) == selectedIndex && hasTrain && !trainNo.endsWith("R")) {
                                line.setExpressFlag(false);
                                break;
                            }
                            startTime = expressTimeline.getLastStopName();
                            section.setTimeline(expressTimeline);
                            section.setTravelTime(TimeUtils.minutesBetween(expressTimeline.getFirstStopName(), expressTimeline.getLastStopName()));
                            extraTime = section.getExtra();
                        }
                        // Both candidates are measured from the previous line's arrival. A
                        // non-best route keeps the normal timeline unless the express one arrives
                        // sooner, so normal 24 and express 24 minutes keep normal. Best routes
                        // keep express whenever it is flagged.
                        if (line.isExpressFlag()) {
                            int sortTime = TimeUtils.minutesBetween(arriveTime, expressTimeline.getLastStopName());
                            Log2.info(TAG, "getTimeline() Compare: " + sortTime + ", " + timeDifference);

                            if (!isBest && sortTime >= timeDifference) {
                                if (timeline.getStationCount() > 0) {
                                    line.setExpressFlag(false);
                                    startTime = timeline.getLastStopName();
                                }
                            } else {
                                line.setExpressFlag(true);
                                startTime = expressTimeline.getLastStopName();
                                timeline = expressTimeline;
                            }
                        }

                        // A section failure stops processing of the remaining lines.
                        if (result.getStatus() != PathStatus.NORMAL) {
                            break;
                        }
                        // The next line starts from the chosen timeline's last stop, using the
                        // normal chain's last extra time.
                        arriveTime = timeline.getLastStopName();
                        Log2.info(TAG, "getTimeline() after: " + line.toString() + ", lines-size: " + pl.size());
                        extraTime = extraTimeNA;
                    }
                } else {
                    result.setStatus(PathStatus.DB_NOT_LOADED);
                }

                result.setResult(routeMap, pl, currentTime);

                // Offsets between consecutive shown sections are filled after the result is set.
                fillSectionTimes(pl);
                if (result.getStatus() == PathStatus.NORMAL) {
                    Log2.info(TAG, "getTimeline() - time: " + currentTime + ", arrival: " + result.getArrivalName());
                    // Duration runs from the selected time, or from the anchor when none is
                    // selected, to the arrival: 08:00 to 08:42 gives 42.
                    result.setDuration(TimeUtils.minutesBetween(selectedTime == null ? currentTime : selectedTime, result.getArrivalName()));
                }
                result.setTransfers(scorer.score(pl, baseScore));

                Iterator it = pl.iterator();
                while (it.hasNext()) {
                    PathLine pl2 = (PathLine) it.next();
                    Log2.debug(TAG, "Normal Path: " + pl2.getNormalSections().toString());
                    Log2.debug(TAG, "Express Path: " + pl2.getExpressSections().toString());
                }
                Log2.debug(TAG, "getTimeline() Result: " + pl);
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * 도착시간 기준의 시간표 검색을 처리합니다. 마지막 노선부터 거꾸로 계산합니다.
     */
    private PathResult getReverseTimeline(PathMode m, ArrayList pl, String currentTime, DayType dayType, int selectedIndex, String selectedTime, boolean isExpress, boolean isBest, String trainNo) {
        PathResult result;

        if (pl == null) {
            result = null;
        } else {
            dbStatus = database != null ? database.getStatus() : DatabaseStatus.NOT_EXIST;
            // Same gate as the forward timeline: any non-best route, and a best route only with a
            // usable database.
            if (dbReady && (dbStatus == DatabaseStatus.LOADED || dbStatus == DatabaseStatus.OLD) || !isBest) {
                Log2.debug(TAG, String.format("getReverseTimeline() Mode : %s, Day : %s, Station : %d, Time : %s, Train : %s", m, dayType, selectedIndex, selectedTime, trainNo));
                Log2.debug(TAG, "getReverseTimeline() PathLine: " + pl);
                Log2.debug(TAG, "getReverseTimeline() transit: " + (transitIndices.size() != 0));
                boolean hasTrain = (trainNo != null);
                result = new PathResult();
                boolean isTransit = (transitIndices.size() > 0 && !transitIndices.contains(selectedIndex));
                if (isTransit) {
                    result.setOverride((int) transitIndices.get(0));
                }
                result.setScore(computeScores(pl));
                if (dbStatus == DatabaseStatus.LOADED || dbStatus == DatabaseStatus.OLD) {
                    if (currentTime == null || currentTime.equals("")) {
                        currentTime = TimeUtils.currentTime();
                    }
                    Timeline timeline = null;
                    int extraTime = 0;
                    int timeDifference = 0;
                    String startTime = currentTime;
                    // lastSectionTime is the time the current line must arrive by. It starts at
                    // the anchor and moves back to each chosen line's first stop.
                    String lastSectionTime = currentTime;

                    // Lines are processed from last to first.
                    for (int i = (pl.size() - 1); i >= 0; i--) {
                        PathLine source = (PathLine) pl.get(i);
                        PathLine line;

                        if (!isBest && source.isReverse()) {
                            Log2.error(TAG, "--------- Processing getDynamicSection() ---------");
                            // The re-search uses the backward train search, anchored at startTime
                            // moved back by extraTime.
                            line = getDynamicSection(m, source, startTime, extraTime, dayType, true);

                            pl.set(i, line);
                            computeScores(pl);

                            Log2.warn(TAG, "getDynamicSection() before: " + source + ", mode :" + m);
                            Log2.warn(TAG, "getDynamicSection() after : " + line + ", mode :" + m);
                        } else {
                            line = source;
                        }

                        // 일반 구간
                        ArrayList sections = line.getNormalSections();
                        // Normal sections run backwards from the line's required arrival. Each
                        // section uses its own extra time, or zero at the selected station, where
                        // the selected time becomes the deadline.
                        String arriveTime = lastSectionTime;
                        for (int j = (sections.size() - 1); j >= 0; j--) {
                            Section section = (Section) sections.get(j);
                            if (section.getPathAt(0) == selectedIndex) {
                                extraTime = 0;
                                arriveTime = selectedTime;
                            } else {
                                extraTime = section.getExtra();
                            }

                            if (isTransit) {
                                extraTime += transitPenalty(transitIndices, routeMap.getStation(section.getPathAt(0)));
                            }

                            try {
                                // flagOn is passed here, where the forward timeline passes
                                // flagOff.
                                timeline = database.getTimelineForService(section, arriveTime, extraTime, dayType, flagOn);
                            } catch (SQLiteException e) {
                                result.setStatus(PathStatus.DB_NOT_LOADED);
                                timeline = new Timeline();
                                e.printStackTrace();
                                break;
                            } catch (Exception e) {
                                // 시간초과 등 예외발생한 경우
                                result.setStatus(PathStatus.TIME_OVER);
                                section.setReversed(true);

                                timeline = new Timeline();
                                e.printStackTrace();
                                break;
                            }

                            if (timeline.getStationCount() == 0) {
                                result.setStatus(PathStatus.TIME_OVER);
                                section.setReversed(true);
                                section.setTimeline(timeline);
                                break;
                            }
                            result.setStatus(PathStatus.NORMAL);

                            section.setTimeline(timeline);

                            section.setTravelTime(TimeUtils.minutesBetween(timeline.getFirstStopName(), timeline.getLastStopName()));
                            Log2.debug(TAG, "getReverseTimeline() lastSectionTime ; " + arriveTime);
                            Log2.debug(TAG, "getReverseTimeline() timeline ; " + timeline);

                            // Slack between the section's last stop and its deadline: a last stop
                            // of 08:52 against a 09:00 deadline gives 8.
                            timeDifference = TimeUtils.minutesBetween(timeline.getLastStopName(), arriveTime);
                            // The earlier section must arrive by this section's first stop.
                            arriveTime = timeline.getFirstStopName();
                        }

                        // 급행 구간
                        sections = line.getExpressSections();
                        Timeline expressTimeline = timeline;
                        // The line's required arrival, kept for the express comparison below.
                        String lineArrival = lastSectionTime;
                        // Express sections are looked up against lastSectionTime, which the loop
                        // moves back to each section's first stop.
                        for (int j = (sections.size() - 1); j >= 0; j--) {
                            Section section = (Section) sections.get(j);
                            int expressExtra;
                            if (section.getPathAt(0) == selectedIndex) {
                                expressExtra = 0;
                                lastSectionTime = selectedTime;
                            } else {
                                expressExtra = section.getExtra();
                            }

                            if (isTransit) {
                                expressExtra += transitPenalty(transitIndices, routeMap.getStation(section.getPathAt(0)));
                            }

                            try {
                                expressTimeline = database.getTimelineForService(section, lastSectionTime, expressExtra, dayType, flagOn);
                                line.setExpressFlag(!expressTimeline.isStationless());
                            } catch (SQLiteException e) {
                                line.setExpressFlag(false);
                                expressTimeline = new Timeline();
                                e.printStackTrace();
                                break;
                            } catch (Exception e) {
                                line.setExpressFlag(false);
                                expressTimeline = new Timeline();
                                e.printStackTrace();
                                break;
                            }
                            if (expressTimeline.getStationCount() == 0) {
                                line.setExpressFlag(false);
                                break;
                            }
                            if (section.getPathAt(0) == selectedIndex && hasTrain && !trainNo.endsWith("R")) {
                                line.setExpressFlag(false);
                                break;
                            }

                            // A zero-minute express timeline clears the flag.
                            int sortTime = TimeUtils.minutesBetween(expressTimeline.getFirstStopName(), expressTimeline.getLastStopName());
                            if (sortTime == 0) {
                                line.setExpressFlag(false);
                                break;
                            }
                            lastSectionTime = expressTimeline.getFirstStopName();
                            section.setTimeline(expressTimeline);
                            section.setTravelTime(sortTime);
                        }

                        if (line.isExpressFlag()) {
                            Log2.debug(TAG, "getReverseTimeline() lastSectionTime ; " + lastSectionTime);
                            Log2.debug(TAG, "getReverseTimeline() timeline ; " + expressTimeline);
                            // Compares the express span, from its first stop to the line's
                            // required arrival, with the normal slack. Non-best routes fall back
                            // to normal when the span is not smaller, and any route falls back
                            // when the span is zero.
                            int sortTime = TimeUtils.minutesBetween(expressTimeline.getFirstStopName(), lineArrival);
                            Log2.debug(TAG, "getReverseTimeline() normal: " + timeDifference + ", express: " + sortTime);
                            if (!isBest && sortTime >= timeDifference || sortTime == 0) {
                                line.setExpressFlag(false);
                                startTime = timeline.getFirstStopName();
                                expressTimeline = timeline;
                            } else {
                                line.setExpressFlag(true);
                                startTime = expressTimeline.getFirstStopName();
                            }
                        } else {
                            // Without express, startTime takes the line's required arrival, and
                            // the normal timeline is carried on.
                            startTime = lastSectionTime;
                            expressTimeline = timeline;
                        }

                        if (result.getStatus() != PathStatus.NORMAL) {
                            break;
                        }

                        // The previous line must arrive by the first stop of the timeline chosen
                        // here.
                        lastSectionTime = expressTimeline.getFirstStopName();
                        timeline = expressTimeline;
                    }

                } else {
                    result.setStatus(PathStatus.DB_NOT_LOADED);
                }
                result.setResult(routeMap, pl, currentTime);

                fillSectionTimes(pl);
                if (result.getStatus() == PathStatus.NORMAL) {
                    // Duration spans the result's departure to its arrival, because the anchor
                    // here is the arrival.
                    result.setDuration(TimeUtils.minutesBetween(result.getDepartName(), result.getArrivalName()));
                }

                result.setTransfers(scorer.score(pl, baseScore));
            } else {
                result = null;
            }
        }
        return result;
    }


    /**
     * Walks the sections that are shown across all lines, express when a line's flag is set and
     * normal otherwise, setting on each the gap to the one after it.
     */
    private void fillSectionTimes(ArrayList pl) {
        Section prev = null;

        for (Object obj : pl) {
            PathLine pl2 = (PathLine) obj;
            ArrayList sections = pl2.isExpressFlag() ? pl2.getExpressSections() : pl2.getNormalSections();
            for (Object sectObj : sections) {
                Section sect2 = (Section) sectObj;
                if (prev != null && !sect2.getTimeline().isEmpty()) {
                    String time = prev.getArrivalName();
                    String time2 = sect2.getDepartName();

                    // When both times have their last colon at position 5, the seconds are zeroed:
                    // "08:14:50" and "08:20:10" become "08:14:00" and "08:20:00", an offset of 6.
                    if (time.lastIndexOf(':') == 5 && time2.lastIndexOf(':') == 5) {
                        time = time.substring(0, 5) + ":00";
                        time2 = time2.substring(0, 5) + ":00";
                    }

                    prev.setOffset(TimeUtils.minutesBetween(time, time2));
                } else if (prev != null) {
                    // A following section without a timeline gets an offset of 0, and both
                    // sections are flagged reversed.
                    prev.setOffset(0);
                    prev.setReversed(true);
                    sect2.setReversed(true);
                }

                prev = sect2;
            }
        }
    }

    /**
     * 현재 경로 탐색 기준이 되는 요일을 반환합니다.
     *
     * @return 현재 경로 탐색 기준이 되는 요일입니다.
     */
    @Override
    public DayType getDayType() {
        return dayType;
    }

    /**
     * 현재 경로 탐색 기준이 되는 요일의 인덱스 번호를 반환합니다.
     *
     * @return 현재 경로 탐색 기준이 되는 요일의 인덱스 번호입니다.
     */
    @Override
    public int getDayTypeIndex() {
        return dayType.ordinal();
    }

    /**
     * 경로 탐색 대상 역 중 시발역에 대한 역 인덱스 리스트를 반환합니다.
     *
     * @return 경로 탐색 대상 역 중 시발역에 대한 역 인덱스 리스트입니다.
     */
    @Override
    public ArrayList getStartIndices() {
        // Returns the live list, so changes made by the caller affect the next search.
        return startIndices;
    }

    /**
     * 경로 탐색 대상 역 중 시발역에 대한 역 인덱스 리스트를 변경합니다. 기존 리스트를 대치합니다.
     *
     * @param indices 경로 탐색 대상 역 중 시발역에 대한 역 인덱스 리스트입니다.
     */
    @Override
    public void setStartIndices(ArrayList indices) {
        // Stores the caller's list itself, so later addStartIndex calls modify that list.
        startIndices = indices;
    }

    /**
     * 경로탐색 시 역 인덱스로 표현되는 시발역을 리스트에 추가시킵니다.
     *
     * @param startIndex 리스트에 추가할 역 인덱스입니다.
     */
    @Override
    public void addStartIndex(int startIndex) {
        // Duplicate indices are ignored.
        if (!startIndices.contains(startIndex)) {
            startIndices.add(startIndex);
        }
    }

    /**
     * 경로탐색 시발역 리스트를 초기화합니다.
     */
    @Override
    public void clearStartIndices() {
        // Replaces the list instead of clearing it, so a list previously returned stays as it was.
        startIndices = new ArrayList();
    }

    /**
     * 경로 탐색 대상 역 중 종점역에 대한 역 인덱스 리스트를 반환합니다.
     *
     * @return 경로 탐색 대상 역 중 종점역에 대한 역 인덱스 리스트입니다.
     */
    @Override
    public ArrayList getEndIndices() {
        return endIndices;
    }

    /**
     * 경로 탐색 대상 역 중 종점역에 대한 역 인덱스 리스트를 변경합니다. 기존 리스트를 대치합니다.
     *
     * @param indices 경로 탐색 대상 역 중 종점역에 대한 역 인덱스 리스트입니다.
     */
    @Override
    public void setEndIndices(ArrayList indices) {
        endIndices = indices;
    }

    /**
     * Stores the caller's list; a non-empty list splits the next searches at the transit.
     */
    @Override
    public void setTransitIndices(ArrayList indices) {
        transitIndices = indices;
    }

    /**
     * 경로 탐색 종점역을 리스트에 추가시킵니다.
     *
     * @param endIndex 리스트에 추가할 역 인덱스입니다.
     */
    @Override
    public void addEndIndex(int endIndex) {
        // Duplicate indices are ignored, as in addStartIndex.
        if (!endIndices.contains(endIndex)) {
            endIndices.add(endIndex);
        }
    }

    /**
     * 경로 탐색 종점역 리스트를 초기화합니다.
     */
    @Override
    public void clearEndIndices() {
        endIndices = new ArrayList();
    }

    /**
     * 사용자가 선택한 경로 탐색 방법 모드 중 하나의 경로 탐색 결과를 반환합니다.
     *
     * @return 사용자가 선택한 경로 탐색 방법 모드 중 하나의 경로 탐색 결과입니다.
     */
    @Override
    public PathResult getSelectedResult() {
        // selectedMode must be set first.
        return results[selectedMode.ordinal()];
    }

    /**
     * 지정한 경로 탐색 방법에 대한 경로 탐색 결과를 반환합니다.
     *
     * @param mode 경로 탐색 방법 모드입니다.
     * @return 지정한 경로 탐색 방법에 대해 탐색된 경로 정보입니다.
     */
    @Override
    public PathResult getResult(PathMode mode) {
        // Null until a search has stored this mode.
        return results[mode.ordinal()];
    }

    /**
     * Logs the three slots by position.
     */
    public void printResults() {
        Log2.info(TAG, "printResult() Best    : " + results[0]);
        Log2.info(TAG, "printResult() Shortest: " + results[1]);
        Log2.info(TAG, "printResult() Minium  : " + results[2]);
    }

    /**
     * 지정한 모드의 경로 탐색 결과에 대하여 도착시간을 반환합니다.
     *
     * @param mode 경로 탐색 방법 모드입니다.
     * @return 경로 탐색 결과의 도착시간입니다.
     */
    @Override
    public String getArrivalTime(PathMode mode) {
        // A stored arrival with a colon is returned in full. Otherwise it falls back to
        // getDepartTime, whose value stops at minutes.
        PathResult result = results[mode.ordinal()];
        String timeString;
        if (result == null) {
            timeString = getDepartTime(mode);
        } else {
            timeString = result.getArrivalName();
            if (timeString == null || !timeString.contains(":")) {
                timeString = getDepartTime(mode);
            }
        }
        return timeString;
    }

    /**
     * 지정한 모드의 경로 탐색 결과에 대하여 분 단위까지의 도착시간을 반환합니다. 초 단위 이하는 절삭합니다.
     *
     * @param mode 경로 탐색 방법 모드입니다.
     * @return 경로 탐색 결과의 분 단위까지의 도착시간입니다.
     */
    @Override
    public String getArrivalTimeShort(PathMode mode) {
        // Cuts at the last colon, so "08:42:30" becomes "08:42".
        PathResult result = results[mode.ordinal()];
        String timeString;
        if (result == null) {
            timeString = getDepartTimeShort(mode);
        } else {
            String timeString2 = result.getArrivalName();
            if (timeString2 != null && timeString2.contains(":")) {
                timeString = timeString2.substring(0, timeString2.lastIndexOf(":"));
            } else {
                timeString = getDepartTimeShort(mode);
            }
        }
        return timeString;
    }

    /**
     * 지정한 모드의 경로 탐색 결과에 대하여 출발시간을 반환합니다.
     *
     * @param mode 경로 탐색 방법 모드입니다.
     * @return 경로 탐색 결과의 출발시간입니다.
     */
    @Override
    public String getDepartTime(PathMode mode) {
        // A stored departure is cut at its last colon, so "08:05:00" gives "08:05"; without one,
        // the full clock time is returned.
        PathResult result = results[mode.ordinal()];
        String timeString;
        if (result == null) {
            timeString = TimeUtils.currentTime();
        } else {
            String timeString2 = result.getDepartName();
            if (timeString2 == null || !timeString2.contains(":")) {
                timeString = TimeUtils.currentTime();
            } else {
                timeString = timeString2.substring(0, timeString2.lastIndexOf(":"));
            }
        }
        return timeString;
    }

    /**
     * 지정한 모드의 경로 탐색 결과에 대하여 분 단위까지의 출발시간을 반환합니다. 초 단위 이하는 절삭합니다.
     *
     * @param mode 경로 탐색 방법 모드입니다.
     * @return 경로 탐색 결과의 분 단위까지의 출발시간입니다.
     */
    @Override
    public String getDepartTimeShort(PathMode mode) {
        // Without a usable departure, the last search's time is cut at its last colon, or the
        // clock is used when that time has no colon.
        PathResult result = results[mode.ordinal()];
        if (result == null) {
            return currentTimeShort();
        }
        String timeString = result.getDepartName();
        return (timeString == null || !timeString.contains(":"))
                ? (currentTime.lastIndexOf(":") != -1) ? currentTime.substring(0, currentTime.lastIndexOf(":")) : currentTimeShort()
                : timeString.substring(0, timeString.lastIndexOf(":"));
    }

    /**
     * 현재 시간을 분 단위까지 반환합니다. 초 단위 이하는 절삭합니다.
     *
     * @return 초단위 이하를 절삭한 현재 시간입니다.
     */
    @Override
    public String currentTimeShort() {
        String timeString = TimeUtils.currentTime();
        return timeString.substring(0, timeString.lastIndexOf(":"));
    }

    /**
     * 데이터베이스 사용가능 여부에 대한 변경사항을 적용합니다.
     *
     * @param use 사용 여부 변경사항입니다.
     */
    @Override
    public void setDbReady(boolean use) {
        // Takes effect at the next path build or timeline; dbStatus is not refreshed here.
        this.dbReady = use;
    }

    /**
     * 경로 탐색 처리 후 알림을 받을 클래스를 변경합니다.
     *
     * @param handler 변경할 클래스입니다.
     */
    @Override
    public void setHandler(BaseHandler handler) {
        this.handler = handler;
    }

    /**
     * 데이터 베이스의 현재 처리 가능여부 상태를 반환합니다.
     *
     * @return 데이터 베이스의 현재 처리 가능여부 상태입니다.
     */
    @Override
    public DatabaseStatus getDbStatus() {
        // Returns the status read at the latest refresh, not a fresh query.
        return dbStatus;
    }

    /**
     * 사용자가 선택한 경로 탐색 방법 모드를 지정합니다.
     *
     * @param mode 사용자가 선택한 경로 탐색 방법 모드입니다.
     */
    @Override
    public void setSelectedMode(PathMode mode) {
        selectedMode = mode;
    }
}
