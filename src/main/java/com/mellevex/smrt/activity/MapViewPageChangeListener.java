package com.mellevex.smrt.activity;

import android.app.AlertDialog;
import android.support.v4.view.ed;

import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.util.VersionUtil;

import java.util.ArrayList;

/**
 * Page listener for the map pager; a(int) handles page selection.
 */
class MapViewPageChangeListener implements ed {

    final MapViewActivity activity;
    final ArrayList stations;

    MapViewPageChangeListener(final MapViewActivity activity, final ArrayList stations) {

        this.activity = activity;
        this.stations = stations;
    }

    // Page selected
    public void a(int index) {

        // The modulo keeps the index in range, e.g. 6 with 4 pages gives 2.
        activity.pagerPosition = index % activity.pageCount;
        Station resolved = activity.repository.resolveStation(activity.pagerAdapter.getStation(activity.pagerPosition));
        activity.stationId = resolved.getId();
        // Pending pages ask for a station; others show the resolved station at once.
        if(activity.pendingIds.contains(stations.get(activity.pagerPosition))) {
            ArrayList stations = activity.repository.getStationsAt(resolved);
            // With one station or none, no dialog is shown and nothing is displayed here.
            if (stations.size() > 1) {
                String[] list = new String[stations.size()];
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
            }
        } else {
            activity.showStation(resolved, false);
        }
    }

    public void a(int position, float offset, int offsetPixels) {
    }

    public void b(int position) {
    }
}
