/*
 * Records the tapped list index as the map's pending function, then dismisses the dialog, which
 * fires that dialog's dismiss listener.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

class RouteMapIndexClick implements DialogInterface.OnClickListener {
    final RouteMap map;
    RouteMapIndexClick(RouteMap routeMap) {
        map = routeMap;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        map.pendingFunction = index;
        dialog.dismiss();
    }
}
