package com.mellevex.data;

import com.mellevex.a.timetable.Log2;
import com.mellevex.a.timetable.StringUtils;
import com.mellevex.model.BoardingInfo;
import com.mellevex.model.BoardingMode;
import com.mellevex.model.NodeType;
import com.mellevex.model.Point2;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StationTag;
import com.mellevex.model.StationType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Station map loaded from CSV streams: lines, stations in file order and a square cost matrix.
 */
class RouteMapImpl implements RouteMap2 {
    private static final String TAG = RouteMap2.class.getSimpleName();
    /* Loaded data */
    private int[][] costMatrix;
    private ArrayList lines = new ArrayList();
    private StationTag network;
    private ArrayList stations = new ArrayList();
    private int stationCount;
    private String[] lineNames;
    private String[] lineDisplayNames;

    private String title;
    private int distanceMultiplier = 1;
    private float offsetX;
    private float offsetY;
    private float costScale = 1.0f;


    RouteMapImpl(RouteConfig info) throws IOException {
        // The cast truncates the multiplier towards zero, so a value below 1 gives 0 and collapses
        // every row and col to 0.
        this.distanceMultiplier = (int) info.getDistanceMultiplier();

        network = info.getNetwork();
        title = info.getTitle();
        offsetX = info.getOffsetX();
        offsetY = info.getOffsetY();

        InputStream linesReader = info.getLinesReader();
        InputStream lineNamesReader = info.getLineNamesReader();
        InputStream stationsReader = info.getStationsReader();
        InputStream stationNamesReader = info.getStationNamesReader();
        InputStream costReader = info.getCostReader();

        // The order is required. The cost matrix is sized from the stations list, and
        // buildLineNames reads the loaded stations.
        loadLines(linesReader, lineNamesReader);
        loadStations(stationsReader, stationNamesReader);
        loadCostMatrix(costReader);
        buildLineNames();
    }


    private void loadLines(InputStream linesReader, InputStream lineNamesReader) throws IOException
    {
        BufferedReader linesFile = new BufferedReader(new InputStreamReader(linesReader, "UTF-8"));
        BufferedReader lineNamesFile = new BufferedReader(new InputStreamReader(lineNamesReader, "UTF-8"));
        String linesLine, nameLine;
        StationRecord newLine;

        /* Strip the preliminary metadata line */
        linesFile.readLine();
        lineNamesFile.readLine();

        // Both files are read in step, line by line, after their header lines. Only the end of the
        // lines file stops the loop. The names file must therefore have at least as many lines, or
        // nameLine.split throws NullPointerException.
        for(linesLine = ""; linesLine != null;) {
            linesLine = linesFile.readLine();
            nameLine = lineNamesFile.readLine();
            if(linesLine == null) break;

            // String.split drops trailing empty fields. A row whose last columns are empty yields
            // fewer tokens, and the index reads throw ArrayIndexOutOfBoundsException.
            String[] tokens = linesLine.split(",");
            // Line names
            String[] nameTokens = nameLine.split(",");

            // Columns 0 to 11 of the lines file fill the record. Paths and station codes are
            // ':'-separated lists. "T" is the only true value for the flags.
            newLine = new StationRecord();
            newLine.setName(tokens[0]);
            newLine.setType(NodeType.fromIndex(tokens[1]));
            newLine.setDestination(tokens[2]);
            newLine.setNormalPath(new ArrayList(Arrays.asList(tokens[3].split(":"))));
            newLine.setExpressPath(new ArrayList(Arrays.asList(tokens[4].split(":"))));
            newLine.setReverse(tokens[5].equals("T"));
            newLine.setLoop(tokens[6].equals("T"));
            newLine.setHidden(tokens[7].equals("T"));
            newLine.setStationCodes(tokens[8].split(":"));
            newLine.setColor(tokens[9]);
            // Integer.decode also accepts "0x" or "#" hexadecimal and leading-zero octal forms, so
            // "010" is read as 8.
            newLine.setSequence(Integer.decode(tokens[10]).intValue());
            newLine.setNote(tokens[11]);

            newLine.setNameEn(nameTokens[1]);
            newLine.setStartCode(nameTokens[2]);
            newLine.setEndCode(nameTokens[3]);

            lines.add(newLine);
        }

        lineNamesFile.close();
        linesFile.close();
    }

