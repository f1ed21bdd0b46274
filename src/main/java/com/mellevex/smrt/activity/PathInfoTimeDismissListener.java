/*
 * Applies a time picked in a dialog when that dialog is dismissed. It refreshes the matching
 * spinner, sets the search time and reloads results. A cancel fires before the dismiss, so
 * searchPending lets a cancelled dialog skip this step.
 */
package com.mellevex.smrt.activity;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

import java.util.ArrayList;

class PathInfoTimeDismissListener implements DialogInterface.OnDismissListener {
	final PathInfoTimeTouchListener timeListener;
	final ArrayList items;
	final View view;

	PathInfoTimeDismissListener(PathInfoTimeTouchListener timeListener, ArrayList items, View view) {
		this.timeListener = timeListener;
		this.items = items;
		this.view = view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d("SmrtExpress", "PathInfoActivity.onDismiss() isDirty : " + timeListener.activity.searchPending);
		Log.d("SmrtExpress", "PathInfoActivity.onDismiss() : " + items);
		
		// Only the last collected item counts. The list is cleared in every case, so nothing leaks
		// into the next dialog.
		String selectedItem = null;
		if (items.size() > 0) {
			selectedItem = (String) items.get(items.size()-1);
		}
		items.clear();
		
		// With no selection, or after a cancel, nothing reloads and the flag is reset for the next
		// dialog.
		if (selectedItem != null && !timeListener.activity.searchPending) {
			// The same picked time fills all three slots.
			timeListener.activity.departTimes = new String[] {selectedItem, selectedItem, selectedItem};
			
			final WaitDialog waitDialog = new WaitDialog(timeListener.activity, R.string.message_searching);
			waitDialog.start();
			
			String headline;
			// The view's tag picks the side. "Depart" gives the depart label and spinner, and any
			// other tag gives the arrival ones.
			if (view.getTag().equals("Depart")) {
				headline = timeListener.activity.resources.getString(R.string.common_depart_minimised);
			} else {
				headline = timeListener.activity.resources.getString(R.string.common_arrive_minimised);
			}
			if (view.getTag().equals("Depart")) {
				timeListener.activity.departTimeSpinner.setAdapter(new ArrayAdapter(timeListener.activity,
						android.R.layout.simple_spinner_item, new String[] {headline + " " + selectedItem}));
			} else {
				timeListener.activity.arrivalTimeSpinner.setAdapter(new ArrayAdapter(timeListener.activity,
						android.R.layout.simple_spinner_item, new String[] {headline + " " + selectedItem}));
			}
			
			// Seconds are appended, so "08:30" becomes "08:30:00". The flag is true when the tag
			// is not "Depart".
			timeListener.activity.pathSearcher.searchFrom(selectedItem + ":00", (!view.getTag().equals("Depart")));
			timeListener.activity.reloadResults(true);
			
			waitDialog.dismissAndStop();
			
		} else {
			timeListener.activity.searchPending = false;
		}
	}
}
