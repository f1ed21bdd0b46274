/*
 * Click handler for the station info screen's dialog: whichever button is pressed, it only
 * dismisses the dialog that raised the click.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;

class StationInfoCloseListener implements DialogInterface.OnClickListener {

    final StationInfoActivity activity;

    StationInfoCloseListener(final StationInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
