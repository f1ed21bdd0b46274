/*
 * Dialog button handler that only closes the dialog, whichever button was pressed.
 */
package com.mellevex.smrt.fragment;

import android.content.DialogInterface;

class PathInfoDismissClickListener implements DialogInterface.OnClickListener {
	final PathInfoFragment fragment;

	PathInfoDismissClickListener(PathInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
