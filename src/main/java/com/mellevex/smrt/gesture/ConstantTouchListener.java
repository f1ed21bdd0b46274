/*
 * Touch listener with a fixed answer: showFragment installs it with true while a fragment is
 * shown, so touches there are consumed, and with false after removal.
 */
package com.mellevex.smrt.gesture;

import android.view.MotionEvent;
import android.view.View;

class ConstantTouchListener implements View.OnTouchListener {
	final RouteMapGestureListener owner;
	final boolean consumeTouch;
	
	ConstantTouchListener(RouteMapGestureListener owner, boolean consumeTouch) {
		this.owner = owner;
		this.consumeTouch = consumeTouch;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
        return consumeTouch;
}
}
