package com.mellevex.smrt.activity;

import android.app.AlertDialog;
import android.support.v4.view.ed;

import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.util.VersionUtil;

import java.util.ArrayList;

/**
 * Page listener for the station pager; ed's a(int) is the page-selected callback.
 */
class StationInfoPageChangeListener implements ed {

    final StationInfoActivity activity;
    final ArrayList stations;

    StationInfoPageChangeListener(final StationInfoActivity activity, final ArrayList stations) {

        this.activity = activity;
        this.stations = stations;
    }

    // Page selected
    @Override
    public void a(int position) {

        // The modulo keeps the index inside the real page count, e.g. position 13 with 5 pages
        // gives 2.
        activity.pagerPosition = position % activity.pageCount;
        Station resolved = activity.repository.resolveStation(activity.stationAdapter.getStation(activity.pagerPosition));
        activity.stationId = resolved.getId();
        StationInfoPageResetRunnable r = new StationInfoPageResetRunnable(this, resolved);
        // Only pages still in pendingIds ask the user to pick a station; others refresh after 200
        // ms.
        if (activity.pendingIds.contains(stations.get(activity.pagerPosition))) {
            ArrayList stationList = activity.repository.getStationsAt(resolved);
            // With one station or none there is nothing to choose, so the refresh runs after 300
            // ms.
            if (stationList.size() <= 1) {
                activity.viewPager.postDelayed(r, 300L);
            } else {
                String[] list = new String[stationList.size()];
                int current = 0;
                // Preselects the entry whose name matches the resolved station, or the first one
                // if none matches.
                for (int index = 0; index < list.length; index++) {
                    list[index] = ((Station) stationList.get(index)).getName();
                    if (list[index].equals(resolved.getName())) {
                        current = index;
                    }
                }
                AlertDialog.Builder builder;
                // The plain builder is used above API 20, the themed builder below it.
                if(VersionUtil.isAboveApi20() == true) {
                    builder = new AlertDialog.Builder(activity);
                } else {
                    builder  = new ThemedDialogBuilder(activity);
                }
                builder.setSingleChoiceItems(list, current, new StationInfoStationChoiceListener(this, stationList));
                builder.setTitle(R.string.title_station);
                final AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        } else {
            activity.viewPager.postDelayed(r, 200L);
        }
    }

    public void a(int position, float offset, int offsetPixels) {
    }

    public void b(int position) {
    }
}
