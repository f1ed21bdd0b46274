package com.mellevex.smrt.fragment;

import android.content.DialogInterface;
import android.util.Log;

import com.mellevex.model.Section;
import com.mellevex.smrt.R;

import java.util.ArrayList;

/**
 * After the train dialog closes, selects the train picked there.
 */
class PathInfoTrainDismissListener implements DialogInterface.OnDismissListener {
	final PathInfoFragment fragment;
	final ArrayList list;
	final boolean upward;
	final Section trainInfo;

	PathInfoTrainDismissListener(PathInfoFragment fragment, ArrayList list, boolean upward, Section trainInfo) {
		this.fragment = fragment;
		this.list = list;
		this.upward = upward;
		this.trainInfo = trainInfo;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// -1 means no choice, so nothing is done.
		if (fragment.selectedIndex == -1) return;

		String item = (String) list.get(fragment.selectedIndex);
		// Index 4 is taken as the express item; the result is not passed on below.
		boolean isExpress = (fragment.selectedIndex == 4);
		// Time-over and not-ready items have no train to select.
		if (item.indexOf(fragment.res.getString(R.string.common_timeover)) == -1 &&
		    item.indexOf(fragment.res.getString(R.string.common_ready)) == -1) {

			// Going upward starts from the section's last station, otherwise from its first.
			int sourceId = upward ? trainInfo.getLastStation() : trainInfo.getFirstStation();
			boolean isRTo = item.endsWith("R)");
			// Reads the time and line name in the same format as the previous/next buttons.
			String time = item.substring(item.indexOf(":") + 2, item.indexOf(":") + 10);
			String lineName = item.substring(item.indexOf("(") + 1, item.indexOf(")"));

			Log.d("SmrtExpress", "selectTrain() " + trainInfo.getPath() + "");

			fragment.selectTrain2(time, sourceId, lineName, isRTo, upward);
		}

		// Resets the choice so a later dismiss with no pick does nothing.
		fragment.selectedIndex = -1;
	}
}
