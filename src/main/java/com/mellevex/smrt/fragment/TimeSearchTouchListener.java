/*
 * Gates touches on its view with the time search mode preference. With the preference off, the
 * realtime switch is set off and the touch is consumed. With it on, the touch passes through to
 * the view.
 */
package com.mellevex.smrt.fragment;

import android.view.MotionEvent;
import android.view.View;

class TimeSearchTouchListener implements View.OnTouchListener {
	final ArrivalInfoFragment fragment;

	TimeSearchTouchListener(ArrivalInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// An unset preference reads as false, so touches are blocked by default.
		boolean timeSearchMode = fragment.preferences.getBoolean("preference_func_time_search_mode", false);

		if (!timeSearchMode) {
			fragment.realtimeSwitch.setChecked(false);
			return true;
		}

		return false;
	}
}
