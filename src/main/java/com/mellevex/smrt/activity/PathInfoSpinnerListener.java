/*
 * Reacts to a day spinner selection by posting a SpinnerSelectRunnable. Spinner positions are
 * compared with pathSearcher.getDayTypeIndex(), so they share one index.
 */
package com.mellevex.smrt.activity;

import android.view.View;
import android.widget.AdapterView;

class PathInfoSpinnerListener implements AdapterView.OnItemSelectedListener {
	final PathInfoActivity activity;

	PathInfoSpinnerListener(PathInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int pos, long id) {
		//Only search when the selected day differs from the current one
		if (activity.pathSearcher.getDayTypeIndex() != pos) {
			// Posting defers the search until the spinner's selection handling returns.
			parent.post(new SpinnerSelectRunnable(this, pos));	
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}
}
