/*
 * Toggle callback that copies the latest checked state into the route map's toggleState field.
 */
package com.mellevex.smrt.main;

import com.mellevex.smrt.database.ToggleListener;

class RouteMapFlagListener extends ToggleListener {
  final RouteMap map;

  RouteMapFlagListener(RouteMap map) {
    this.map = map;
  }

  @Override
  public void onToggle(boolean isChecked) {
    this.map.toggleState = isChecked;
  }
}
