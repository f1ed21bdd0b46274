/*
 * Button handler that only dismisses its dialog, which fires that dialog's dismiss listener.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

class TabletDialogDismissClick implements DialogInterface.OnClickListener {
    final RouteMapTablet tablet;
    TabletDialogDismissClick(RouteMapTablet routeMapTablet) {
        tablet = routeMapTablet;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