    /**
     * Loads all the stations in the station map. A station whose fields fail to parse is still added,
     * with the fields read up to the failure.
     * @param stationsReader Stream of the station CSV
     * @param stationNamesReader Stream of the CSV with the station names and zones
     * @return Number of stations loaded
     * @throws IOException When reading either stream fails
     */
    private int loadStations(InputStream stationsReader, InputStream stationNamesReader) throws IOException
    {
        BufferedReader stationsFile = new BufferedReader(new InputStreamReader(stationsReader, "UTF-8"));
        BufferedReader stationNamesFile = new BufferedReader(new InputStreamReader(stationNamesReader, "UTF-8"));
        String nameLine;

        int index = 0;
        /* Strip the preliminary metadata line */
        stationsFile.readLine();
        stationNamesFile.readLine();

        // The first stream gives the station fields and the second gives name and zone, paired by
        // line. As in loadLines, only the end of the first stream stops the loop.
        for(String stationLine = ""; stationLine != null;) {
            stationLine = stationsFile.readLine();
            nameLine = stationNamesFile.readLine();
            if (stationLine == null) break;

            String[] tokens = stationLine.split(",");
            String[] nameTokens = nameLine.split(",");
            Station newStation = null;
            // Setters run in column order. If one throws, for example on a number that does not
            // parse or on trailing empty columns dropped by split, the station keeps the fields
            // set before it. It is still added, so station indices stay equal to line positions.
            try{
                newStation = new Station(index);
                newStation.setLineCode(tokens[0]);
                newStation.setId(tokens[1]);

                newStation.setTransfer("T".equals(tokens[2]));
                newStation.setHidden("T".equals(tokens[3]));
                newStation.setClosed("T".equals(tokens[4]));
                newStation.setType(StationType.fromIndex(tokens[5]));
                // The file weight is multiplied by 10: 1.5 becomes 15.0. This is the value
                // edgeDistance returns.
                newStation.setWeight(Float.parseFloat(tokens[6])*10);
                newStation.setOrder(Integer.parseInt(tokens[7]));
                newStation.setConnections(new ArrayList(Arrays.asList(tokens[8].split(":"))));
                newStation.setNameAlt(tokens[9]);
                newStation.setBeforeOffsets(tokens[10]);
                newStation.setAfterOffsets(tokens[11]);
                // Grid positions are scaled by distanceMultiplier. That multiplier was truncated
                // to int in the constructor, so 2.7 scales by 2.
                newStation.setRow(Integer.parseInt(tokens[12]) * distanceMultiplier);
                newStation.setCol(Integer.parseInt(tokens[13]) * distanceMultiplier);
                newStation.setLat(Double.parseDouble(tokens[14]));
                newStation.setLng(Double.parseDouble(tokens[15]));
                newStation.setShortName(tokens[16]);
                newStation.setCode(tokens[17]);
                newStation.setSign(tokens[18]);

                newStation.setPointer("T".equals(tokens[19]));
                newStation.setAccessible("T".equals(tokens[20]));
                // column 21 holds both the exit-only flag and the note
                newStation.setExitOnly(! "F".equals(tokens[21]));
                newStation.setNote(tokens[21]);
                newStation.setLabel(tokens[22]);

                newStation.setName(nameTokens[1]);
                newStation.setZone(nameTokens[2]);

            } catch (Exception e){
                e.printStackTrace();
            }
            // stations.add(index, ...) appends here, because index always equals the list size.
            stations.add(index, newStation);
            index ++;
        }
        stationCount = index;
        stationNamesFile.close();
        stationsFile.close();
        return index;
    }

    /**
     * Loads the connection matrix held internally
     * @param connectionsFile Stream with all the connections stored in this matrix
     * @return The costMatrix describing the connections between all the stations
     * @throws IOException If reading the stream fails
     */
    private int[][] loadCostMatrix(InputStream connectionsFile) throws IOException
    {
        final int stationLength = stations.size();
        BufferedReader file = new BufferedReader(new InputStreamReader(connectionsFile, "UTF-8"));
        // The matrix is sized from the stations already loaded, so loadStations must run before
        // this method. If no station was loaded, the write at line 254 throws
        // ArrayIndexOutOfBoundsException.
        costMatrix = new int[stationLength][stationLength];

        /* Strip the three metadata lines */
        file.readLine();
        file.readLine();
        file.readLine();

        String buffer;
        // One matrix row per file line, stopping after stationLength rows. If the file runs out
        // first, the remaining rows stay 0 from the array allocation. Each field must be a single
        // integer made of decimal digits, with an optional leading '-'.
        for(int i = 0, j = 0, wgt = 0; i < stationLength && j < stationLength; i++)
        {
            buffer = file.readLine();

            int pos = -1;
            if(buffer == null) break;
            // the values start at the third comma
            for(int k = 0; k < 3; k++)
            {
                pos = buffer.indexOf(44, pos + 1);
            }


            // Each pass looks at the character at k and the one after it, so the row is read one
            // character ahead. The loop stops at length - 1, so the last field is never stored
            // here; the line after the loop fills that column instead.
            for(int k = pos; k < buffer.length() - 1; k++)
            {
                // A comma ahead ends the current field. Two commas in a row mean an empty field,
                // which is stored as 1000000. Otherwise the digits gathered in wgt are stored. j
                // moves forward in both cases.
                if(buffer.charAt(k + 1) == 44)
                {
                    if(buffer.charAt(k) == ',')
                    {
                        costMatrix[i][j++] = 1000000;
                    } else
                    {
                        costMatrix[i][j] = wgt;
                        wgt = 0;
                        j++;
                    }
                    continue;
                }
                // A comma here starts a new field, and its first digit (or '-' and the first
                // digit) starts wgt afresh. The k++ after a '-' skips the sign, so the digit after
                // it is not added a second time.
                if(buffer.charAt(k) == ',')
                {
                    char next = buffer.charAt(k + 1);
                    if(next == '-')
                    {
                        wgt = -Integer.parseInt(String.valueOf(buffer.charAt(k + 2)));
                        k++;
                    } else
                    {
                        wgt = Integer.parseInt(String.valueOf(next));
                    }
                    continue;
                }
                // Adds another digit to wgt. For negative values the digit is subtracted, so "-12"
                // builds -1 and then -1*10 - 2 = -12.
                if(wgt < 0)
                {
                    wgt = wgt * 10 - Integer.parseInt(String.valueOf(buffer.charAt(k + 1)));
                } else
                {
                    wgt = Integer.parseInt(String.valueOf(buffer.charAt(k + 1))) + wgt * 10;
                }
            }
            // Closes the row. The digits of the last column were gathered in wgt by the loop; an
            // empty last column gets 1000000. For the row "a,b,c,12,,3" (first data field read)
            // this gives [12, 1000000, 3].
            costMatrix[i][j] = buffer.endsWith(",") ? 1000000 : wgt;
            j = 0;
        }

        // Only the last diagonal entry is forced to 0. Other diagonal entries keep whatever the
        // file gave them.
        costMatrix[stationLength - 1][stationLength - 1] = 0;
        file.close();
        return costMatrix;
    }


    private void buildLineNames()
    {
        Set names = new HashSet();

        // Only hidden stations contribute names. The set removes duplicates before sorting with
        // StationComparator, which is given this map.
        for(int i = 0; i < this.stationCount; i++) {
            Station testStation = getStation(i);
            if(testStation.isHidden())
                names.add(testStation.getName());
        }

        lineNames = new String[names.size()];
        this.lineDisplayNames = new String[names.size()];
        lineNames = (String[]) names.toArray(lineNames);
        Arrays.sort(this.lineNames, new StationComparator(this));

        for(int k = 0; k < lineNames.length; k++) {
            lineDisplayNames[k] = StringUtils.toDisplayName(lineNames[k]);
        }
    }


