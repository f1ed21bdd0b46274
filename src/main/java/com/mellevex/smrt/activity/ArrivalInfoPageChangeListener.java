/*
 * Tracks paging on the arrival screen. Each selected page sets the activity's stationIndex and
 * targetStationId. If the page is listed in pageItems and its station has more than one branch,
 * the user is asked which branch to use. The choice goes to ArrivalInfoStationChoiceListener,
 * which selects that station and removes it from pageItems so the question is not asked again.
 */
package com.mellevex.smrt.activity;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.util.VersionUtil;

import java.util.ArrayList;

/**
 * Page listener for the arrival pager; onPageSelected(int) handles page selection.
 */
class ArrivalInfoPageChangeListener implements ViewPager.OnPageChangeListener {

    final ArrivalInfoActivity activity;
    final ArrayList stations;

    ArrivalInfoPageChangeListener(final ArrivalInfoActivity activity, final ArrayList stations) {

        this.activity = activity;
        this.stations = stations;
    }

    // Page selected
    public void onPageSelected(int index) {

        // The modulo maps a looping pager onto the real stations: with titleCount 5, page 12
        // becomes index 2. A titleCount of zero would throw ArithmeticException.
        activity.stationIndex = index % activity.titleCount;
        Station resolved = activity.stationDirectory.getAlternateStation(activity.pagerAdapter.getStationId(activity.stationIndex));
        activity.targetStationId = resolved.getId();
        Log.i("SmrtExpress", "ArrivalInfoActivity.onPageSelected(" + index + ") Station: " + resolved);
        // This stations is the constructor's list; the branch list declared next shadows it only
        // inside this block.
        if(activity.pageItems.contains(stations.get(activity.stationIndex))) {
            ArrayList stations = activity.stationDirectory.getBranchedStations(resolved);
            if(stations.size() > 1) {
                String[] list = new String[stations.size()];
                // current preselects the branch whose name matches the resolved station; with no
                // match, the first entry stays selected.
                int current = 0;
                for(int i=0; i<list.length; i++) {

                    list[i] = ((Station)stations.get(i)).getName();
                    if(list[i].equals(resolved.getName()))
                        current = i;
                }
                AlertDialog.Builder builder;
                // Newer platform versions use the stock builder, and older ones use the themed
                // builder.
                if(VersionUtil.isAboveApi20() == true) {
                    builder = new AlertDialog.Builder(activity);
                } else {
                    builder  = new ThemedDialogBuilder(activity);
                }
                builder.setSingleChoiceItems(list, current, new ArrivalInfoStationChoiceListener(this, stations));
                builder.setTitle(R.string.title_station);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    public void onPageScrollStateChanged(int position) {
    }
}
