/*
 * Stores the tapped item as the fragment's selectedIndex and closes the dialog; index 1 is never
 * stored, so the earlier value stays.
 */
package com.mellevex.smrt.fragment;

import android.content.DialogInterface;

class PathInfoSelectListener implements DialogInterface.OnClickListener {
	final PathInfoFragment fragment;

	PathInfoSelectListener(PathInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		if (which != 1) {
			fragment.selectedIndex = which;
		}
	}
}
