/*
 * Dialog button handler that only dismisses the dialog it belongs to; it never reads the route map
 * it stores.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

class RouteMapCancelListener implements DialogInterface.OnClickListener {
    final RouteMap map;

    RouteMapCancelListener(RouteMap rm) {
        this.map = rm;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
