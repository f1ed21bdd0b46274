/*
 * Dialog button handler for the arrival screen that dismisses its dialog and leaves the activity
 * and its data untouched.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;

class ArrivalInfoDismissListener implements DialogInterface.OnClickListener {

    final ArrivalInfoActivity activity;

    ArrivalInfoDismissListener(final ArrivalInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
