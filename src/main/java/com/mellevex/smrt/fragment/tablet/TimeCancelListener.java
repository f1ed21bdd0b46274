/*
 * Clears the fragment's pendingSearch flag when the dialog is cancelled, so the dismiss that
 * follows a cancel starts no search.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.DialogInterface;

class TimeCancelListener implements DialogInterface.OnCancelListener {
    final PathInfoFragment fragment;

    TimeCancelListener(PathInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.fragment.pendingSearch = false;
    }
}
