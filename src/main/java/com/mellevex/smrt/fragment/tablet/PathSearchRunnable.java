/*
 * Runs a path search for a mode index synchronously. It shows a wait dialog, stores the mode and
 * its result on the fragment, displays the result, then closes the dialog.
 */
package com.mellevex.smrt.fragment.tablet;

import com.mellevex.data.PathMode;
import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.WaitDialog;

class PathSearchRunnable implements Runnable {

    PathSearchRunnable(PathInfoFragment fragment, int index) {
    	
    	this.fragment = fragment;
        this.index = index;
    }

    public void run() {

        WaitDialog waitDialog = new WaitDialog(fragment.context, R.string.message_searching);
        waitDialog.start();

        // searchMode is kept on the fragment because later time lookups from the option dialog
        // reuse it.
        fragment.searchMode = PathMode.fromIndex(index, false);
        fragment.pathResult = fragment.pathManager.getResult(fragment.searchMode);
        fragment.displayResult(fragment.pathResult);

        // If getResult or displayResult throws, this line is never reached and the wait dialog
        // stays open.
        waitDialog.dismissAndStop();
    }
    
    final PathInfoFragment fragment;
    final int index;
}
