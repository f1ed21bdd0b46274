package com.mellevex.smrt.preference;

import android.content.DialogInterface;

/**
 * "Yes" on the "station does not exist" dialog opens the station dialog again.
 */
class StationMissingListener implements DialogInterface.OnClickListener {
	final PrefFragment fragment;

	StationMissingListener(PrefFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.stationDialog != null) {
			fragment.stationDialog.show();
		}
	}
}
