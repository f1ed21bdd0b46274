/*
 * Receives a time from the picker and appends it as zero-padded HH:MM to the list shared with
 * PathInfoTimeTouchListener, which also hands that list to the dismiss listener.
 */
package com.mellevex.smrt.activity;

import android.app.TimePickerDialog;
import android.util.Log;
import android.widget.TimePicker;

import java.util.ArrayList;

class PathInfoTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final PathInfoTimeTouchListener parent;
    final ArrayList times;

    PathInfoTimeSetListener(final PathInfoTimeTouchListener parent, final ArrayList times) {

        this.parent = parent;
        this.times = times;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        String hour;
        String min;
        // Values under 10 get a leading zero: 9 and 5 give 09:05, while 14 and 30 give 14:30.
        if(hourOfDay >= 10)
            hour = String.valueOf(hourOfDay);
        else
            hour = "0" + hourOfDay;
        if(minute >= 10)
            min = String.valueOf(minute);
        else
            min = "0" + minute;
        times.add(hour + ":" + min);
        Log.d("SmrtExpress", "onTimeSet() Time : " + times);
    }
}
