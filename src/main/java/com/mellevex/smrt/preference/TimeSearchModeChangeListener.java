package com.mellevex.smrt.preference;

import android.preference.Preference;

/**
 * Accepts every change of the time search mode; the readers pick up the stored value.
 */
class TimeSearchModeChangeListener implements Preference.OnPreferenceChangeListener {
	final PrefFragment fragment;

	TimeSearchModeChangeListener(PrefFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
