/*
 * Finishes the hosting activity when the dialog closes; the fragment's context must be an
 * Activity, or the cast fails.
 */
package com.mellevex.smrt.fragment;

import android.app.Activity;
import android.content.DialogInterface;

class StationExitDismissListener implements DialogInterface.OnDismissListener {
	final StationExitFragment fragment;

	StationExitDismissListener(StationExitFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		((Activity) fragment.context).finish();
	}

}
