/*
 * Phone settings screen that fills its whole content area with a single PrefFragment.
 */
package com.mellevex.smrt.preference;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Phone settings screen; hosts PrefFragment as its whole content.
 */
public class PrefActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped after recreation, when the saved state already brings the fragment back.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new PrefFragment()).commit();
		}
	}
}
