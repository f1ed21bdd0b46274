/*
 * Tablet version of acting on the favorites dialog closing, chosen by the tablet's current
 * function. It runs a path search between two station codes and shows the route, or it shows one
 * chosen station. A missing selection returns early and leaves the map untouched. Every other
 * path, including a function that matches none of the four branches, dims the map, redraws it and
 * shows the function fragment.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

import com.mellevex.data.PathSearcher;
import com.mellevex.data.ServiceLocator;
import com.mellevex.model.Station;
import com.mellevex.smrt.dialog.FavoriteDialog;
import com.mellevex.smrt.resource.FunctionType;

class TabletDialogDismiss implements DialogInterface.OnDismissListener {
    final RouteMapTablet tablet;
    final FavoriteDialog inputDialog;
    TabletDialogDismiss(final RouteMapTablet routeMapTablet, final FavoriteDialog inputDialog2) {
        tablet = routeMapTablet;
        inputDialog = inputDialog2;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (tablet.currentFunction == FunctionType.PATH_SEARCH) {
                        
            final String startName = inputDialog.getSelectedPathStart();
            final String endName = inputDialog.getSelectedPathEnd();
            // With either end missing, nothing is searched and the map is left as it was.
            if (startName == null || endName == null) {
                return;
            }
            
            Station station1 = tablet.stationRepository.getStationByCode(startName);
            Station station2 = tablet.stationRepository.getStationByCode(endName);
            PathSearcher pathSearcher = ServiceLocator.getPathSearcher();
            // Each end receives every index getSameLineIndices returns for its station, and
            // searchNow(false) hands its result straight to showRoute.
            pathSearcher.setStartIndices(tablet.stationRepository.getSameLineIndices(station1));
            pathSearcher.setEndIndices(tablet.stationRepository.getSameLineIndices(station2));
            tablet.showRoute(pathSearcher.searchNow(false));   
            
        } else if (tablet.currentFunction == FunctionType.ARRIVAL_INFO) {
            
            final String station = inputDialog.getSelectedStation();
            if (station == null) {
                return;
            }
            tablet.showStation(station);
            
            
        } else if (tablet.currentFunction == FunctionType.STATION_INFO) {
                        
            final String station = inputDialog.getSelectedStation();
            final String function = inputDialog.getSelectedFunction();
            if (station == null) {
                return;
            }
            // Update station index
            tablet.selectedStationId = Integer.parseInt(function);
            tablet.showStation(station);
            
        } else if (tablet.currentFunction == FunctionType.MAP_VIEW) {
                        
            final String station = inputDialog.getSelectedStation();
            if (station == null) {
                return;
            }
            tablet.showStation(station);
            
        }
        
        // Reached by each branch that did not return early, and by any other function value.
        tablet.mapController.setDimmed(true);
        tablet.mapController.invalidate();
        tablet.showFunctionFragment();
    }
}
