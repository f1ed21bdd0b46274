/*
 * Reveals the tablet search dropdown on a tap of the field. The owner creates the field with a
 * dropdown height of 0, and this handler widens it to wrap its content; later taps find a non-zero
 * height and change nothing.
 */
package com.mellevex.smrt.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

class TabletSearchFieldClick implements View.OnClickListener {
    final TabletStationSearchClick parent;
    final AutoCompleteTextView searchField;
    TabletSearchFieldClick(TabletStationSearchClick parent, AutoCompleteTextView search) {
        this.parent = parent;
        this.searchField = search;
    }

    @Override
    public void onClick(View v) {
        if (searchField.getDropDownHeight() == 0) {
            searchField.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
