package com.mellevex.smrt.preference;

import android.view.View;
import android.widget.AdapterView;

/**
 * A picked suggestion is saved as the start station and the dialog closes.
 */
class StationItemClickListener implements AdapterView.OnItemClickListener {
	final PrefFragment fragment;

	StationItemClickListener(PrefFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = parent.getAdapter().getItem(position).toString();
		PrefFragment.saveStation(fragment, fragment.stationDb.getFirstStationCode(name));
		if (fragment.stationDialog != null) {
			fragment.stationDialog.dismiss();
		}
	}
}
