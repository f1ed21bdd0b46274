/*
 * Reacts to the favorites input dialog closing by acting on the map's current function. It runs a
 * path search between two chosen station codes, or it selects or shows one chosen station. A
 * missing selection returns early and leaves the map untouched. Every other path, including a
 * function that matches none of the four branches, reaches the shared tail: it dims the map,
 * redraws it and opens the selected station.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

import com.mellevex.data.PathSearcher;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.FavoriteDialog;
import com.mellevex.smrt.dialog.WaitDialog;
import com.mellevex.smrt.resource.FunctionType;

class RouteMapPathDismiss implements DialogInterface.OnDismissListener {
    final RouteMap map;
    final FavoriteDialog inputDialog;

    RouteMapPathDismiss(final RouteMap routeMap, final FavoriteDialog inputDialog2) {
        this.map = routeMap;
        this.inputDialog = inputDialog2;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (map.function == FunctionType.PATH_SEARCH) {
            
            final String startName = inputDialog.getSelectedPathStart();
            final String endName = inputDialog.getSelectedPathEnd();
            // With either end missing, the handler returns before the wait dialog is shown or the
            // map is touched.
            if (startName == null || endName == null) {
                return;
            }
            WaitDialog waitDialog = new WaitDialog(map, R.string.message_searching_path);
            waitDialog.start();

            Station station1 = map.routeData.getStationByCode(startName);
            Station station2 = map.routeData.getStationByCode(endName);
            // The start and end labels show station names, although the dialog supplies codes.
            map.startStation.setText(station1.getName());
            map.endStation.setText(station2.getName());
            PathSearcher pathSearcher = ServiceLocator.getPathSearcher();
            // Each end receives every index that getSameLineIndices returns for its station.
            // searchNow(false) hands its result straight to showPath, so the wait dialog spans the
            // whole search.
            pathSearcher.setStartIndices(map.routeData.getSameLineIndices(station1));
            pathSearcher.setEndIndices(map.routeData.getSameLineIndices(station2));
            map.showPath(pathSearcher.searchNow(false));   
            waitDialog.dismissAndStop();
            
        } else if (map.function == FunctionType.ARRIVAL_INFO) {
            
            final String station = inputDialog.getSelectedStation();
            if (station == null) {
                return;
            }
            map.selectStation(station);
            
            
        } else if (map.function == FunctionType.STATION_INFO) {
                        
            final String station = inputDialog.getSelectedStation();
            final String function = inputDialog.getSelectedFunction();
            if (station == null) {
                return;
            }
            // Update station index
            map.pendingFunction = Integer.parseInt(function);
            map.showStationOnMap(station);
            
        } else if (map.function == FunctionType.MAP_VIEW) {

            final String station = inputDialog.getSelectedStation();
            if (station == null) {
                return;
            }
            map.showStationOnMap(station);
            
        }
        
        // Reached by each branch that did not return early, and by any other function value.
        map.mapView.setDimmed(true);
        map.mapView.invalidate();
        map.openSelectedStation();
    }
}
