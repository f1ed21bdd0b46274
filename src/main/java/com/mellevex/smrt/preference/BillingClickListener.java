/*
 * Preference click handler that starts BillingPrefActivity from the settings fragment's activity.
 */
package com.mellevex.smrt.preference;

import android.content.Intent;
import android.preference.Preference;

import com.mellevex.smrt.billing.BillingPrefActivity;

/**
 * Opens the ad-removal screen.
 */
class BillingClickListener implements Preference.OnPreferenceClickListener {
	final PrefFragment fragment;

	BillingClickListener(PrefFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		fragment.startActivity(new Intent(fragment.getActivity(), BillingPrefActivity.class));
		// Returning true marks the click as handled, so the preference does no default action of
		// its own.
		return true;
	}
}