    /**
     * Returns the number of stations in this StationMap
     * @return Number of stations stored in this StationMap
     */
    @Override
    public int getStationCount()
    {
        return stationCount;
    }


    /**
     * Returns the StationTag tied to this StationMap
     * @return StationTag associated with this StationMap
     */
    @Override
    public StationTag getNetwork()
    {
        return network;
    }

    /**
     * Returns the StationRecord object that matches the given name.
     * @param code Name of the line to look for
     * @return StationRecord that contains all the path information on the line, or null
     */
    @Override
    public StationRecord getLineByCode(String code)
    {
        for(int i = 0; i < lines.size(); i++) {
            StationRecord testLine = (StationRecord) lines.get(i);

            if(testLine.getName().equals(code))
                return testLine;
        }

        return null;
    }


    /**
     * Returns the line record of a station
     * @param station Station to look up
     * @return Line record matching the station's line code, or null
     */
    @Override
    public StationRecord getLineOf(Station station) {
        return getLineByCode(station.getLineCode());
    }

    @Override
    public StationRecord getLineOf(int stationIndex) {
        Station station = getStation(stationIndex);
        return getLineOf(station);
    }

    @Override
    public StationRecord findLineContaining(String partialCode) {
        for(int i = 0; i < lines.size(); i++) {
            StationRecord testLine = (StationRecord) lines.get(i);

            // This matches when the given text contains a line name, not the other way round. The
            // first line in file order wins, so a short name can shadow a longer one.
            if(partialCode.contains(testLine.getName()))
                return testLine;
        }
        return null;
    }


    /**
     * Returns the line of a station, or the first line of its express path when it has one
     * @param stationCode Station code of the station
     * @return StationRecord that represents the station
     */
    public StationRecord getRepresentativeLine(String stationCode)
    {
        // getStationByCode may fall back to another station or return null. getLineOf then
        // dereferences it, so an unknown code throws instead of returning null.
        Station station = getStationByCode(stationCode);
        StationRecord representativeLine = getLineOf(station);
        // When an express path is present, its first entry names the line used in place of the
        // station's own. That lookup returns null if no line has that name.
        if (representativeLine.getExpressPath() != null && representativeLine.getExpressPath().size() != 0) {
            String name = (String) (representativeLine.getExpressPath()).get(0);
            representativeLine = getLineByCode(name);
        }
        return representativeLine;
    }

    /**
     * Returns the English name of a line
     * @param name Line name
     * @return English name
     */
    @Override
    public String getLineDisplayName(String name)
    {
        return getLineByCode(name).getNameEn();
    }


    /**
     * Returns the line code of the first station with the given station ID
     * @param id Station ID to look for
     * @return Line code, or null
     */
    @Override
    public String getStationIdByCode(String id)
    {
        // Matches on station id but returns the line code of the first match. Sub stops are not
        // skipped here.
        for(int i = 0; i < stations.size(); i++)
            if (((Station) stations.get(i)).getId().equals(id))
                return ((Station)stations.get(i)).getLineCode();

        return null;
    }

    /**
     * Returns the line code of a given station
     * @param id Index of the station to look for
     * @return Line code
     */
    @Override
    public String getStationId(int id)
    {
        return ((Station) stations.get(id)).getLineCode();
    }


    @Override
    public ArrayList getConnectedStationIds(Station station)
    {
        ArrayList connectedNames = new ArrayList();

        if(!StationType.isSubStop(station.getType())) {
            ArrayList connectedStations = getSameLineIndices(station);

            for(int i = 0; i < connectedStations.size(); i++) {
                Station testStation = getStation(((Integer) connectedStations.get(i)).intValue());
                String testName = testStation.getLineCode();

                if(!StationType.isSubStop(testStation.getType()) && testStation.isHidden()) {
                    if(!connectedNames.contains(testName))
                        connectedNames.add(testName);
                }
            }
        }

        return connectedNames;
    }


    public StationRecord getParentLine(Station station) {
        StationRecord value = getLineOf(station);
        if (NodeType.isSubType(value.getType())) {
            for(int i = 0; i < lines.size(); i++) {
                StationRecord parentLine = (StationRecord) lines.get(i);

                // The parent is the non-sub line whose normal path lists the sub line's name.
                if (parentLine.getNormalPath().contains(value.getName())
                        && !NodeType.isSubType(parentLine.getType()))

                    return parentLine;
            }
        }

        return value;
    }

    @Override
    public String getParentLineName(Station station) {
        return getParentLine(station).getName();
    }


    @Override
    public void flagLinesContaining(String partialCode)    {
        for(int i = 0; i < lines.size(); i++) {
            StationRecord value = (StationRecord) lines.get(i);
            // Substring match on the line name. Every line containing partialCode is flagged, and
            // none is ever cleared here.
            if(value.getName().indexOf(partialCode) != -1) {
                value.setStopsAll(true);
            }
        }
    }



    /**
     * Returns the specified station
     * @param index Index of the station to return (by the station index)
     * @return Station instance requested
     */
    @Override
    public Station getStation(int index)
    {
        return (Station) stations.get(index);
    }

    @Override
    public Station getStationByCode(String stationCode)
    {
        for(int i = 0; i < stations.size(); i++) {
            Station station = (Station)stations.get(i);
            // Sub stops are skipped. If no non-sub station has the code, the first station with
            // the code at all is resolved through getAlternateStation.
            if(station.getId().equals(stationCode) && !StationType.isSubStop(station.getType()))
                return (Station)stations.get(i);
        }

        return findStationFallback(stationCode);
    }


    /**
     * Finds the non-sub station named like the given station whose line code or line destination
     * matches the given code
     * @param stationId Index of the station whose name is used
     * @param code Line code or destination to match
     * @return Matching station, or null
     */
    @Override
    public Station findStationOnLine(int stationId, String code) {
        String baseName = getLineNameOf(stationId);
        for(int i = 0; i < stations.size(); i++) {
            Station station = (Station)stations.get(i);
            if(station.getName().equals(baseName) && !StationType.isSubStop(station.getType())) {
                if (station.getLineCode().equals(code) || getLineOf(station).getDestination().equals(code))
                    return station;
            }
        }

        return null;
    }

