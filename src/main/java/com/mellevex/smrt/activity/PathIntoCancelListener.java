/*
 * Marks a cancelled time dialog by setting searchPending. PathIntoDismissListener then sees the
 * flag, skips the selection and clears it again.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.util.Log;

class PathIntoCancelListener implements DialogInterface.OnCancelListener {
	final PathInfoTimeTouchListener timeListener;

	PathIntoCancelListener(PathInfoTimeTouchListener timeListener) {
		this.timeListener = timeListener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d("SmrtExpress", "PathIntoActivity.onCancel()");
		timeListener.activity.searchPending = true;
	}
}
