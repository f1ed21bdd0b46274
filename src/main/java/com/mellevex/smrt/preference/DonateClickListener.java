/*
 * Preference click handler that starts DonatePrefActivity from the settings fragment's activity.
 */
package com.mellevex.smrt.preference;

import android.content.Intent;
import android.preference.Preference;

import com.mellevex.smrt.billing.DonatePrefActivity;

/**
 * Opens the donation screen.
 */
class DonateClickListener implements Preference.OnPreferenceClickListener {
	final PrefFragment fragment;

	DonateClickListener(PrefFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		fragment.startActivity(new Intent(fragment.getActivity(), DonatePrefActivity.class));
		// True tells the preference framework that the click is consumed.
		return true;
	}
}
