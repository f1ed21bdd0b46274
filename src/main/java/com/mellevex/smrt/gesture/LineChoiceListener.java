/*
 * Stores the line code at the clicked position in owner.pendingLine and closes the chooser;
 * TapDismissListener then calls onSingleTapUp(null), which looks up the station on that line.
 */
package com.mellevex.smrt.gesture;

import android.content.DialogInterface;

class LineChoiceListener implements DialogInterface.OnClickListener {
	final RouteMapGestureListener owner; 
	final String[] lines;
	
	LineChoiceListener(RouteMapGestureListener owner, String[] lines){
		this.owner = owner;
		this.lines = lines;
	}
	
	@Override
    public void onClick(DialogInterface dialog, final int which) {
            owner.pendingLine = lines[which];            
            dialog.dismiss();
    }
}
