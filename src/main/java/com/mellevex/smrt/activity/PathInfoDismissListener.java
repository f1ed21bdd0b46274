package com.mellevex.smrt.activity;

import android.content.DialogInterface;

/**
 * Dialog button handler for PathInfoActivity that only dismisses the dialog.
 */
class PathInfoDismissListener implements DialogInterface.OnClickListener {
	final PathInfoActivity activity;

	PathInfoDismissListener(PathInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
