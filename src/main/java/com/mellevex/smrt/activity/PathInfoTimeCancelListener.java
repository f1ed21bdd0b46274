/*
 * Marks a cancelled time dialog by setting searchPending. PathInfoTimeDismissListener then sees the
 * flag, skips the selection and clears it again.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.util.Log;

class PathInfoTimeCancelListener implements DialogInterface.OnCancelListener {
	final PathInfoTimeTouchListener timeListener;

	PathInfoTimeCancelListener(PathInfoTimeTouchListener timeListener) {
		this.timeListener = timeListener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d("SmrtExpress", "PathInfoActivity.onCancel()");
		timeListener.activity.searchPending = true;
	}
}
