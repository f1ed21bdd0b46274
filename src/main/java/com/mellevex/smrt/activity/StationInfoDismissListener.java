package com.mellevex.smrt.activity;

import android.content.DialogInterface;

/**
 * OK button for the favorite dialog when the station is already saved. It only dismisses the
 * dialog.
 */
class StationInfoDismissListener implements DialogInterface.OnClickListener {
	final StationInfoActivity activity;

	StationInfoDismissListener(StationInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
