/*
 * Click handler that does nothing, used for the OK button of the no-network alert so pressing it
 * only closes the dialog.
 */
package com.mellevex.smrt.gesture;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final RouteMapGestureListener owner;
	
	NoOpClickListener (RouteMapGestureListener owner){
		this.owner = owner; 
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
