/*
 * Runs a path search from the picked time once the time dialog is dismissed, using the hour,
 * minute and pendingSearch flag that TimeSetListener left on the fragment, and shows the result
 * behind a wait dialog.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.DialogInterface;

import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

class TimeDismissListener implements DialogInterface.OnDismissListener {
    final PathInfoFragment fragment;
    final boolean isTimeSearch;

    TimeDismissListener(PathInfoFragment fragment, boolean isTimeSearch) {
        this.fragment = fragment;
        this.isTimeSearch = isTimeSearch;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Dismissing without a picked hour, or after a cancel has cleared pendingSearch, does
        // nothing. For example, hour "07" and minute "05" give the start time "07:05:00".
        if (this.fragment.pickedHour != null && !this.fragment.pickedHour.equals("") && this.fragment.pendingSearch) {
            this.fragment.pendingSearch = false;
            WaitDialog dialog = new WaitDialog(this.fragment.context, R.string.message_searching_path);
            dialog.start();
            this.fragment.pathManager.searchFrom(this.fragment.pickedHour + ":" + this.fragment.pickedMinute + ":00",
                    this.isTimeSearch);
            // The search returns the best route; the page shows the result of its own mode.
            this.fragment.pathResult = this.fragment.pathManager.getResult(this.fragment.searchMode);
            this.fragment.displayResult(this.fragment.pathResult);
            dialog.dismissAndStop();
            // Clearing the picked time means a later dismissal searches again only after a new
            // time is set.
            this.fragment.pickedHour = "";
            this.fragment.pickedMinute = "";
        }
    }
}
