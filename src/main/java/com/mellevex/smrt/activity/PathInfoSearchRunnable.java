/*
 * Runs a path search while a wait dialog is shown. It stores the result for the current path type
 * and reloads the result pages, then dismisses the dialog, hides the soft keyboard and closes the
 * search panel.
 */
package com.mellevex.smrt.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

class PathInfoSearchRunnable implements Runnable {

    final PathInfoActivity activity;

    PathInfoSearchRunnable(final PathInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {

        WaitDialog wd = new WaitDialog(this.activity, R.string.message_searching);
        wd.start();

        // The search runs before the pages are reloaded so the path uses current data.
        this.activity.pathSearcher.searchNow(false);
        // The result is read after searchNow returns, so it reflects this search and the
        // activity's current pathType.
        this.activity.pathResult = this.activity.pathSearcher.getResult(this.activity.pathType);
        this.activity.reloadResults(false);

        wd.dismissAndStop();

        InputMethodManager imm = (InputMethodManager)this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view holds focus; in that case the keyboard is left as
        // it is.
        if(this.activity.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

        this.activity.searchPanel.setOpen(false, true);
    }
}
