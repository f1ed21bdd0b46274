/*
 * Exit confirmation handler for the tablet route map. It releases the shared services, finishes
 * with a fade transition, and then ends the whole process if the language was changed.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.R;

class RouteMapTabletExitListener implements DialogInterface.OnClickListener {
  final RouteMapTablet tablet;

  RouteMapTabletExitListener(RouteMapTablet tablet) {
    this.tablet = tablet;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    ServiceLocator.release();
    this.tablet.finish();
    this.tablet.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    if (this.tablet.languageChanged) {
      System.exit(0);
    }
  }
}
