package com.mellevex.smrt.preference;

import android.content.DialogInterface;

/**
 * "Yes" on the "station does not exist" dialog opens the station dialog again.
 */
class TabletStationMissingListener implements DialogInterface.OnClickListener {
    TabletStationMissingListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrefTabletActivity.PrefAppSettingFragment.stationDialog.show();
    }
}
