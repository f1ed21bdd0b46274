/*
 * Shows one station's arrival screen on a tablet: a header with the station and its two direction
 * labels, today's first/last-train lines per direction, placeholders for the next-train
 * countdowns, a progress bar and an ad. The Context/Station constructor resolves the repositories
 * and the station's line and end type, and onCreateView binds the views and fills the static text.
 * onResume calls restart, which removes pending posts of the two update runnables from the shared
 * handler and runs each once. showTrainTimes turns a list of TrainStop entries into countdown text
 * for a summary view and detail views.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevex.a.timetable.DirectionSuffix;
import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.StationRecord;
import com.mellevex.model.StationType;
import com.mellevex.model.Station;
import com.mellevex.model.TrainStop;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.task.TimeSearchTask;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.resource.LineColors;

import java.util.ArrayList;
import java.util.Date;

public class ArrivalInfoFragment extends Fragment {
    Context context;
    Station station;
    StationType stationEnd;
    StationRecord lineInfo;
    private RouteMap2 stationRepository;
    private ArrivalRepository timetableService;
    SwitchCompat realtimeSwitch;
    ProgressBar progressBar;
    TextView lowerTime, upperTime;
    TextView lowerTimeDetail1, upperTimeDetail1;
    TextView lowerTimeDetail2, upperTimeDetail2;

    Resources resources;
    private SharedPreferences prefs;
    private View rootView;
    private RelativeLayout adLayout;

    /**
     * Counter reset to 0 by refresh before the runnables run; the runnables receive this fragment
     * and may read it.
     */
    int elapsed = 0;
    boolean realtimeOn = false;
    /**
     * Refresh period in milliseconds; the progress bar's maximum is this value divided by 1000.
     */
    int refreshInterval = 30000;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs the fragment; stopUpdates removes both runnables from this handler only.
     */
    Handler handler = new Handler();
    Runnable arrivalUpdater = new ArrivalRefresher(this);
    Runnable timeUpdater = new ProgressTicker(this);
    Handler updateHandler;
    TimeSearchTask searchTask;

    /**
     * Leaves context, station, resources, prefs and both repositories null, so onCreateView
     * returns the inflated layout without binding anything.
     */
    public ArrivalInfoFragment() {

    }

    /**
     * Does all setup that the view code relies on: context and station must be non-null, because
     * resources, preferences and the line lookup in initData are read from them here.
     */
    public ArrivalInfoFragment(Context context, Station station) {
        this.context = context;
        this.station = station;
        this.resources = context.getResources();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.initData();
    }

    /**
     * Calls run directly, so each updater executes once on the calling thread instead of being
     * posted; elapsed is zeroed first so the runnables start from a fresh interval.
     */
    void refresh() {
        elapsed = 0;
        arrivalUpdater.run();
        timeUpdater.run();
    }

    /**
     * Only cancels posts still pending on handler; a runnable already executing is not
     * interrupted.
     */
    void stopUpdates() {
        handler.removeCallbacks(arrivalUpdater);
        handler.removeCallbacks(timeUpdater);
    }

    private void initData() {
        stationRepository = ServiceLocator.getRouteMap();
        timetableService = ServiceLocator.getArrivalRepository();
        // The end type decides in updateStationInfo which direction panels are filled: a lower-end
        // station gets no lower panel and an upper-end station gets no upper panel.
        stationEnd = station.getType();
        lineInfo = stationRepository.getLineOf(station);

        Log.d("SmrtExpress", "ArrivalInfoFragment is initialized : " + station.getId());
        // The handler receives this fragment so that it can reach the views and station when it
        // handles messages.
        updateHandler = new ArrivalHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_arrival_info, container, false);

        // Both repositories stay null when the no-argument constructor was used, and then the view
        // is returned with no ad, countdown views or switch bound.
        if (stationRepository == null || timetableService == null) {
            return rootView;
        }

        adLayout = (RelativeLayout) rootView.findViewById(R.id.ad);
        AdConfig.attachAdView(adLayout, AdConfig.createAdView(getActivity(), adLayout,
                FunctionType.ARRIVAL_INFO));

        lowerTime = (TextView) rootView.findViewById(R.id.lower_time);
        upperTime = (TextView) rootView.findViewById(R.id.upper_time);
        lowerTimeDetail1 = (TextView) rootView.findViewById(R.id.lower_time_detail_1);
        upperTimeDetail1 = (TextView) rootView.findViewById(R.id.upper_time_detail_1);
        lowerTimeDetail2 = (TextView) rootView.findViewById(R.id.lower_time_detail_2);
        upperTimeDetail2 = (TextView) rootView.findViewById(R.id.upper_time_detail_2);

        // timespan progress bar
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Eight values give an x and y radius of 5 px for each of the four corners.
        Shape shape = new RoundRectShape(new float[]{5, 5, 5, 5, 5, 5, 5, 5}, null, null);
        ShapeDrawable bar = new ShapeDrawable(shape);
        bar.getPaint().setColor(resources
                .getColor(R.color.actionbar_background_color_dark));
        // The ClipDrawable reveals the rounded bar from the left in proportion to its level, which
        // the ProgressBar sets from progress over max.
        ClipDrawable progressDrawable = new ClipDrawable(bar, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progressDrawable);
        // With the 30000 ms interval the maximum is 30.
        progressBar.setMax(refreshInterval / 1000);
        ViewGroup stationBarContainer = (ViewGroup) rootView.findViewById(R.id.station_bar_container);
        stationBarContainer.addView(progressBar);

        realtimeSwitch = (SwitchCompat) rootView.findViewById(R.id.station_realtime);
        realtimeSwitch.setOnCheckedChangeListener(new RealtimeSwitchListener(this));

        // Must run after the countdown TextViews and realtimeSwitch are bound above, because it
        // writes placeholders into them and sets the switch state.
        this.updateStationInfo();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stopping before refreshing keeps repeated resumes from leaving extra posts of the same
        // runnables queued.
        this.restart();

        if (adLayout != null) {
            AdConfig.resumeAd(adLayout);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adLayout != null) {
            AdConfig.pauseAd(adLayout);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adLayout != null) {
            AdConfig.removeAd(adLayout, false);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the callbacks here keeps the updaters from writing to views that belong to the
        // destroyed view hierarchy.
        super.onDestroyView();

        // remove update callback
        this.stopUpdates();
    }

    /**
     * Order matters: pending posts are removed first, then refresh runs both updaters once.
     */
    public void restart() {
        stopUpdates();
        refresh();
    }

    private void updateStationInfo() {
        // current, previous, later station name
        String prevStationName = stationRepository.getDirectionLabel(station, false, true);
        String nextStationName = stationRepository.getOppositeLabel(station, false, true);

        // current, previous, later station name on the header panel
        TextView prevStation = (TextView) rootView.findViewById(R.id.prev_station);
        TextView laterStation = (TextView) rootView.findViewById(R.id.later_station);
        TextView presentStation = (TextView) rootView.findViewById(R.id.present_station);

        prevStation.setText(prevStationName);
        laterStation.setText(nextStationName);
        presentStation.setText(station.getName());

        TextView realtime;
        // Exit-only stations keep the switch container and show the realtime-support text; for
        // every other station the whole switch container is taken out of its parent.
        if (station.isExitOnly()) {
            realtime = (TextView) rootView.findViewById(R.id.realtime_support);
            realtime.setText(R.string.arrival_info_realtime_support);
        }
        else {
            LinearLayout switchView = (LinearLayout) rootView.findViewById(R.id.switch_container);
            ViewGroup parent = (ViewGroup) switchView.getParent();
            parent.removeView(switchView);
        }
        // realtimeSwitch was bound before the container could be removed, so the preference value
        // is applied to it in both branches; the default is false.
        realtimeSwitch.setChecked(
                prefs.getBoolean("preference_func_time_search_mode", false));

        final String lineColor = station.getLineCode();
        final String stationCode = station.getId();
        final Date today = TimeUtils.now();

        // display the time table for today
        // calculate the today's station code of this station
        String baseLineCode = LineColors.stripSubSuffix(lineColor);
        String dateFormatted = TimeUtils.formatDate(today);
        String[] directions = DirectionSuffix.SUFFIXES;
        String trainString = resources.getString(R.string.common_for);
        String firstTrainMsg = resources.getString(R.string.arrival_info_first_train);
        String lastTrainMsg = resources.getString(R.string.arrival_info_last_train);

        String[] directionInfo = new String[2];
        String[] lastTrainInfo = new String[2];
        String lineCodeFormatted;
        // Index i selects the direction suffix and is passed to the repository; the results are
        // stored at the same index, with index 0 feeding the upper panel and index 1 the lower
        // panel.
        for (int i = 0; i < directions.length; i++) {
            lineCodeFormatted = baseLineCode + dateFormatted + directions[i];

            directionInfo[i] = timetableService.getDirectionInfo2(lineCodeFormatted,
                    stationCode, i, trainString,
                    firstTrainMsg, lastTrainMsg);
            lastTrainInfo[i] = timetableService.getTerminalList(lineCodeFormatted,
                    stationCode, i, trainString);

        }

        String toString = resources.getString(R.string.common_to);
        // lower line
        if (stationEnd != StationType.LOWER_END) {
            TextView lowerLine = (TextView) rootView.findViewById(R.id.lower_direction_info);
            TextView lowerLast = (TextView) rootView.findViewById(R.id.last_time_data_1);
            lowerLine.setText(directionInfo[1]);
            lowerLast.setText(String.format(toString, prevStationName));
            lowerLast.append("\n" + lastTrainInfo[1]);
        }
        // upper line
        if (stationEnd != StationType.UPPER_END) {
            TextView upperLine = (TextView) rootView.findViewById(R.id.upper_direction_info);
            TextView upperLast = (TextView) rootView.findViewById(R.id.last_time_data_2);
            upperLine.setText(directionInfo[0]);
            upperLast.setText(String.format(toString, nextStationName));
            upperLast.append("\n" + lastTrainInfo[0]);
        }

        // set initial placeholder text
        lowerTime.setText("...");
        lowerTime.setTextColor(Color.YELLOW);
        upperTime.setText("...");
        upperTime.setTextColor(Color.YELLOW);

        lowerTimeDetail1.setText("...\n...\n...");
        upperTimeDetail1.setText("...\n...\n...");
        lowerTimeDetail2.setText("...\n...\n...");
        upperTimeDetail2.setText("...\n...\n...");
    }

    /**
     * An empty list writes the time-over text to defaultView and leaves dataView unchanged;
     * otherwise dataView must have at least one slot per train, because each train writes to
     * dataView[i].
     */
    final void showTrainTimes(ArrayList<TrainStop> trains,
                                   TextView defaultView, TextView[] dataView) {

        if (trains.size() == 0) {
            defaultView.setText(R.string.common_timeover);
        }
        else {
            for (int i = 0; i < trains.size(); i++) {
                TrainStop train = trains.get(i);

                // The value is treated as a number of seconds. For example, 3725 gives hour 1,
                // minute 2 and second 5, and each non-zero part is written with its unit string;
                // hours wrap modulo 24.
                int totalSecond = train.getPlatform();
                int hour = (totalSecond / 3600) % 24;
                int minute = (totalSecond / 60) % 60;
                int second = totalSecond % 60;

                String normalForm = "";
                normalForm += (hour != 0 ? String.valueOf(hour) +
                        resources.getString(R.string.common_hour) : "");
                normalForm += (minute != 0 ?
                        String.valueOf(minute) +
                                resources.getString(R.string.common_minute_minimised) : "");
                normalForm += (second != 0 ?
                        String.valueOf(second) +
                                resources.getString(R.string.common_second_minimised) : "");

                // When every part is zero the string would be empty, so exactly 0 seconds becomes
                // "0" plus the minute unit.
                if (totalSecond == 0) {
                    normalForm = "0" + resources.getString(R.string.common_minute_minimised);
                }

                // Only the first train sets the summary text, and 60 seconds or less shows the
                // arrive-soon string in place of the countdown.
                if (defaultView != null && i == 0) {
                    defaultView.setText((totalSecond <= 60 ?
                            resources.getString(R.string.common_arrive_soon) : normalForm));
                }

                String trainNo = train.getTrainNo();
                // A trailing "R" is dropped from the train number, so "1234R" is shown as "1234".
                if (trainNo.endsWith("R")) {
                    trainNo = trainNo.substring(0, trainNo.length() - 1);
                }
                String upperLowerLine = "";
                upperLowerLine += train.getEndStation() + "\n";
                upperLowerLine += resources.getString(R.string.common_train_no) + " "
                        + trainNo + "\n";
                upperLowerLine += normalForm
                        + resources.getString(R.string.common_arrive_within);

                // Null slots are skipped, and an exception from setText is printed and swallowed,
                // so one failing view does not stop the remaining trains.
                if (dataView[i] != null) {
                    try {
                        dataView[i].setText(upperLowerLine);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public Station getStation() {
        return this.station;
    }

}
