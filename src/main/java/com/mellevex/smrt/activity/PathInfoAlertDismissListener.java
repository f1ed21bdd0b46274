package com.mellevex.smrt.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler for PathInfoActivity that only dismisses the dialog.
 */
class PathInfoAlertDismissListener implements DialogInterface.OnClickListener {
	final PathInfoActivity activity;

	PathInfoAlertDismissListener(PathInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
