package com.mellevex.smrt.preference;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Starting at the last location makes the fixed zoom and start station unused, so both are
 * disabled while it is on (the same rule PrefFragment applies when the screen opens).
 */
class LastLocationChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefFragment fragment;
	final ListPreference prefZoom;
	final Preference prefStation;

	LastLocationChangeListener(PrefFragment fragment, ListPreference prefZoom, Preference prefStation) {
		this.fragment = fragment;
		this.prefZoom = prefZoom;
		this.prefStation = prefStation;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean startAtLast = (Boolean) newValue;
		prefZoom.setEnabled(!startAtLast);
		prefStation.setEnabled(!startAtLast);
		return true;
	}
}
