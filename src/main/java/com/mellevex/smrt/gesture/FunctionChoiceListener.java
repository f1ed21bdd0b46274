/*
 * Stores the clicked position in owner.selectedFunction and closes the dialog; the dismissal runs
 * ChoiceDismissListener, which reads that value, so storing must come first.
 */
package com.mellevex.smrt.gesture;

import android.content.DialogInterface;

class FunctionChoiceListener implements DialogInterface.OnClickListener {

	final RouteMapGestureListener owner;
	
	FunctionChoiceListener (RouteMapGestureListener owner){
		this.owner = owner; 
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// selectedFunction should be set in onClick
		owner.selectedFunction = which;
		dialog.dismiss();
	}

}
