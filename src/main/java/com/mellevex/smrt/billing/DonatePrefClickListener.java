/*
 * Starts DonateWebViewActivity from the hosting fragment's activity when the donation preference
 * is clicked.
 */
package com.mellevex.smrt.billing;

import android.content.Intent;
import android.preference.Preference;

class DonatePrefClickListener implements Preference.OnPreferenceClickListener {
	final DonatePrefFragment fragment;

	DonatePrefClickListener(DonatePrefFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onPreferenceClick(Preference preference) {
		final Intent intent = new Intent(fragment.getActivity(), DonateWebViewActivity.class);
		fragment.startActivity(intent);
		// Returning false reports the click as unhandled, so the preference's default handling
		// still runs.
		return false;
	}
}
