/*
 * Once the station dialog is on screen, moves focus to its name field and asks the input method to
 * show the keyboard for it.
 */
package com.mellevex.smrt.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

/**
 * When the station dialog opens, the search field gets the focus and the soft keyboard.
 */
class StationDialogShowListener implements DialogInterface.OnShowListener {
	final PrefFragment fragment;
	final AutoCompleteTextView filterText;

	StationDialogShowListener(PrefFragment fragment, AutoCompleteTextView filterText) {
		this.fragment = fragment;
		this.filterText = filterText;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Focus is requested first because the input method shows the keyboard for the focused
		// view.
		filterText.requestFocus();
		InputMethodManager imm = (InputMethodManager) filterText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(filterText, InputMethodManager.SHOW_IMPLICIT);
	}
}
