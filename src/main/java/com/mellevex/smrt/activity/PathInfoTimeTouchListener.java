/*
 * Opens a time picker when a finger lifts from a depart or arrival time field. The picker starts
 * at the time shown in that field's spinner, or otherwise at the searcher's time for the current
 * path type. A new list gathers the picked time through PathInfoTimeSetListener, and the same
 * list, with the view, goes to the dismiss listener.
 */
package com.mellevex.smrt.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.mellevex.smrt.dialog.ThemedTimePickerDialog;

import java.util.ArrayList;

class PathInfoTimeTouchListener implements View.OnTouchListener {

    final PathInfoActivity activity;

    PathInfoTimeTouchListener(final PathInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Only ACTION_UP opens the picker, so one tap opens one dialog; returning true for every
        // event consumes the whole gesture.
        if(event.getAction() == MotionEvent.ACTION_UP) {

            ArrayList currentTime = new ArrayList();
            PathInfoTimeSetListener listener = new PathInfoTimeSetListener(this, currentTime);

            String[] times;
            SpinnerAdapter timeAdapter;
            // Any tag other than "Depart" is treated as the arrival field; a null tag would throw
            // here.
            if(view.getTag().equals("Depart")) {
                times = activity.pathSearcher.getDepartTime(this.activity.pathType).split(":");
                timeAdapter = this.activity.departTimeSpinner.getAdapter();
            } else {
                times = activity.pathSearcher.getArrivalTime(this.activity.pathType).split(":");
                timeAdapter = this.activity.arrivalTimeSpinner.getAdapter();
            }
            // Prefer the HH:MM shown in the spinner's first item
            String itemValue = (String)timeAdapter.getItem(0);
            int positionStart = itemValue.indexOf(":");
            if(positionStart != -1) {
                // This takes the five characters around the first colon, so "Dep 07:45" yields
                // "07:45", which replaces the searcher's time.
                String timeString = itemValue.substring(positionStart - 2, positionStart + 3);
                times = timeString.split(":");
            }
            // parseInt throws NumberFormatException if either part is not numeric.
            final int defaultHour = Integer.parseInt(times[0]);
            final int defaultMinute = Integer.parseInt(times[1]);

            final ThemedTimePickerDialog dialog = new ThemedTimePickerDialog(activity, listener, defaultHour, defaultMinute,
                    true);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialog.setOnCancelListener(new PathInfoTimeCancelListener(this));
            // Both listeners are attached after show(), but cancel and dismiss can only happen
            // later, so they still fire.
            dialog.setOnDismissListener(new PathInfoTimeDismissListener(this, currentTime, view));
        }
        return true;
    }
}
