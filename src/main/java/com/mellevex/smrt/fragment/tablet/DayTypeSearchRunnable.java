package com.mellevex.smrt.fragment.tablet;

import com.mellevex.a.timetable.DayType;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

/**
 * Runs the path search again on the chosen day type behind a wait dialog and shows the result on
 * the fragment.
 */
class DayTypeSearchRunnable implements Runnable {
    final PathInfoFragment fragment;
    final int dayIndex;

    DayTypeSearchRunnable(PathInfoFragment fragment, int dayIndex) {
        this.fragment = fragment;
        this.dayIndex = dayIndex;
    }

    @Override
    public void run() {
        WaitDialog dialog = new WaitDialog(this.fragment.context, R.string.message_searching);
        dialog.start();
        this.fragment.pathManager.searchOnDay(DayType.fromIndex(this.dayIndex), false);
        // The result is kept on the fragment so later handlers read the same search.
        this.fragment.pathResult = this.fragment.pathManager.getResult(this.fragment.searchMode);
        this.fragment.displayResult(this.fragment.pathResult);
        dialog.dismissAndStop();
    }
}
