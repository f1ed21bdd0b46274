package com.mellevex.smrt.preference;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

/**
 * OK button: the typed station name is turned into its station key and saved; a name that matches
 * no station gives a null key, for which saveStation shows the "does not exist" dialog.
 */
class StationOkListener implements DialogInterface.OnClickListener {
	final PrefFragment fragment;
	final AutoCompleteTextView filterText;

	StationOkListener(PrefFragment fragment, AutoCompleteTextView filterText) {
		this.fragment = fragment;
		this.filterText = filterText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = filterText.getText().toString();
		PrefFragment.saveStation(fragment, fragment.stationDb.getFirstStationCode(name));
	}
}
