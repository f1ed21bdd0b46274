/*
 * Tracks paging on the map screen. Each selected page sets currentIndex and stationId from the
 * pager adapter. If the page is listed in postIds and its station has several branches, a
 * single-choice dialog opens and MapViewStationChoiceListener handles the pick. In every other
 * case the map moves straight to the resolved station.
 */
package com.mellevex.smrt.activity;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.util.VersionUtil;

import java.util.ArrayList;

/**
 * Page listener for the map pager; onPageSelected(int) handles page selection.
 */
class MapViewPageChangeListener implements ViewPager.OnPageChangeListener {

    final MapViewActivity activity;
    final ArrayList stations;

    MapViewPageChangeListener(final MapViewActivity activity, final ArrayList stations) {

        this.activity = activity;
        this.stations = stations;
    }

    // Page selected
    public void onPageSelected(int index) {

        // The modulo folds a looping pager onto the real stations: with titleCount 4, page 9
        // becomes index 1. A titleCount of zero would throw ArithmeticException.
        activity.currentIndex = index % activity.titleCount;
        Station resolved = activity.network.getAlternateStation(activity.pagerAdapter.getStationId(activity.currentIndex));
        activity.stationId = resolved.getId();
        // This check reads the constructor's list; the branch list declared next shadows it only
        // inside this block.
        if(activity.postIds.contains(stations.get(activity.currentIndex))) {
            ArrayList stations = activity.network.getBranchedStations(resolved);
            // With one station, no dialog is shown and the map moves to it.
            if (stations.size() > 1) {
                String[] list = new String[stations.size()];
                // defaultValue preselects the branch whose name matches the resolved station; with
                // no match it stays 0.
                int defaultValue = 0;
                for(int i=0; i<list.length; i++) {

                    list[i] = ((Station)stations.get(i)).getName();
                    if(list[i].equals(resolved.getName()))
                        defaultValue = i;
                }
                AlertDialog.Builder builder;
                if(VersionUtil.isAboveApi20() == true) {
                    builder = new AlertDialog.Builder(activity);
                } else {
                    builder  = new ThemedDialogBuilder(activity);
                }
                builder.setSingleChoiceItems(list, defaultValue, new MapViewStationChoiceListener(this, stations));
                builder.setTitle(R.string.title_station);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                activity.moveToStation(resolved, false);
            }
        } else {
            // Pages not listed in postIds never prompt and simply show the station.
            activity.moveToStation(resolved, false);
        }
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    public void onPageScrollStateChanged(int position) {
    }
}
