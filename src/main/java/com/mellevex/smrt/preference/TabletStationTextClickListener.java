package com.mellevex.smrt.preference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

/**
 * The first tap on the tablet station field lets the hidden suggestion list grow to its content.
 */
class TabletStationTextClickListener implements View.OnClickListener {
    final PrefTabletActivity.PrefAppSettingFragment fragment;
    final AutoCompleteTextView textView;

    TabletStationTextClickListener(PrefTabletActivity.PrefAppSettingFragment fragment, AutoCompleteTextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // Only a zero height is changed, so later taps leave the height alone.
        if (textView.getDropDownHeight() == 0) {
            textView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