    @Override
    @Deprecated
    public Station findStationOnLineByName(String baseName, String code) {
        for(int i = 0; i < stations.size(); i++) {
            Station station = (Station)stations.get(i);
            if(station.getName().equals(baseName) && !StationType.isSubStop(station.getType())) {
                if (station.getLineCode().equals(code) || getLineOf(station).getDestination().equals(code))
                    return station;
            }
        }

        return null;
    }


    @Override
    public int indexOfStationCode(String stationCode)
    {
        for(int i = 0; i < stations.size(); i++) {
            Station station = (Station)stations.get(i);
            if(station.getId().equals(stationCode) && !StationType.isSubStop(station.getType()))
                return i;
        }

        return -1;
    }


    public Station findStationFallback(String stationCode)
    {
        for(int i = 0; i < stations.size(); i++) {
            Station testStation = (Station)stations.get(i);
            if(testStation.getId().equals(stationCode))
                return getAlternateStation(testStation);
        }

        return null;
    }


    /**
     * Returns another non-sub station with the same name when the given station is not a mainline
     * station; otherwise the station itself
     *
     * @param stationId Index of the station
     * @return Parallel station, or the station itself
     */
    @Override
    public Station getAlternateStation(int stationId) {
        Station ds = (Station)stations.get(stationId);

        // Only non-mainline stations are redirected, to the first other non-sub station with the
        // same name. Mainline stations, and stations with no such twin, return themselves.
        if(!StationType.isMainline(ds.getType())) {
            for(int i = 0; i < stations.size(); i++) {
                Station testStation = (Station)stations.get(i);
                StationType type = testStation.getType();
                if(testStation.getName().equals(ds.getName()) && stationId != testStation.getIndex()
                        && !StationType.isSubStop(type))
                    return testStation;
            }
        }

        return ds;
    }

    @Override
    public Station getAlternateStation(Station station) {
        return getAlternateStation(station.getIndex());
    }


    @Override
    public String getStationCode(int index) {
        return ((Station) stations.get(index)).getId();
    }

    @Override
    public String getLineNameOf(int stationId)
    {
        return ((Station) stations.get(stationId)).getName();
    }

    @Override
    public Station getOppositeStation(Station station)
    {
        return getEndStation(station.getIndex());
    }

    @Override
    public int getAlternateId(int stationId) {
        return getAlternateStation(stationId).getIndex();
    }

    @Override
    public String getAlternateCode(int stationId) {
        return getAlternateStation(stationId).getId();
    }

    @Override
    public String getFirstStationCode(String stationName)
    {
        for(int i = 0; i < stations.size(); i++) {
            Station testStation = (Station)stations.get(i);
            if (testStation.getName().equals(stationName)
                    && !StationType.isSubStop(testStation.getType()))
                return ((Station) stations.get(i)).getId();
        }

        return null;
    }


    @Override
    public Station getPreviousStation(Station station) {
        int[] prevStns = station.getBeforeIndices();

        // The first entry of the before list being the station's own index marks "no previous
        // station", and null is returned. Otherwise the first mainline neighbour is preferred,
        // falling back to the first listed one.
        if(prevStns[0] != station.getIndex()) {
            for(int i = 0; i < prevStns.length; i++) {
                Station testStation = getStation(prevStns[i]);
                if(StationType.isMainline(testStation.getType()))
                    return testStation;
            }

            return getStation(prevStns[0]);
        }

        return null;
    }


    @Override
    public String getLineNameByCode(String stationCode)
    {
        for(int i = 0; i < stations.size(); i++) {
            if (((Station) stations.get(i)).getId().equals(stationCode))
                return ((Station)stations.get(i)).getName();
        }


        return null;
    }


    /**
     * Returns the sub station that shares the name of the given station
     * @param stationId Index of the station to look for
     * @return Sub station with the same name, or the station itself
     */
    @Override
    public Station getEndStation(int stationId)
    {
        Station station = (Station) stations.get(stationId);
        String name = station.getName();

        // Returns the first sub stop with the same name, which may be the station itself. Without
        // one, the given station is returned.
        for(int i = 0; i < stations.size(); i++) {
            Station testStation = (Station)stations.get(i);
            if (testStation.getName().equals(name) && StationType.isSubStop(testStation.getType()))
                return testStation;
        }

        return station;
    }


    @Override
    public Station getNextStation(Station station) {
        int[] nextStns = station.getAfterIndices();

        // The same own-index marker as in getPreviousStation means there is no next station.
        if(nextStns[0] != station.getIndex()) {
            for(int i = 0; i < nextStns.length; i++) {
                Station testStation = getStation(nextStns[i]);
                if(StationType.isMainline(testStation.getType()))
                    return testStation;
            }

            return getStation(nextStns[0]);
        }

        return null;
    }


    @Override
    public int getEndStationId(int stationId)
    {
        return getEndStation(stationId).getIndex();
    }

    @Override
    public Point2 getCoordinates(String stationCode)
    {
        Point2 coordinate = new Point2();
        // A null code, or one that is not found, returns a fresh Point2 without a position set.
        // Only the first station with the code is used.
        if(stationCode == null)
            return coordinate;

        for(int i = 0; i < stations.size(); i++) {
            Station station = (Station) stations.get(i);
            if (station.getId().equals(stationCode)) {
                coordinate.setPosition(station.getRow(), station.getCol());
                return coordinate;
            }
        }

        return coordinate;
    }

    @Override
    public String getTerminalName(Station station) {
        return getLineOf(station).getStartCode();
    }


    @Override
    public ArrayList getSameLineIndices(int stationIndex) {
        return getSameLineIndices(getStation(stationIndex));
    }


