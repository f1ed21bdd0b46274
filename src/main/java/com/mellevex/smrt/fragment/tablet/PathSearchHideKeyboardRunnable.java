/*
 * Runs a path search in the fragment's current mode behind a wait dialog and stores and shows the
 * result. It then hides the soft keyboard and closes the search panel.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

class PathSearchHideKeyboardRunnable implements Runnable {
    final PathInfoFragment fragment;

    PathSearchHideKeyboardRunnable(PathInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        WaitDialog dialog = new WaitDialog(this.fragment.context, R.string.message_searching);
        dialog.start();
        this.fragment.pathResult = this.fragment.pathManager.search(this.fragment.searchMode, false);
        this.fragment.displayResult(this.fragment.pathResult);
        dialog.dismissAndStop();
        InputMethodManager inputMethodManager = (InputMethodManager) this.fragment.context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token; with nothing focused
        // this step is skipped, but the panel still closes.
        if (this.fragment.getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    this.fragment.getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        this.fragment.searchPanel.setOpen(false, true);
    }
}
