/*
 * Handles a tap on a station suggestion by saving its station code and closing the shared station
 * dialog, all through static members of PrefTabletActivity.
 */
package com.mellevex.smrt.preference;

import android.view.View;
import android.widget.AdapterView;

/**
 * A picked suggestion is saved as the station key and the station dialog closes.
 */
class TabletStationItemClickListener implements AdapterView.OnItemClickListener {
    final PrefTabletActivity.PrefAppSettingFragment fragment;

    TabletStationItemClickListener(PrefTabletActivity.PrefAppSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's text is the station name, and getFirstStationCode turns it into the key that
        // saveStation stores.
        String name = parent.getAdapter().getItem(position).toString();
        PrefTabletActivity.PrefAppSettingFragment.saveStation(
                PrefTabletActivity.stationDb.getFirstStationCode(name));
        PrefTabletActivity.PrefAppSettingFragment.stationDialog.dismiss();
    }
}