    @Override
    public ArrayList getStationsOnLine(String name) {
        ArrayList list = new ArrayList();

        for(int i = 0; i < stations.size(); i++) {
            Station temp = (Station)stations.get(i);
            // Only hidden, non-sub stations whose name equals the given text are returned, in file
            // order.
            if(temp.getName().equals(name) && !StationType.isSubStop(temp.getType())
                    && temp.isHidden())    {
                list.add(temp);
            }
        }

        return list;
    }


    @Override
    public String getTerminalCode(Station station) {
        return getLineOf(station).getEndCode();
    }

    @Override
    public boolean isStationActive(String stationCode) {
        boolean active = false;

        for(int i = 0; i < stations.size(); i++) {
            if (((Station) stations.get(i)).getId().equals(stationCode)) {
                active = ((Station) stations.get(i)).isClosed();
                break;
            }
        }

        return active;
    }

    @Override
    public boolean isStationActive(int stationId) {
        return ((Station) stations.get(stationId)).isClosed();
    }


    @Override
    public String getLineDescription(Station station) {
        StationRecord line = getRepresentativeLine(station.getId());
        return line == null ? "" : line.getStartCode();
    }

    @Override
    public String getTerminalName(String stationCode)
    {
        return getTerminalName(getStationByCode(stationCode));
    }


    @Override
    public boolean isLineTerminal(int stationId) {
        return getLineOf(stationId).isHidden();
    }

    @Override
    public String getLineDetail(Station station) {
        StationRecord line = getRepresentativeLine(station.getId());
        return line == null ? "" : line.getEndCode();
    }

    @Override
    public String getTerminalCode(String stationCode)
    {
        return getTerminalCode(getStationByCode(stationCode));
    }



    @Override
    public String getLineDescription(String code) {
        return getLineDescription(getStationByCode(code));
    }


    @Override
    public String getLineDetail(String code) {
        return getLineDetail(getStationByCode(code));
    }


    @Override
    public String getDirectionLabel(String stationCode, boolean simpleForm, boolean transferForm) {
        return getDirectionLabel(getStationByCode(stationCode), simpleForm, transferForm);
    }

    @Override
    public String getDirectionLabel(Station station, boolean simpleForm, boolean transferForm) {
        int[] prevStns = station.getBeforeIndices();

        // The same own-index marker means there is no label. Only transferForm changes the result.
        // With two or more neighbours it joins the names of the first two with "/". simpleForm is
        // not read.
        if(prevStns[0] == station.getIndex())
            return null;
        if(transferForm && prevStns.length > 1)
            return getLineNameOf(prevStns[0]) + "/" + getLineNameOf(prevStns[1]);

        return getLineNameOf(prevStns[0]);
    }


    @Override
    public String getOppositeLabel(String stationCode, boolean simpleForm, boolean transferForm) {
        return getOppositeLabel(getStationByCode(stationCode), simpleForm, transferForm);
    }


    @Override
    public String getOppositeLabel(Station station, boolean simpleForm, boolean transferForm) {
        int[] nextStns = station.getAfterIndices();

        // Mirrors getDirectionLabel, using the after list.
        if(nextStns[0] == station.getIndex())
            return null;
        if(transferForm && nextStns.length > 1)
            return getLineNameOf(nextStns[0]) + "/" + getLineNameOf(nextStns[1]);

        return getLineNameOf(nextStns[0]);
    }

    /**
     * Calculates the total distance of a route by adding up all the edge distances in an input route
     * stored in an ArrayList instance. Non-adjacent, non-mainline stations are reached through their
     * alternate station.
     * @param route ArrayList instance of integers representing the route
     * @return Total distance in internal units
     */
    @Override
    public float computeRouteDistance(ArrayList route)
    {
        // A null or empty route costs 0. A single-station route also returns 0, because the loop
        // does not run.
        if(route == null || route.size() == 0) return 0;

        float cost = 0;
        int prevId = ((Integer) route.get(0)).intValue();
        for(int i = 1; i < route.size(); i++) {
            int stnId = ((Integer) route.get(i)).intValue();

            Station station = getStation(stnId);
            // Stations next to each other in file order are summed directly. For a non-mainline
            // station that is not adjacent, the cost goes through its alternate station, and later
            // legs start from that alternate index.
            if(Math.abs(prevId - stnId) == 1) {
                cost += getEdgeDistance(prevId, stnId);
                prevId = stnId;
                continue;
            }

            if(StationType.isMainline(station.getType()) || getAlternateId(stnId) == stnId) {
                cost += getEdgeDistance(prevId, stnId);
                prevId = stnId;
                continue;
            }

            // The sub-route has exactly two entries. If their indices differ by 1, or the
            // alternate is mainline, the recursion returns straight away. Otherwise it recurses
            // again on the alternate's alternate.
            int altId = getAlternateId(stnId);
            ArrayList subRoute = new ArrayList(Arrays.asList(new Integer[] {
                    Integer.valueOf(prevId), Integer.valueOf(altId)}));

            cost += computeRouteDistance(subRoute);
            prevId = altId;
        }

        return cost;
    }

    /**
     * Looks up both stations by index and returns the distance of the edge between them.
     * @param origIndex Index of the first station
     * @param newIndex Index of the second station
     * @return Distance in internal units
     */
    private float getEdgeDistance(int origIndex, int newIndex)
    {
        Station orig = getStation(origIndex);
        Station nnew = getStation(newIndex);

        return edgeDistance(orig, nnew);
    }

    /**
     * Returns the weight of the edge between two stations. Exceptions from stations whose
     * properties are not fully defined are swallowed.
     * @param orig Origin station
     * @param nnew Destination station
     * @return Edge weight, or 0 when both stations share a name or an error occurs
     */
    private float edgeDistance(Station orig, Station nnew) {
        float cost = 0;

        try {
            int origIndex = orig.getIndex();
            int newIndex = nnew.getIndex();

            // Two stations with the same name cost nothing to cross. Otherwise a CIRCLE_POST end
            // supplies the weight, checking the origin first. Failing that, the station with the
            // higher index supplies it. For example, going from index 12 to index 11 uses the
            // weight of station 12.
            if(!orig.getName().equals(nnew.getName())) {
                if(orig.getType() == StationType.CIRCLE_POST)
                    cost = orig.getWeight();
                else if(nnew.getType() == StationType.CIRCLE_POST)
                    cost = nnew.getWeight();
                else
                    cost = origIndex > newIndex ? orig.getWeight() : nnew.getWeight();
            }
        } catch(Exception ex) {
        }

        return cost;
    }


