/*
 * Stores a picked time on the fragment as two-digit strings and marks a search as pending;
 * TimeDismissListener runs that search later.
 */
package com.mellevex.smrt.fragment.tablet;

import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.TimePicker;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final PathInfoFragment fragment;

    TimeSetListener(PathInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        this.fragment.pendingSearch = true;
        Log.d("SmrtExpress", "onTimeSet() hour : " + hour + ", min : " + minute);
        // Values below 10 get a leading zero, so hour 7 and minute 5 become "07" and "05".
        String hourText = hour >= 10 ? String.valueOf(hour) : "0" + hour;
        this.fragment.pickedHour = hourText;
        this.fragment.pickedMinute = (minute >= 10 ? String.valueOf(minute) : "0" + minute);
    }
}
