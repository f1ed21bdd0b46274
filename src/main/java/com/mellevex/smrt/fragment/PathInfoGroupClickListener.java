/*
 * Handles taps on path result groups. While the database is not loaded, every tap is consumed and
 * does nothing. Even positions open the section dialog. Odd positions return false, so the list's
 * default expand and collapse runs.
 */
package com.mellevex.smrt.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import com.mellevex.model.PathResult;
import com.mellevex.model.PathStatus;

class PathInfoGroupClickListener implements ExpandableListView.OnGroupClickListener {
	final PathInfoFragment fragment;
	final PathResult result;

	PathInfoGroupClickListener(PathInfoFragment fragment, PathResult result) {
		this.fragment = fragment;
		this.result = result;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
		if (result.getStatus() == PathStatus.DB_NOT_LOADED) {
			return true;
		}

		if (position % 2 == 0) {
			fragment.showSectionDialog(position);
			return true;
		}

		return false;
	}
}
