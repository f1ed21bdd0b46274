/*
 * Copies the tapped option's text into the map's stored text and closes the dialog. The index must
 * lie within the options array or the lookup throws.
 */
package com.mellevex.smrt.main;

import android.content.DialogInterface;

class RouteMapOptionClick implements DialogInterface.OnClickListener {
    final RouteMap map;
    final String[] options;
    
    RouteMapOptionClick(final RouteMap routeMap, final String[] options) {
        map = routeMap;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        map.storedText = options[which];
        dialog.dismiss();	
    }

}
