/*
 * Dialog button handler for the arrival screen that closes the dialog it is attached to and
 * changes no other state.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;

class ArrivalInfoCloseListener implements DialogInterface.OnClickListener {

    final ArrivalInfoActivity activity;

    ArrivalInfoCloseListener(final ArrivalInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
