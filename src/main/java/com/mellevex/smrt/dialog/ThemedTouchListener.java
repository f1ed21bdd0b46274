/*
 * Gives a view a pressed highlight: dark gray on touch down, and transparent again on up, move or
 * cancel. Because move clears the highlight, it stays only until the finger moves.
 */
package com.mellevex.smrt.dialog;

import android.view.MotionEvent;
import android.view.View;

class ThemedTouchListener implements View.OnTouchListener {

    final ThemedDialogBuilder builder;

	ThemedTouchListener(ThemedDialogBuilder builder) {
		this.builder = builder;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundColor(builder.getContext().getResources().getColor(android.R.color.darker_gray));
		}
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundColor(builder.getContext().getResources().getColor(android.R.color.transparent));
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}
