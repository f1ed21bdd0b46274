package com.mellevex.smrt.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Empties the station search field on every touch. Returning false leaves the touch unconsumed, so
 * the field still handles it.
 */
class SearchTouchClearListener implements View.OnTouchListener {
	final StationInfoActivity activity;

	SearchTouchClearListener(StationInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		activity.searchField.setText("");
		return false;
	}
}
