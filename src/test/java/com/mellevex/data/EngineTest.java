/*
 * Drives the app's shared engine through its locator, starting it per test with a timetable
 * database built into a temporary folder or with a path that does not exist. A clock shadow fixes
 * the time of day, so departure and arrival times can be asserted exactly. Station codes are
 * turned into network indices for the path searcher, and result paths are turned back into codes
 * for comparison. Later tests check the arrival repository's queries, its load errors and the
 * route map built directly from raw resources.
 */
package com.mellevex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mellevex.a.timetable.TimetableType;
import com.mellevex.model.LayoutEntry;
import com.mellevex.model.NamePair;
import com.mellevex.model.PathResult;
import com.mellevex.model.Section;
import com.mellevex.model.TrainRow;
import com.mellevex.model.TrainStop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Robolectric instruments the timetable package so the fixed clock shadow applies to its code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.mellevex.a.timetable", shadows = TimetableFixture.FixedClock.class)
public class EngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private RouteMap2 network() {
        return ServiceLocator.getRouteMap();
    }

    /**
     * Returns every index that shares the given station code, so the search may start or end on
     * any line through that station.
     */
    private ArrayList stationsNamed(String id) {
        return network().getSameLineIndices(network().getStationByCode(id));
    }

    /**
     * Path entries are boxed network indices, turned back into station codes for readable
     * assertions.
     */
    private List<String> ids(Section section) {
        List<String> ids = new ArrayList<>();
        for (Object index : section.getPath()) {
            ids.add(network().getStationCode((Integer) index));
        }
        return ids;
    }

    private PathResult search(String from, String to) {
        PathSearcher planner = ServiceLocator.getPathSearcher();
        planner.setStartIndices(stationsNamed(from));
        planner.setEndIndices(stationsNamed(to));
        // Runs the search with the given endpoints; each mode's result is then read from the
        // searcher with getResult.
        return planner.searchNow(false);
    }

    private void startWithDatabase() throws Exception {
        File db = TimetableFixture.buildDatabase(folder.newFile("station.sqlite"));
        TimetableFixture.startEngine(db, null);
    }

    @Test
    public void pathSearchWithoutDatabaseGivesShortestAndFewestTransferRoutes() throws Exception {
        TimetableFixture.setClock(8, 0);
        // No database exists at this path, so only network costs are available.
        TimetableFixture.startEngine(new File(folder.getRoot(), "en/station.sqlite"), DatabaseStatus.NOT_EXIST);

        search("NS24", "EW8");
        PathResult shortest = ServiceLocator.getPathSearcher().getResult(PathMode.SHORTEST_PATH);
        assertEquals(2, shortest.getSectionCount());
        ArrayList<Section> sections = shortest.getSections();
        assertEquals(java.util.Arrays.asList("NS24", "NS25"), ids(sections.get(0)));
        assertEquals(java.util.Arrays.asList("EW13", "EW12", "EW11", "EW10", "EW9", "EW8"), ids(sections.get(1)));
        // The shortest route takes 15 and changes once; the single-section route below takes 18,
        // so the two modes choose different routes.
        assertEquals(15, shortest.getDuration());

        PathResult fewest = ServiceLocator.getPathSearcher().getResult(PathMode.MINIMUM_TRANSFER);
        assertEquals(1, fewest.getSectionCount());
        assertEquals("CC1", ids((Section) fewest.getSections().get(0)).get(0));
        assertEquals("CC9", network().getStationCode(((Section) fewest.getSections().get(0)).getLastStation()));
        assertEquals(18, fewest.getDuration());
        // Without a timetable there is no result for the best-path mode.
        assertNull(ServiceLocator.getPathSearcher().getResult(PathMode.BEST_PATH));
    }

    @Test
    public void pathSearchWithTimetableTakesTrainTimes() throws Exception {
        TimetableFixture.setClock(7, 55);
        startWithDatabase();

        search("NS24", "EW8");
        // The result returned here is compared with the shortest-path mode result below; with
        // train times they depart and arrive at different times.
        PathResult result = ServiceLocator.getPathSearcher().searchFrom("08:00:00", false);
        // The Circle Line train leaves Dhoby Ghaut at 08:00 and reaches Paya Lebar at 08:18; the
        // route changing at City Hall arrives at 08:22.
        assertEquals("08:00:00", result.getDepartName());
        assertEquals("08:18:00", result.getArrivalName());
        PathResult shortest = ServiceLocator.getPathSearcher().getResult(PathMode.SHORTEST_PATH);
        assertEquals("08:02:00", shortest.getDepartName());
        assertEquals("08:22:00", shortest.getArrivalName());
    }

    @Test
    public void arrivalsAtAStationComeFromTheTimetableBothWays() throws Exception {
        TimetableFixture.setClock(8, 0);
        startWithDatabase();

        // Results are keyed by direction names, and the format string is filled with each train's
        // end station name.
        HashMap arrivals = ServiceLocator.getArrivalRepository()
                .getArrivalTimesByDirection(network().getStationByCode("NS25"), "For %s", " Express");
        ArrayList<TrainStop> up = (ArrayList<TrainStop>) arrivals.get("Upper");
        ArrayList<TrainStop> down = (ArrayList<TrainStop>) arrivals.get("Lower");
        assertEquals(2, up.size());
        assertEquals(240, up.get(0).getPlatform());
        assertEquals(840, up.get(1).getPlatform());
        assertEquals("For Marina South Pier", up.get(0).getEndStation());
        assertEquals(360, down.get(0).getPlatform());
        assertEquals("For Somerset", down.get(0).getEndStation());

        // At a terminus no train leaves further up the line.
        arrivals = ServiceLocator.getArrivalRepository()
                .getArrivalTimesByDirection(network().getStationByCode("NS28"), "For %s", " Express");
        // The terminus still has trains in the other direction.
        assertTrue(((ArrayList) arrivals.get("Upper")).isEmpty());
        assertEquals(2, ((ArrayList) arrivals.get("Lower")).size());

        // After the last train of the day no train is left in either direction.
        TimetableFixture.setClock(1, 30);
        // Only the clock changes between these calls; the engine is not restarted.
        arrivals = ServiceLocator.getArrivalRepository()
                .getArrivalTimesByDirection(network().getStationByCode("NS25"), "For %s", " Express");
        assertTrue(((ArrayList) arrivals.get("Upper")).isEmpty());
        assertTrue(((ArrayList) arrivals.get("Lower")).isEmpty());
    }

    @Test
    public void stationPagesComeFromTheDatabase() throws Exception {
        startWithDatabase();
        ArrivalRepository db = ServiceLocator.getArrivalRepository();

        // The last train time is written past 24, so a train after midnight stays on the same
        // service day.
        assertEquals("For Marina South Pier\nFirst 05:34\nLast 24:04",
                db.getDirectionInfo2("NS_COMMON_UP", "NS25", 0, "For %s", "First ", "Last "));
        assertEquals("24:04(For Marina South Pier)\n\n\n", db.getTerminalList("NS_COMMON_UP", "NS25", 0, "For %s"));

        // Each pair holds an exit code first and its destination second.
        ArrayList<NamePair> exits = db.getStationInfo2(network().getStationByCode("NS25"));
        assertEquals(3, exits.size());
        assertEquals("A", exits.get(0).getFirst());
        assertEquals("Raffles City", exits.get(0).getSecond());

        // A branch station's layout is filed under its parent line.
        ArrayList<LayoutEntry> layout = db.getLayout(network().getStationByCode("CG1"));
        assertEquals(1, layout.size());
        assertEquals("L2", layout.get(0).getArea());
        assertEquals("Platform A", layout.get(0).getName());

        // Times are formatted in a 12-hour style with a dot and an am suffix.
        ArrayList<TrainRow> firstLast = db.getWeeklyTimeInfoById("NS25");
        assertEquals(2, firstLast.size());
        assertEquals("NS28", firstLast.get(0).getStationId());
        assertEquals("5.34am", firstLast.get(0).getTimes()[0]);
        assertEquals("6.04am", firstLast.get(0).getTimes()[2]);

        // Indexed by direction first and by table hour second; each cell lists minutes with the
        // end station.
        String[][] timetable = db.getTimetable2(network().getStationByCode("NS25"), TimetableType.COMMON_TIMETABLE, "Express");
        // Row 3 holds the trains of table hour 06, which is 08:00 to 08:59 on the clock.
        assertTrue(timetable[0][3].startsWith("04(Marina South Pier) 14(Marina South Pier)"));
        assertTrue(timetable[1][3].startsWith("06(Somerset)"));
    }

    @Test
    public void unknownStationIdsFindNothing() throws Exception {
        startWithDatabase();
        assertNull(network().getStationByCode("ZZ9"));
        assertNull(network().getFirstStationCode("Nowhere"));
        // An unknown code gives a zero x coordinate rather than null.
        assertEquals(0f, network().getCoordinates("ZZ9").getX(), 0f);
    }

    @Test
    public void missingDatabaseLeavesTimetableCallsEmpty() throws Exception {
        TimetableFixture.startEngine(new File(folder.getRoot(), "en/station.sqlite"), DatabaseStatus.NOT_EXIST);
        ArrivalRepository db = ServiceLocator.getArrivalRepository();
        assertFalse(db.isAvailable());
        // With no database these queries return null rather than empty lists.
        assertNull(db.getArrivalTimesByDirection(network().getStationByCode("NS25"), "For %s", ""));
        assertNull(db.getStationInfo2(network().getStationByCode("NS25")));
    }

    @Test
    public void databaseWithoutVersionIsALoadError() throws Exception {
        File file = folder.newFile("station.sqlite");
        // Opening the empty file writes a valid SQLite database with no tables at all.
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null).close();
        TimetableFixture.startEngine(file, null);
        assertEquals(DatabaseStatus.LOAD_ERROR, ServiceLocator.getArrivalRepository().getStatus());
        assertFalse(ServiceLocator.getArrivalRepository().isAvailable());

        // A version table without its row is a load error too.
        File empty = folder.newFile("empty.sqlite");
        // Only the version table is created, without any row in it.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(empty, null);
        db.execSQL("CREATE TABLE DATABASE_VERSION (DATABASE_VERSION TEXT NOT NULL)");
        db.close();
        TimetableFixture.startEngine(empty, null);
        assertEquals(DatabaseStatus.LOAD_ERROR, ServiceLocator.getArrivalRepository().getStatus());
    }

    @Test
    public void networkFilesGiveTheLastCostColumnAndADistanceToAStationWithoutTwin() throws Exception {
        android.content.res.Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
        // Changi Airport (CG1) made a branch sub stop with no twin; Paya Lebar's row given a cost
        // in its last column.
        String stations = new String(res.openRawResource(com.mellevex.smrt.R.raw.stationdata).readAllBytes(), "UTF-8")
                .replace("EW_SUB,CG1,F,T,T,0,", "EW_SUB,CG1,F,T,T,4,");
        String costs = new String(res.openRawResource(com.mellevex.smrt.R.raw.timedata).readAllBytes(), "UTF-8")
                .replace(",3,0,\n32,", ",3,0,4\n32,");
        // The map is built directly from raw resources here, bypassing the locator, so no engine
        // has to be started.
        RouteMapImpl map = new RouteMapImpl(new RouteConfig(res.openRawResource(com.mellevex.smrt.R.raw.linedata),
                res.openRawResource(com.mellevex.smrt.R.raw.linelocaldata), new java.io.ByteArrayInputStream(stations.getBytes("UTF-8")),
                res.openRawResource(com.mellevex.smrt.R.raw.stationlocaldata), new java.io.ByteArrayInputStream(costs.getBytes("UTF-8")),
                null, "time.sqlite", "station.sqlite", "EW1", 0, 0));
        // The cost placed in the edited row's last column appears at this matrix cell.
        assertEquals(4, map.getCostMatrix()[31][32]);
        // The distance for the two-station path between these indices, where the edited station
        // has no twin.
        assertEquals(30f, map.computeRouteDistance(new ArrayList(java.util.Arrays.asList(8, 21))), 0f);
    }
}
