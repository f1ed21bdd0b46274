/*
 * Runs when the station-info function chooser closes, reading the pick that FunctionChoiceListener
 * stored just before dismissing. With no pick (-1) it closes the help panel and clears the map
 * selection; otherwise it opens the detail for the first selected station and resets the pick.
 */
package com.mellevex.smrt.gesture;

import android.content.DialogInterface;

class ChoiceDismissListener implements DialogInterface.OnDismissListener {
	final RouteMapGestureListener owner;
	final boolean reopenDetail;
	
	ChoiceDismissListener (RouteMapGestureListener owner, boolean reopenDetail){
		this.owner = owner;
		this.reopenDetail = reopenDetail;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (owner.selectedFunction == -1) {
	        if (owner.helpPanel != null) {
	          owner.helpPanel.setOpen(false, true);
	        }
	        owner.mapState.clearState();
	      } else {
	        if (owner.mapState.getStations().size() == 0) {
	          return;
	        }
	        String target = owner.mapState.getFirstStationName();
	        if (target == null) {
	          return;
	        }
	        if (!owner.routeEngine.isStationActive(target)) {
	          // For a station that routeEngine reports inactive, picks from 3 up shift by two,
	          // e.g. 3 becomes 5.
	          if (owner.selectedFunction >= 3) {
	            owner.selectedFunction = owner.selectedFunction + 2;
	          }
	        }
	        owner.openDetail( reopenDetail );
	        owner.selectedFunction = -1;
	      }
	}

}
