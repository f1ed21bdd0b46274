/*
 * Acts on a train picked from a section's list once its dialog closes. If an index was chosen and
 * the item is neither time-over nor ready text, it parses the time, line name and express flag. It
 * then calls selectTrain and always resets the selection afterwards.
 */
package com.mellevex.smrt.fragment;

import android.content.DialogInterface;
import android.util.Log;

import com.mellevex.model.Section;
import com.mellevex.smrt.R;

import java.util.ArrayList;

class PathInfoTrainDismissListener implements DialogInterface.OnDismissListener {
	final PathInfoFragment fragment;
	final ArrayList list;
	final boolean last;
	final Section section;

	PathInfoTrainDismissListener(PathInfoFragment fragment, ArrayList list, boolean last, Section section) {
		this.fragment = fragment;
		this.list = list;
		this.last = last;
		this.section = section;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// -1 means nothing was picked; returning here skips the reset, which is harmless since the
		// index is already -1.
		if (fragment.selectedIndex == -1) return;

		String item = (String) list.get(fragment.selectedIndex);
		if (item.indexOf(fragment.res.getString(R.string.common_timeover)) == -1 &&
		    item.indexOf(fragment.res.getString(R.string.common_ready)) == -1) {

			// The arrival side starts from the section's last station, otherwise from its first.
			int sourceId = last ? section.getLastStation() : section.getFirstStation();
			boolean isExpress = item.endsWith("R)");
			// Same parsing as the navigation buttons: for "A: 12:34:56 (B)" the time is "12:34:56"
			// and the line name is "B".
			String time = item.substring(item.indexOf(":") + 2, item.indexOf(":") + 10);
			String lineName = item.substring(item.indexOf("(") + 1, item.indexOf(")"));

			Log.d("SmrtExpress", "selectTrain() " + section.getPath() + "");

			fragment.selectTrain(time, sourceId, lineName, isExpress, last);
		}

		// Cleared so the next dialog does not reuse this pick.
		fragment.selectedIndex = -1;
	}
}
