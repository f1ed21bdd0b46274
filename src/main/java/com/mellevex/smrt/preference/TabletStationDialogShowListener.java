/*
 * Tablet counterpart of the phone station dialog's show handler. Once the dialog appears, its text
 * field takes the focus and the keyboard is requested for it.
 */
package com.mellevex.smrt.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

/**
 * When the tablet station dialog shows, the field takes the focus and the soft keyboard opens.
 */
class TabletStationDialogShowListener implements DialogInterface.OnShowListener {
    final PrefTabletActivity.PrefAppSettingFragment fragment;
    final AutoCompleteTextView textView;

    TabletStationDialogShowListener(PrefTabletActivity.PrefAppSettingFragment fragment, AutoCompleteTextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        textView.requestFocus();
        InputMethodManager imm = (InputMethodManager) textView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT flags the request as not directly asked for by the user, so the system may
        // skip or hide the keyboard.
        imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
    }
}
