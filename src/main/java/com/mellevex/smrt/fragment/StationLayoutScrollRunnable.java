/*
 * Scrolls the held ScrollView back to position (0, 0) each time it runs.
 */
package com.mellevex.smrt.fragment;

import android.widget.ScrollView;

class StationLayoutScrollRunnable implements Runnable {
	final StationLayoutFragment fragment;
	final ScrollView view;

	StationLayoutScrollRunnable(StationLayoutFragment fragment, ScrollView view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, 0);
	}
}
