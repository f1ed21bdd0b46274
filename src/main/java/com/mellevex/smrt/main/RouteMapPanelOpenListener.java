/*
 * When the panel opens, this builds help text from the map view's stations and shows it in the
 * help panel. This happens only while markers are shown and at least one station exists. The first
 * station is the start, and a selected index other than -1 names a transit station looked up in
 * the route data. When the station list is empty, the help text is cleared instead.
 */
package com.mellevex.smrt.main;

import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.widget.Panel;

import java.util.ArrayList;

class RouteMapPanelOpenListener implements Panel.OnPanelListener {
  final RouteMap map;

  RouteMapPanelOpenListener(RouteMap rm) {
    this.map = rm;
  }

  @Override
  public void onPanelClosed(Panel panel) {
  }

  @Override
  public void onPanelOpened(Panel panel) {
    ArrayList<Station> stations = map.mapView.getStations();

    if (map.mapView.isShowMarkers() && stations.size() > 0) {
      Station start = stations.get(0);
      // The station suffix is appended only when a name does not already end with it, so no name
      // gets it twice.
      String stStationString = map.resources.getString(R.string.common_station);
      String startName = start.getName();
      if (!startName.endsWith(stStationString)) {
        startName += stStationString;
      }

      String key;
      int startTransit = map.mapView.getSelectedIndex();
      // An index of -1 means no transit station has been picked yet.
      if (startTransit != -1) {
        key = startName;
        String transitName = map.routeData.getStation(startTransit).getName();
        if (!transitName.endsWith(stStationString)) {
          transitName += stStationString;
        }

        key += map.resources.getString(R.string.routemap_help_panel_station_selected);
        key += "\n";
        key += String.format(map.resources.getString(R.string.routemap_help_panel_transit_station_selected), transitName);

        map.helpText.setText(key);
        map.helpPanel.setOpen(true, true);
      } else {
        // This branch uses the start station's raw name, without the suffix added above. It then
        // asks the user to pick a transit station.
        key = start.getName() + map.resources.getString(R.string.routemap_help_panel_station_selected);
        key += "\n";
        key += map.resources.getString(R.string.routemap_help_panel_select_transit_station);
      }
      map.helpText.setText(key);
      map.helpPanel.setOpen(true, true);
      return;
    }

    if (stations.isEmpty()) {
      map.helpText.setCurrentText("");
    }
  }
}
