package com.mellevex.smrt.activity;

import android.content.DialogInterface;

/**
 * Closes the dialog without changing anything else in the activity.
 */
class StationInfoDismissListener implements DialogInterface.OnClickListener {

    final StationInfoActivity activity;

    StationInfoDismissListener(final StationInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
