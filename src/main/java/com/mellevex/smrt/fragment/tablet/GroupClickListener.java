/*
 * Decides what a tap on a group of the path result list does. Group 0 and the other even groups
 * open the fragment's section dialog. Odd groups return false so the list handles the tap itself,
 * and so do even groups after group 0 once the status is TIME_OVER.
 */
package com.mellevex.smrt.fragment.tablet;

import android.view.View;
import android.widget.ExpandableListView;

import com.mellevex.model.PathResult;
import com.mellevex.model.PathStatus;

class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final PathInfoFragment fragment;
    final PathResult pathResult;

    GroupClickListener(PathInfoFragment fragment, PathResult pathResult) {
        this.fragment = fragment;
        this.pathResult = pathResult;
    }

    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long rowId) {
        // Starts as true, so when the database is not loaded every tap is swallowed and no dialog
        // opens.
        boolean isExpandable = true;
        // Returning true consumes the click, so the group does not expand
        if (pathResult.getStatus() != PathStatus.DB_NOT_LOADED) {
            if (groupPosition == 0) {
                this.fragment.showSectionDialog(groupPosition);
            } else if (groupPosition % 2 != 0 || pathResult.getStatus() == PathStatus.TIME_OVER) {
                isExpandable = false;
            } else {
                this.fragment.showSectionDialog(groupPosition);
            }
        }
        return isExpandable;
    }
}
