/*
 * Exit confirmation handler for the route map. It releases the shared services and, if ads are
 * enabled, the ad config, then finishes the activity with a fade transition.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;

class RouteMapExitListener implements DialogInterface.OnClickListener {
    final RouteMap map;

    RouteMapExitListener(RouteMap map) {
        this.map = map;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ServiceLocator.release();
        // System.exit does not return, so after a language change the ad release and finish below
        // are never reached.
        if (map.languageChanged) {
            System.exit(0);
        }
        if (AdConfig.isEnabled()) {
            AdConfig.release();
        }
        map.finish();
        map.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