    @Override
    public RelationType getRelation(int orig, int dest) {
        return orig == dest ? RelationType.SAME
                : computeRelation(getStation(orig), getStation(dest));
    }

    /**
     * Calculates the relationship between two station objects.
     * @param orig Origin station
     * @param dest Destination station
     * @return SAME for the same station, the same line code or lines with a shared destination;
     *         DIFFERENT otherwise
     */
    private RelationType computeRelation(Station orig, Station dest) {
        RelationType relation;

        String origLine = orig.getLineCode();
        String destLine = dest.getLineCode();

        // The order of these checks matters. The same index means SAME. The same name at a
        // different index means DIFFERENT, even if the line codes match. Only after that is the
        // line code compared, and then the line destinations.
        if(orig.getIndex() == dest.getIndex())
            relation = RelationType.SAME;
        else if(orig.getName().equals(dest.getName()))
            relation = RelationType.DIFFERENT;
        else if(origLine.equals(destLine))
            relation = RelationType.SAME;
        else {
            StationRecord origRec = getLineOf(orig);
            StationRecord destRec = getLineOf(dest);

            if(origRec.getDestination().equals(destRec.getDestination()))
                relation = RelationType.SAME;
            else if(origRec.getDestination().equals(destRec.getName()))
                relation = RelationType.SAME;
            else if(destRec.getDestination().equals(origRec.getName()))
                relation = RelationType.SAME;
            else
                relation = RelationType.DIFFERENT;
        }

        return relation;
    }




    @Override
    public LinkType getLinkType(Station orig, Station dest) {
        // Tested in order: identity, then a sub stop listing the other station's id in either
        // direction (PARENT_SUB), then a plain connection from orig (TRANSFER). A null station
        // gives DIFFERENT.
        if(orig != null && dest != null) {
            if(orig.getIndex() == dest.getIndex())
                return LinkType.SAME;
            if(StationType.isSubStop(orig.getType())
                    && orig.getConnections().contains(dest.getId()))
                return LinkType.PARENT_SUB;
            if(StationType.isSubStop(dest.getType())
                    && dest.getConnections().contains(orig.getId()))
                return LinkType.PARENT_SUB;
            if(orig.getConnections().contains(dest.getId()))
                return LinkType.TRANSFER;
            else
                return LinkType.DIFFERENT;
        } else {
            return LinkType.DIFFERENT;
        }
    }


    @Override
    public int getRouteCost(ArrayList path) {
        int cost = 0;

        for(int i = 0; i < path.size() - 1; i++) {
            // Each edge is reduced modulo 500. An empty field (1000000) therefore adds 0, and 730
            // adds 230. The total is then reduced modulo 1000, so a sum of 1240 returns 240. A
            // path with fewer than two entries costs 0.
            cost += costMatrix[((Integer) path.get(i)).intValue()][((Integer) path.get(i + 1)).intValue()] % 500;
        }

        cost %= 1000;
        return cost;
    }


    @Override
    public int getCost(int orig, int dest) {
        // Same modulo-500 reduction as getRouteCost. A station to itself is always 0, whatever the
        // diagonal holds.
        return orig == dest ? 0 : costMatrix[orig][dest] % 500;
    }


    @Override
    public int getScaledCost(int orig, int dest) {
        int normalCost = costMatrix[orig][dest];
        // Only values of at least 1000 are reduced, here modulo 1000, so 1000000 becomes 0 and
        // 1250 becomes 250. Values below 1000, including negative ones, are scaled unchanged. The
        // scaled result is truncated towards zero by the int cast.
        if (normalCost >= 1000) {
            normalCost %= 1000;
        }
        int scaledCost = (int) (normalCost * this.costScale);
        return scaledCost;
    }


    public BoardingInfo getRouteResult(int before, int orig, int dest, int after)
    {
        Station beforeStation = getStation(before);
        Station origStation = getStation(orig);
        Station nnew = getStation(dest);
        Station afterStation = getStation(after);


        return resolveTransferDirection(beforeStation, origStation, nnew, afterStation);
    }


    @Override
    public BoardingInfo getTransferInfo(ArrayList fromPath, ArrayList toPath)
    {
        BoardingInfo transferInfo;
        try
        {
            // The last two entries of fromPath and the first two of toPath are used. A list that
            // is too short, or null, throws; that is caught and turned into a NONE result with an
            // empty code.
            Integer beforeStationId = (Integer) fromPath.get(fromPath.size() - 2);
            Integer transferStationId = (Integer) fromPath.get(fromPath.size() - 1);
            Integer boardingStationId = (Integer) toPath.get(0);
            Integer nextStationId = (Integer) toPath.get(1);

            // Arguments are passed in the order before, transfer, boarding, next. getRouteResult
            // forwards them in that order to resolveTransferDirection.
            transferInfo = getRouteResult(beforeStationId.intValue(), transferStationId.intValue(), boardingStationId.intValue(), nextStationId.intValue());
        } catch(Exception ex)
        {
            transferInfo = new BoardingInfo(BoardingMode.NONE, "");
        }
        return transferInfo;
    }


