/*
 * Handles the tablet's station search button. If the map's first station resolves to coordinates,
 * it only recentres the map there. Otherwise it builds a dialog around an autocomplete field. The
 * field tap, OK and item handlers all hold this listener as parent and reach the tablet through
 * it.
 */
package com.mellevex.smrt.main;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.mellevex.model.Point2;
import com.mellevex.smrt.R;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.util.VersionUtil;

class TabletStationSearchClick implements View.OnClickListener {
    final RouteMapTablet tablet;
    TabletStationSearchClick(RouteMapTablet routeMapTablet) {
        tablet = routeMapTablet;
    }
    
    @Override
    public void onClick(final View v) {
        
        final String currentStation = tablet.mapController.getFirstStationName();
        Point2 currentPoint = tablet.stationRepository.getCoordinates(currentStation);
        // Both coordinates must be non-zero for the shortcut; a zero on either axis opens the
        // search dialog instead.
        if (currentPoint.getX() != 0.0f && currentPoint.getY() != 0.0f) {
            tablet.mapController.moveTo(currentPoint);
            
        } else {
            LayoutInflater factory = (LayoutInflater) tablet.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            final View view = factory.inflate(R.layout.dialog_station_search, null);
            // Suggestions are filtered from the repository's line names and display names.
            FilterableListAdapter adapter = new FilterableListAdapter(tablet, android.R.layout.simple_dropdown_item_1line, 
                    tablet.stationRepository.getLineNames(), tablet.stationRepository.getDisplayNames());
            final AutoCompleteTextView search = 
                    (AutoCompleteTextView) view.findViewById(R.id.preference_init_station);
            search.setAdapter(adapter);
            // A height of 0 hides suggestions until the field is tapped, when
            // TabletSearchFieldClick sets it to wrap content.
            search.setDropDownHeight(0);
            search.setOnClickListener(new TabletSearchFieldClick(this, search));
            
            final AlertDialog.Builder dialogBuilder;
            // Above API 20 the stock AlertDialog.Builder is used; at API 20 or below,
            // ThemedDialogBuilder takes its place.
            if (VersionUtil.isAboveApi20()) {
              dialogBuilder = new AlertDialog.Builder(tablet);
            } else {
              dialogBuilder = new ThemedDialogBuilder(tablet);
            }
            
            dialogBuilder.setTitle(R.string.title_station_search);
            dialogBuilder.setPositiveButton(R.string.common_ok, 
                    new TabletSearchConfirmClick(this, search));
            // With a null listener, Cancel just dismisses the dialog.
            dialogBuilder.setNegativeButton(R.string.common_cancel, null);
            dialogBuilder.setView(view);
    
            final AlertDialog dialog = dialogBuilder.create();			
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            // Set after create() because the item handler needs the built dialog in order to
            // dismiss it.
            search.setOnItemClickListener(new TabletSearchItemClick(this, dialog));                 
            dialog.show();
        }
    }
 
}
