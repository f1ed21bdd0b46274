package com.mellevex.smrt.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference used on API 20 and below in place of the platform class.
 */
public class ThemedListPreference extends ListPreference {

	public ThemedListPreference(Context context) {
		super(context);
	}

	public ThemedListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
