/*
 * Tracks paging on the station screen. Each selected page sets stationPosition and targetName. It
 * either prompts for a branch or posts a delayed refresh of the content indicator. A pending page
 * whose station has more than one branch opens a dialog whose pick goes to
 * StationInfoStationChoiceListener, and no refresh is posted then. Other pages get the refresh
 * after a short delay.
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
 * Page listener for the station pager; onPageSelected(int) is the page-selected callback.
 */
class StationInfoPageChangeListener implements ViewPager.OnPageChangeListener {

    final StationInfoActivity activity;
    final ArrayList stations;

    StationInfoPageChangeListener(final StationInfoActivity activity, final ArrayList stations) {

        this.activity = activity;
        this.stations = stations;
    }

    // Page selected
    @Override
    public void onPageSelected(int position) {

        // The modulo folds a looping pager onto the real stations: with stationCount 6, page 13
        // becomes position 1. A stationCount of zero would throw ArithmeticException.
        activity.stationPosition = position % activity.stationCount;
        Station resolved = activity.routeMap.getAlternateStation(activity.stationAdapter.getStationId(activity.stationPosition));
        activity.targetName = resolved.getId();
        // The runnable is built before the branch check but is posted only on the paths that do
        // not open the dialog.
        StationInfoPageResetRunnable r = new StationInfoPageResetRunnable(this, resolved);
        if (activity.pendingIds.contains(stations.get(activity.stationPosition))) {
            ArrayList stationList = activity.routeMap.getBranchedStations(resolved);
            // A pending page with one branch or none refreshes after 300 ms.
            if (stationList.size() <= 1) {
                activity.stationIndicator.postDelayed(r, 300L);
            } else {
                String[] list = new String[stationList.size()];
                // current preselects the branch whose name matches the resolved station; with no
                // match the first entry stays selected.
                int current = 0;
                for (int index = 0; index < list.length; index++) {
                    list[index] = ((Station) stationList.get(index)).getName();
                    if (list[index].equals(resolved.getName())) {
                        current = index;
                    }
                }
                AlertDialog.Builder builder;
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
            // Pages not listed in pendingIds refresh sooner, after 200 ms.
            activity.stationIndicator.postDelayed(r, 200L);
        }
    }

    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    public void onPageScrollStateChanged(int position) {
    }
}
