package com.mellevex.smrt.gesture;

import android.content.DialogInterface;

/**
 * Cancelling also replays the tap; with no pending line, the result is no selection.
 */
class TapDismissListener implements DialogInterface.OnDismissListener {
	final RouteMapGestureListener owner;
	
	TapDismissListener(RouteMapGestureListener owner){
		this.owner = owner; 
	}

	@Override
    public void onDismiss(DialogInterface dialog) {
      owner.onSingleTapUp(null); // handle the tap again with the chosen line
    }

}
