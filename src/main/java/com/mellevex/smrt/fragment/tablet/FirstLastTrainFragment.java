/*
 * Builds a tablet station-information page: a header with the line icon, station name and line
 * name, then a table of first and last train times read from the arrival repository. The Context
 * constructor resolves both repositories and the text color, and setStationCode and
 * setStationIndex record which station to show. onCreateView looks up the station, fills the
 * header and calls loadFirstLastTrains, which builds the table. Times such as "1.30pm" are
 * rewritten in 24-hour form. The ad view is attached in onCreateView and is resumed, paused and
 * removed with the fragment's lifecycle.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.model.StationRecord;
import com.mellevex.model.TrainRow;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.dialog.AlertDialogHelper;
import com.mellevex.smrt.resource.FragmentCatalog;
import com.mellevex.smrt.resource.FunctionType;
import com.mellevex.smrt.resource.LineColors;

import java.util.ArrayList;

public class FirstLastTrainFragment extends StationInfoFragment {

    // stuff needed to display train information
    private Station station;
    private Context context;
    private RouteMap2 stationRepository;
    private ArrivalRepository timetableService;
    private FrameLayout rootView;
    private RelativeLayout adLayout;

    /**
     * White from resources, used for the header cells, separator lines, station badges and station
     * names; time cells keep the default text color.
     */
    private int textColor;

    private Resources resources;
    private String stationCode;
    private String lineCode;
    private int stationId;

    /**
     * Leaves both repositories null, so onCreateView returns the bare layout.
     */
    public FirstLastTrainFragment() {

    }

    public FirstLastTrainFragment(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.stationRepository = ServiceLocator.getRouteMap();
        this.timetableService = ServiceLocator.getArrivalRepository();
        textColor = resources.getColor(R.color.white);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.rootView = (FrameLayout) inflater
                .inflate(R.layout.fragment_first_last_train, container, false);

        if (stationRepository == null || timetableService == null) {
            return rootView;
        }

        adLayout = (RelativeLayout) rootView.findViewById(R.id.ad);
        AdConfig.attachAdView(adLayout, AdConfig.createAdView(getActivity(), adLayout,
                FunctionType.STATION_INFO));

        // stationCode and stationId come from setStationCode and setStationIndex, so they keep
        // whatever value they held when the view is created.
        station = this.stationRepository.getStationByCode(stationCode);
        lineCode = FragmentCatalog.getName(stationId);

        // fill the header section
        this.bindHeader();

        // fill in the first, last train schedule
        this.loadFirstLastTrains();

        return rootView;
    }

    /**
     * Fill the header section with the station information.
     */
    private void bindHeader() {
        ImageView lineIcon = (ImageView) rootView.findViewById(R.id.station_info_line_image);
        TextView stationName = (TextView) rootView.findViewById(R.id.station_name);
        TextView lineName = (TextView) rootView.findViewById(R.id.line_name);

        // The icon is chosen from the full line code, while the display name is looked up with the
        // sub-suffix stripped.
        lineIcon.setImageResource(LineColors.getLineIcon(station.getLineCode()));
        stationName.setText(station.getName());
        stationName.setSelected(true);
        String lineNameText = stationRepository.getLineDisplayName(
                LineColors.stripSubSuffix(station.getLineCode()));
        lineName.setText(lineNameText);
    }

    /**
     * Read out the first, last train call from database.
     */
    public boolean loadFirstLastTrains() {
        String stationCode = station.getId();

        // A database error is logged, the table is left unbuilt and a sorry dialog is shown; the
        // method then returns false.
        try {
            ArrayList<TrainRow> trains =
                    this.timetableService.getWeeklyTimeInfoById(stationCode);
            this.showTrains(trains);
        }
        catch (SQLiteException ex) {
            ex.printStackTrace();
            new AlertDialogHelper(context, R.string.title_sorry, R.string.message_search_fail).show();
            return false;
        }

        return true;
    }

    private void showTrains(ArrayList<TrainRow> trains) {

        LinearLayout tableLayout = (LinearLayout) rootView.
                findViewById(R.id.first_last_info_container);
        // Clearing first keeps each rebuild from stacking tables in the container.
        tableLayout.removeAllViews();

        TableLayout table = new TableLayout(context);

        // Stretching and shrinking every column lets the table fill the width and also compress
        // columns that would otherwise overflow it.
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);

        // create title table
        TableRow titleRow = new TableRow(context);

        String[] titleArray = resources.getStringArray(R.array.station_info_first_last_title);
        for (String s : titleArray) {
            titleRow.addView(createHeaderCell(s));
        }

        table.addView(titleRow);

        View line = new View(context);
        line.setBackgroundColor(textColor);
        // A 1-px full-width line in the text color separates the title row from the train rows.
        table.addView(line, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 1));

        // create timetable
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);

        for (TrainRow row : trains) {
            String[] times = row.getTimes();
            TableRow tableRow = new TableRow(context);

            // add first column (station code)
            tableRow.addView(createStationCell(row.getStationId()));

            // add rest of the train content
            for (String time : times) {
                // A missing or empty time is shown as "-"; a value with neither "am" nor "pm" is
                // passed through unchanged.
                if (time == null || time.equals("")) {
                    time = "-";
                }
                else {
                    // Hour and minute must be separated by a dot, or splits[1] is out of range.
                    // "12.05am" becomes "0:05" and "7.30am" becomes "7:30"; the hour keeps no
                    // leading zero.
                    if (time.contains("am")) {
                        String[] splits = time.replace("am", "").split("\\.");
                        splits[0] = splits[0].equals("12") ? "0" : splits[0];
                        time = splits[0] + ":" + splits[1];
                    }
                    else if (time.contains("pm")) {
                        String[] splits = time.replace("pm", "").split("\\.");
                        // The hour text must parse as an integer, or NumberFormatException is
                        // thrown; it is not caught in this method.
                        int hour = Integer.parseInt(splits[0]);
                        // hour % 12 + 12 maps "1.30pm" to "13:30" and "12.05pm" to "12:05".
                        splits[0] = String.valueOf(hour % 12 + 12);
                        time = splits[0] + ":" + splits[1];
                    }
                }
                tableRow.addView(createTimeCell(time), params);
            }

            tableRow.setGravity(Gravity.CENTER_VERTICAL);

            table.addView(tableRow);
        }

        LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10-px bottom margin separates the table from the 3-px underline added after it.
        tableParams.setMargins(0, 0, 0 ,10);

        tableLayout.addView(table, tableParams);

        View underline = new View(context);

        underline.setBackgroundColor(textColor);
        tableLayout.addView(underline, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 3));
    }

    /**
     * Title cells are 19sp, centered horizontally and fake-bold, with extra top padding above the
     * row.
     */
    private View createHeaderCell(String str) {
        TextView text = new TextView(context);
        text.setText(str);
        text.setTextSize(19);
        text.setPadding(5, 20, 5, 10);
        text.setTextColor(textColor);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setPaintFlags(text.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        return text;
    }

    /**
     * Creates a two-line cell: a row of colored code badges for the station, then its name.
     */
    private View createStationCell(String stationCode) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        Station station = stationRepository.getStationByCode(stationCode);

        // attach station code badges
        TextView indicators = new TextView(context);
        CharSequence levels = "";
        // One badge is drawn for each index returned, and each badge is that station's code on the
        // color of its own line.
        ArrayList<Integer> coExists = stationRepository.getSameLineIndices(station);
        Station currentStation;
        StationRecord currentLine;
        for (Integer index : coExists) {
            currentStation = stationRepository.getStation(index);
            currentLine = stationRepository.getLineOf(currentStation);

            // Non-breaking spaces pad the code inside its colored background and keep each badge
            // from wrapping across lines.
            SpannableString text = new SpannableString(
                    "\u00A0" + currentStation.getId() + "\u00A0");
            text.setSpan(new BackgroundColorSpan(LineColors
                            .getLineColor(currentLine.getName())),
                    0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(textColor), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // TextUtils.concat keeps each part's spans, so every badge keeps its own background
            // color.
            levels = TextUtils.concat(levels, text);
        }
        indicators.setText(levels);
        indicators.setTextColor(textColor);
        indicators.setTextSize(16);
        indicators.setPadding(10, 13, 0, 0);

        // attach station name
        TextView stationName = new TextView(context);
        stationName.setText(station.getName());
        stationName.setTextColor(textColor);
        stationName.setTextSize(18);
        // The negative top padding pulls the name up toward the badge line.
        stationName.setPadding(10, -3, 0, 7);

        view.addView(indicators);
        view.addView(stationName);

        return view;
    }

    /**
     * A single centered line, so a long value is not wrapped inside the row.
     */
    private View createTimeCell(String time) {
        TextView text = new TextView(context);
        text.setText(time);
        text.setTextSize(19);
        text.setSingleLine(true);
        text.setPadding(0, 5, 0, 5);
        text.setGravity(Gravity.CENTER);

        return text;
    }

    @Override
    public void onResume() {
        super.onResume();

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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Stored locally as well as in the parent, and read when onCreateView runs, so it must be
     * called before the view is created.
     */
    @Override
    public void setStationCode(String stationCode) {
        super.setStationCode(stationCode);
        this.stationCode = stationCode;
    }

    /**
     * The stored index is passed to FragmentCatalog.getName in onCreateView, so like the station
     * code it must be set before the view is created.
     */
    @Override
    public void setStationIndex(int index) {
        super.setStationIndex(index);
        this.stationId = index;
    }
}
