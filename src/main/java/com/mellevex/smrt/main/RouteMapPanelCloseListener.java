/*
 * Panel listener that does nothing on close and has the route map refresh its search layout when
 * the panel opens.
 */
package com.mellevex.smrt.main;

import com.mellevex.smrt.widget.Panel;

class RouteMapPanelCloseListener implements Panel.OnPanelListener {
  final RouteMap map;

  RouteMapPanelCloseListener(RouteMap map) {
    this.map = map;
  }

  @Override
  public void onPanelClosed(Panel panel) {
  }

  @Override
  public void onPanelOpened(Panel panel) {
    this.map.updateSearchLayout();
  }
}
