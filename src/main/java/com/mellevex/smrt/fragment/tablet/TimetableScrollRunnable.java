/*
 * Scrolls the timetable to the current hour by summing the heights of all earlier rows. getHeight
 * is 0 until the rows are laid out, so this must run after layout.
 */
package com.mellevex.smrt.fragment.tablet;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mellevex.a.timetable.TimeUtils;
import com.mellevex.smrt.R;

class TimetableScrollRunnable implements Runnable {
    final TimetableFragment fragment;
    final View view;

    TimetableScrollRunnable(TimetableFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        ScrollView scrollView = this.view.findViewById(R.id.timetable_scroll_layout);
        int hour = TimeUtils.now().getHours();
        // Hours up to 3 o'clock belong to the end of the previous service day
        if (hour <= 3) {
            hour = 25;
        }
        LinearLayout rows = (LinearLayout) scrollView.getChildAt(0);
        int offset = 0;
        // Two rows per hour, counted from 5 o'clock. At hour 8 the first 6 rows are summed, and at
        // 25 the first 40. Hour 4 gives a negative count, so the offset stays 0.
        for (int index = 0; index < (hour - 5) * 2; index++) {
            offset += rows.getChildAt(index).getHeight();
        }
        scrollView.smoothScrollTo(0, offset);
    }
}