    public BoardingInfo resolveTransferDirection(Station befTrnsfStn, Station trnsfStn, Station aftTrnsfStn, Station transferToStn) {
        boolean before = false;
        String path = trnsfStn.getNameAlt();
        // A nameAlt without ':' carries no direction table, so there is no boarding hint.
        if(!path.contains(":"))
        {
            return new BoardingInfo(BoardingMode.NONE, "");
        }
        String codes[] = path.split(":");
        boolean after = false;
        int dest = 0;
        String destLine = "";
        try
        {
            destLine = getLineOf(aftTrnsfStn).getDestination();
            // entries are five fields wide: the line, then one code per direction combination
            for(; !destLine.equals(codes[dest]); dest += 5)
            {
                if(codes.length < dest + 5)
                {
                    return new BoardingInfo(BoardingMode.NONE, "");
                }
            }
            // before is true when the transfer station's index is at least the index of the
            // station before it. after is true when transferToStn's index is at least
            // aftTrnsfStn's index. Together they pick codes[dest + 1..4] in the order TT, TF, FT,
            // FF.
            before = trnsfStn.getIndex() >= befTrnsfStn.getIndex();
            after = transferToStn.getIndex() >= aftTrnsfStn.getIndex();
        } catch(Exception ex)
        {
            return new BoardingInfo(BoardingMode.NONE, "");
        }
        BoardingInfo transferInfo = new BoardingInfo();
        if(before && after)
            transferInfo.setCode(codes[dest + 1]);
        else
        if(before && !after)
            transferInfo.setCode(codes[dest + 2]);
        else
        if(!before && after)
            transferInfo.setCode(codes[dest + 3]);
        else
        if(!before && !after)
            transferInfo.setCode(codes[dest + 4]);
        return transferInfo;
    }


    @Override
    public boolean isPassable(int orig, int dest, int stopping)
    {
        // Passing is refused when the stations are the same, when they are not on the SAME
        // relation, when dest lies strictly between orig and stopping by index, or for the loop
        // and circle type combinations below.
        if(orig == dest)
            return false;
        if(getRelation(dest,orig) != RelationType.SAME)
            return false;
        if(isBetween(orig, dest, stopping))
            return false;
        StationType source = getStation(orig).getType();
        StationType station = getStation(dest).getType();
        StationType stops = getStation(stopping).getType();
        if((source == StationType.LOOP_L_POST || source == StationType.LOOP_R_POST) && (station == StationType.LOOP_L || station == StationType.LOOP_R) && (stops == StationType.LOOP_L || stops == StationType.LOOP_R))
            return false;
        if(source == StationType.CIRCLE_POST || station == StationType.CIRCLE_POST || stops == StationType.CIRCLE_POST || station == StationType.CIRCLE_SUB)
            return false;
        return true;
    }


    private boolean isBetween(int orig, int dest, int stopping)
    {
        // Strict comparisons are used on station indices, so dest equal to either end does not
        // count as between.
        return orig < dest && dest < stopping || orig > dest && dest > stopping;
    }


    @Override
    public Station findNearestStation(int row, int col, float raster) {
        ArrayList validStations = new ArrayList();

        for(int i = 0; i < this.stations.size(); i++) {
            Station nearbyStation = (Station) stations.get(i);
            StationType type = nearbyStation.getType();

            // First a square window of side 2*raster around (row, col) is applied. Only hidden,
            // non-sub stations inside it are considered. Row and col are in the scaled units set
            // in loadStations.
            if (  nearbyStation.isHidden()
                    && !StationType.isSubStop(type)
                    && Math.abs(nearbyStation.getRow() - row) <= raster
                    && Math.abs(nearbyStation.getCol() - col) <= raster)
                validStations.add(nearbyStation);
        }

        if(validStations.size() != 0) {
            int bestMatchIndex = 0;
            int bestDistance = Integer.MAX_VALUE;

            for(int i = 0; i < validStations.size(); i++) {
                Station euclidStation = (Station) validStations.get(i);
                // The squared distance is used, so no square root is needed to rank candidates. A
                // strict < keeps the earliest station in file order on ties. An empty window
                // returns null.
                int distance = (int) (Math.pow((double) (row - euclidStation.getRow()), 2D) + Math.pow((double) (col - euclidStation.getCol()), 2D));
                if(distance < bestDistance) {
                    bestDistance = distance;
                    bestMatchIndex = i;
                }
            }

            return (Station) validStations.get(bestMatchIndex);
        }
        else {
            return null;
        }
    }


    /**
     * Returns the destination of the route's first line plus the format and the route suffix,
     * with the reverse flag off
     * @param stationIds Indices of the stations in the route to look for (All stations in given route)
     * @param format String placed between the destination and the suffix
     * @return Name associated with the primary line, plus the suffix corresponding to this route
     */
    @Override
    public String getRouteLabel(ArrayList stationIds, String format)
    {
        return getRouteLabel(stationIds, format, false);
    }

    /**
     * Returns the destination of the route's first line plus the format and the route suffix
     * @param stationIds Indices of the stations in the route to look for (All stations in given route)
     * @param format String placed between the destination and the suffix
     * @param reverse Reverse status of the line in question
     * @return Name associated with the primary line, plus the suffix corresponding to this route
     */
    public String getRouteLabel(ArrayList stationIds, String format, boolean reverse)
    {
        // The label uses only the first station's line destination, so stationIds must be
        // non-empty. The suffix below needs at least two ids.
        int stationId = ((Integer) stationIds.get(0)).intValue();
        String name = getLineOf(stationId).getDestination();
        return name + format + getRouteSuffix(stationIds, reverse);
    }


    /**
     * Returns the route suffix for a two-station route
     * @param origin Index of the first station on the route
     * @param next Next station on the route
     * @param reverse Reverse status of the line in question
     * @return "_UP" or "_DOWN"
     */
    @Override
    public String getRouteLabel(int origin, int next, boolean reverse)
    {
        return getRouteSuffix(new ArrayList(Arrays.asList(new Integer[] {
                Integer.valueOf(origin), Integer.valueOf(next)
        })), reverse);
    }

