/*
 * Fetches the arrival lists of one station in the background and reports them to a handler. It
 * sends START first, then either UPDATE with a map of "upper" and "lower" lists or ERROR, and DONE
 * last. The source is the local ArrivalRepository or a realtime POST service, whose JSON answer is
 * parsed into TrainStop entries and sorted. The station's line is looked up once, in the
 * constructor.
 */
package com.mellevex.smrt.task;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.TrainStop;
import com.mellevex.smrt.R;
import com.mellevex.smrt.fragment.ArrivalInfoFragment;
import com.mellevex.smrt.util.QueryStringBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSearchTask extends AsyncTask<Void, Void, Void> {
    private Handler handler;

    private RouteMap2 dataService;
    private ArrivalRepository repository;
    private Resources resources;
    /**
     * Its color supplies the subwayId sent to the remote service.
     */
    private StationRecord line;
    private Station station;
    private boolean reserved = false;
    /**
     * Gates extra console output of the raw and sorted results.
     */
    private boolean debug = false;

    /**
     * Read in doInBackground, so setUseRemote must be called before execute; false selects the
     * local repository.
     */
    private boolean useRemote = false;

    public TimeSearchTask(Handler handler, Resources resources, Station station) {
        this.resources = resources;
        this.dataService = ServiceLocator.getRouteMap();
        this.repository = ServiceLocator.getArrivalRepository();
        this.handler = handler;
        this.station = station;
        this.line = dataService.getLineOf(station);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // START and DONE bracket both searches, so an ERROR from the remote search still arrives
        // before DONE.
        this.handler.sendEmptyMessage(ArrivalInfoFragment.Result.START.ordinal());

        if (useRemote) {
            searchRemoteTimes();
        }
        else {
            searchStatic();
        }

        this.handler.sendEmptyMessage(ArrivalInfoFragment.Result.DONE.ordinal());

        return null;
    }

    private void searchStatic() {
        String forWord = resources.getString(R.string.common_for);
        String expressWord = resources.getString(R.string.common_express);

        // The repository's map uses the keys "Upper" and "Lower", which publishResults sends on
        // under lowercase keys. A null map sends no UPDATE, only START and DONE, and a missing key
        // passes a null list.
        HashMap<String, ArrayList> arrivals = repository.getArrivalTimesByDirection(station, forWord, expressWord);

        if (arrivals != null) {
            publishResults(arrivals.get("Upper"), arrivals.get("Lower"));
        }
    }

    @SuppressWarnings("unchecked")
    private void searchRemoteTimes() {
        HttpURLConnection conn = null;
        try {
            // HTTP Connection
            URL url = new URL(resources.getString(R.string.realtime_url));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // For POST only - START
            conn.setDoOutput(true);

            String subwayId = this.line.getColor();
            String stationId = station.getNote();
            // A station id starting with "1061" replaces the line's color as subwayId.
            if(stationId.startsWith("1061")) {
                subwayId = "1061";
            }

            Log.i("SmrtExpress", "TimeSearchTask() Request data: " + station.getName() + " - " + this.line.getColor() + ", " + station.getNote());

            Hashtable<String, String> queryParams = new Hashtable<>();
            queryParams.put("subwayId", subwayId);
            queryParams.put("statnId", stationId);
            String query = QueryStringBuilder.toQueryString(queryParams);

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(query);
            wr.flush();
            wr.close();
            // For POST only - END


            if(conn.getResponseCode()== HttpURLConnection.HTTP_OK) {
                // The body is decoded as EUC-KR and its lines are joined without separators before
                // parsing.
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream(), "EUC-KR"));
                StringBuffer json = new StringBuffer();

                String responseLine = null;
                while ((responseLine = br.readLine()) != null) {
                    json.append(responseLine);
                }
                String result = json.toString();
                br.close();

                JSONObject jsonObj = new JSONObject(result);
                JSONObject error = jsonObj.getJSONObject("error");
                String errorCode = error.getString("errorCode");

                // Only errorCode "0000" counts as success; any other code, a non-200 response or
                // any exception sends ERROR and no UPDATE.
                if(errorCode.equals("0000")){
                    ArrayList<TrainStop> upper = new ArrayList<>();
                    ArrayList<TrainStop> lower = new ArrayList<>();

                    JSONArray array = jsonObj.getJSONArray("resultList");

                    if(debug) {
                        System.out.println("Remote result data("+array.length()+") "+result);
                        for(int i=0;i<array.length();i++){
                            System.out.println("Remote updating result("+i+") "+array.get(i));
                        }
                    }

                    // Each entry is one train, under the TrainStop field names; "direction" picks
                    // its list.
                    for (int i=0; i<array.length(); i++) {
                        // Any direction other than "upper" goes to lower. A missing or mistyped
                        // field throws JSONException, so the whole response ends as ERROR.
                        JSONObject entry = array.getJSONObject(i);
                        TrainStop stop = new TrainStop();
                        stop.setTrainNo(entry.getString("trainNo"));
                        stop.setTime(entry.getLong("time"));
                        stop.setEndStation(entry.getString("endStation"));
                        stop.setPlatform(entry.getInt("platform"));
                        stop.setLocation(entry.getInt("location"));
                        stop.setActive(entry.getBoolean("active"));
                        ("upper".equals(entry.getString("direction")) ? upper : lower).add(stop);
                    }

                    // Sort according to location
                    if(debug) {
                        System.out.println("Before sort");
                        System.out.println("Unsorted upper: "+upper);
                        System.out.println("Unsorted lower: "+lower);
                    }

                    // The summed locations become the comparator's sortMode. A sum of 0 sorts by
                    // platform and any other sum by location; for example, locations 3 and 1 give
                    // sum 4 and the order 1, 3.
                    int locationSum = 0;
                    for (TrainStop curUpper : upper) {
                        locationSum += curUpper.getLocation();
                    }

                    Collections.sort(upper, new UpperArrivalComparator(this, locationSum));

                    // Reset so the lower list's sum does not include the upper trains.
                    locationSum = 0;
                    for (TrainStop curLower : lower) {
                        locationSum += curLower.getLocation();
                    }
                    Collections.sort(lower, new LowerArrivalComparator(this, locationSum));

                    if(debug) {
                        System.out.println("After sort");
                        System.out.println("Sorted upper: " + upper);
                        System.out.println("Sorted lower: " + lower);
                    }

                    System.err.println("TimeSearchTask() upper: " + upper);
                    System.err.println("TimeSearchTask() lower: " + lower);

                    // Publish results
                    publishResults(upper, lower);
                }
                else {
                    handler.sendEmptyMessage(ArrivalInfoFragment.Result.ERROR.ordinal());
                }
            }
            else {
                handler.sendEmptyMessage(ArrivalInfoFragment.Result.ERROR.ordinal());
            }
        }
        catch (Exception e) {
            handler.sendEmptyMessage(ArrivalInfoFragment.Result.ERROR.ordinal());
            e.printStackTrace();
        }
        finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends one UPDATE message whose obj is a new HashMap with lowercase keys holding the given
     * lists themselves.
     */
    private void publishResults(ArrayList upper, ArrayList lower) {
        Message msg = this.handler.obtainMessage();

        HashMap<String, ArrayList> result = new HashMap<>();
        result.put("upper", upper);
        result.put("lower", lower);

        msg.obj = result;
        msg.what = ArrivalInfoFragment.Result.UPDATE.ordinal();

        this.handler.sendMessage(msg);
    }

    public void setUseRemote(boolean useRemote) {
        this.useRemote = useRemote;
    }
}
