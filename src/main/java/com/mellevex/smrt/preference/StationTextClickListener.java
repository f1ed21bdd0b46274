/*
 * Tapping the station field lets the suggestion list grow to fit its content, but only while the
 * list's drop-down height is still zero.
 */
package com.mellevex.smrt.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

class StationTextClickListener implements View.OnClickListener {
	final PrefFragment fragment;
	final AutoCompleteTextView filterText;

	StationTextClickListener(PrefFragment fragment, AutoCompleteTextView filterText) {
		this.fragment = fragment;
		this.filterText = filterText;
	}

	@Override
	public void onClick(View v) {
		// Any non-zero height is left as it is, so later taps change nothing.
		if (filterText.getDropDownHeight() == 0) {
			filterText.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