    /**
     * Returns the direction suffix of a route. On circle lines a circle station at either end is
     * replaced by its counterpart when that one lies closer to the rest of the route.
     * @param stationIds Indices of the stations in the route to look for (All stations in given route)
     * @param isReverse Reverse status of the line in question
     * @return "_UP" or "_DOWN"
     */
    @Override
    public String getRouteSuffix(ArrayList stationIds, boolean isReverse)
    {
        // Needs at least two ids; get(1) throws otherwise. With exactly two ids, nnew and after
        // are the same station.
        Station origin = getStation(((Integer) stationIds.get(0)).intValue());
        Station nnew = getStation(((Integer) stationIds.get(stationIds.size() - 1)).intValue());
        Station after = getStation(((Integer) stationIds.get(1)).intValue());

        StationRecord originLine = getLineOf(origin);
        // On circle lines only one end is adjusted, and the origin is checked first. An end that
        // is a CIRCLE_POST is compared with its sub counterpart; an end that is a CIRCLE_SUB is
        // compared with its alternate. The one nearer the other end is kept.
        if(originLine.getType() == NodeType.CIRCLE)
        {
            if(origin.getType() == StationType.CIRCLE_POST)
                origin = pickCloserStation(origin, getOppositeStation(origin), nnew, after);
            else if(origin.getType() == StationType.CIRCLE_SUB)
                origin = pickCloserStation(origin, getAlternateStation(origin), nnew, after);
            else if(nnew.getType() == StationType.CIRCLE_POST)
                nnew = pickCloserStation(nnew, getOppositeStation(nnew), origin, after);
            else if(nnew.getType() == StationType.CIRCLE_SUB)
                nnew = pickCloserStation(nnew, getAlternateStation(nnew), origin, after);
        }
        return getDirectionSuffix(origin, nnew, isReverse);
    }


    @Override
    public String getDirectionSuffix(Station origin, Station nnew, boolean reverse) {
        // The line's reverse flag is XOR-ed with the caller's flag. When they differ, a rising
        // index means "_DOWN". When they agree, a rising index means "_UP". Equal indices give
        // "_UP" in the first case and "_UP" in the second as well.
        if(getLineOf(nnew).isReverse() != reverse)
        {
            if(origin.getIndex() < nnew.getIndex())
                return "_DOWN";
            else
                return "_UP";
        }
        else if(origin.getIndex() > nnew.getIndex())
            return "_DOWN";
        else
            return "_UP";
    }


    public String getStationDirection(String lineCode, String trainNo) {
        StationRecord lineX = getLineByCode(lineCode);

        // Odd or even digit sum of trainNo picks the direction, and a loop line inverts the
        // choice. With a digit sum of 7, a non-loop line gives "_UP" and a loop line gives
        // "_DOWN".
        int digitSum = StringUtils.digitSum(trainNo);
        if (digitSum % 2 != 0)
            return lineX.isLoop() ? "_DOWN" : "_UP";
        else
            return lineX.isLoop() ? "_UP" : "_DOWN";
    }

    @Override
    public String getQueryTableName2(String lineCode, String daySuffix, String trainNo) {
        StationRecord lineX = getLineByCode(lineCode);
        Log2.debug(TAG, "getQueryTableName() line: " + lineX);
        // The result is the destination, then daySuffix, then the direction suffix, concatenated with
        // no separator. An unknown lineCode makes lineX null, and this line then throws.
        return lineX.getDestination() + daySuffix + getStationDirection(lineCode, trainNo);
    }


    private static Station pickCloserStation(Station station, Station opposite, Station origin,
                                             Station after)
    {
        int referenceIndex = origin.getIndex();
        int stationIndex = station.getIndex();
        int oppositeIndex = opposite.getIndex();
        int afterIndex = after.getIndex();
        int stationDistance = Math.abs(referenceIndex - stationIndex);
        int oppositeDistance = Math.abs(referenceIndex - oppositeIndex);
        int afterDistance = Math.abs(referenceIndex - afterIndex);
        Station referenceStation = station;
        // Whichever index is nearer to origin wins, and the original station wins a tie. When both
        // are equally near, the original is kept only if it is no farther from origin than after
        // is.
        if(stationDistance == oppositeDistance)
        {
            if(stationDistance <= afterDistance)
                referenceStation = station;
            else
                referenceStation = opposite;
        } else
        if(stationDistance <= oppositeDistance)
            referenceStation = station;
        else
            referenceStation = opposite;
        return referenceStation;
    }

    /**
     * Used mostly with branch lines / loop lines; checks the neighbouring nodes of a station for a
     * branch post and adds the matching station on the other side.
     * @param input Input station, might be looking up opposite / neighbour nodes to this
     * @return an ArrayList containing the node station and (potentially) the extra one too
     */
    @Override
    public ArrayList getBranchedStations(Station input) {

        ArrayList values = new ArrayList();
        values.add(input);

        // get the stations on the side
        Station nextStn = getNextStation(input);
        Station prevStn = getPreviousStation(input);

        Station extra = null;
        if (nextStn != null && nextStn.getType() == StationType.BRANCH_POST)
        {
            // A branch post next to the station is matched through its sub counterpart. The
            // neighbour on the far side of that counterpart is added: the previous one when the
            // post comes next, the next one when the post came before.
            extra = getPreviousStation(getEndStation(nextStn.getIndex()));
        } else if (prevStn != null && prevStn.getType() == StationType.BRANCH_POST) {
            extra = getNextStation(getEndStation(prevStn.getIndex()));
        }

        // When no branch post is found, extra is null and the list keeps the input alone.
        if (extra != null && !values.contains(extra)) {
            values.add(extra);
        }

        Log2.debug(TAG, "getBranchedStation() " + values);
        return values;
    }




    @Override
    public ArrayList getSameLineIndices(Station station) {
        ArrayList sameLine = new ArrayList();

        for(int i = 0; i < stations.size(); i++) {
            Station testStation = (Station)stations.get(i);
            if(testStation.getName().equals(station.getName()) && testStation.isHidden())
                sameLine.add(Integer.valueOf(i));
        }

        return sameLine;
    }


    @Override
    public String[] getLineNames()
    {
        return this.lineNames;
    }

    @Override
    public String[] getDisplayNames()
    {
        return this.lineDisplayNames;
    }

    @Override
    public int[][] getCostMatrix()
    {
        return costMatrix;
    }

    @Override
    public float getCostScale() {
        return costScale;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public float getOffsetX() {
        return this.offsetX;
    }

    @Override
    public float getOffsetY() {
        return this.offsetY;
    }

}
