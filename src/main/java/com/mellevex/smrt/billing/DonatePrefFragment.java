/*
 * Loads the donation preference layout and hands its page entry to a click listener that keeps a
 * reference to this fragment.
 */
package com.mellevex.smrt.billing;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.mellevex.smrt.R;

/**
 * Donation preference; a tap opens the donation page in DonateWebViewActivity.
 */
public class DonatePrefFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_donate);
		// findPreference returns null when the XML has no entry with this key, so the key must
		// match the layout.
		findPreference("preference_donate_page").setOnPreferenceClickListener(new DonatePrefClickListener(this));
	}
}
