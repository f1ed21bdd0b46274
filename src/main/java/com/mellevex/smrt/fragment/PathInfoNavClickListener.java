/*
 * Moves the path result to the previous or next train. It builds the first section's info and
 * picks entry 0 for "prev" or entry 2 otherwise. It then shows a toast for a missing, time-over or
 * ready entry, or parses the entry and selects that train.
 */
package com.mellevex.smrt.fragment;

import android.view.View;
import android.widget.Toast;

import com.mellevex.model.Section;
import com.mellevex.smrt.R;

class PathInfoNavClickListener implements View.OnClickListener {
	final PathInfoFragment fragment;

	PathInfoNavClickListener(PathInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Any tag other than "prev" counts as the next direction; a missing tag throws here.
		boolean shiftLeft = v.getTag().equals("prev");
		Section firstSection = (Section) fragment.pathService.getResult(fragment.mode).getSections().get(0);

		String item = (String) fragment.buildSectionInfo(firstSection, 0,
				false,
				fragment.previousLabel, fragment.currentLabel, fragment.nextLabel,
				fragment.expressLabel, fragment.timeoverLabel, fragment.selectLastLabel).get(shiftLeft ? 0 : 2);

		// A "null" inside the built text means the data behind it is missing.
		if (item.contains("null")) {
			Toast.makeText(fragment.getActivity(), R.string.message_databse_not_prepared, Toast.LENGTH_LONG).show();

		} else if (item.contains(fragment.res.getString(R.string.common_timeover))) {
			Toast.makeText(fragment.getActivity(), R.string.path_result_nav_next_not_exist, Toast.LENGTH_LONG).show();

		} else if (item.contains(fragment.res.getString(R.string.common_ready))) {
			Toast.makeText(fragment.getActivity(), R.string.path_result_nav_prev_not_exist, Toast.LENGTH_LONG).show();

		} else {
			int sourceId = (Integer) firstSection.getPath().get(0);
			// Express entries end with "R)".
			boolean isExpress = item.endsWith("R)");
			// Takes 8 characters starting two after the first colon; for an item "A: 12:34:56 (B)"
			// this gives "12:34:56".
			String time = item.substring(item.indexOf(":") + 2, item.indexOf(":") + 10);
			// The line name lies between the first "(" and the first ")"; in the example above it
			// is "B".
			String lineName = item.substring(item.indexOf("(") + 1, item.indexOf(")"));

			fragment.selectTrain(time, sourceId, lineName, isExpress, false);
		}
	}
}
