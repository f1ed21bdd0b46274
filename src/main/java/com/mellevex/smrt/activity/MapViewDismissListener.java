/*
 * Dialog button handler for the map screen that only dismisses the dialog it is attached to.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;

class MapViewDismissListener implements DialogInterface.OnClickListener {

    final MapViewActivity activity;

    MapViewDismissListener(final MapViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();
    }
}
