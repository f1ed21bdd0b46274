package com.mellevex.smrt.fragment.tablet;

import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

/**
 * Runs a default path search behind a wait dialog and shows the result on the fragment.
 */
class PathSearchRunnable2 implements Runnable {
    final PathInfoFragment fragment;

    PathSearchRunnable2(PathInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        WaitDialog dialog = new WaitDialog(this.fragment.context, R.string.message_searching);
        dialog.start();
        // The result is kept on the fragment so later handlers read the same search.
        this.fragment.pathResult = this.fragment.pathManager.getResult(this.fragment.searchMode);
        this.fragment.displayResult(this.fragment.pathResult);
        dialog.dismissAndStop();
    }
}
