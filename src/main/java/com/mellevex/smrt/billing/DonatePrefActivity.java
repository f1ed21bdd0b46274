/*
 * Donation screen that fills its whole content area with a single DonatePrefFragment.
 */
package com.mellevex.smrt.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Donation screen; hosts DonatePrefFragment as its whole content.
 */
public class DonatePrefActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start, because a recreated activity gets its fragment back from the
		// saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new DonatePrefFragment()).commit();
		}
	}
}
