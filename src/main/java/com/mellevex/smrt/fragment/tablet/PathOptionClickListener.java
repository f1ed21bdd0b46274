/*
 * Handles a click in a dialog that lists path options. It closes the dialog, then runs
 * PathSelectRunnable on the same thread with the chosen position. That runnable reads the options
 * and the section through this listener's fields.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.DialogInterface;

import com.mellevex.model.Section;

import java.util.ArrayList;

class PathOptionClickListener implements DialogInterface.OnClickListener {

    PathOptionClickListener(PathInfoFragment fragment, ArrayList options, Section section) {

    	this.fragment = fragment;
        this.options = options;
        this.section = section;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // which is the clicked item's position and serves as the index into options.
        Runnable task = new PathSelectRunnable(this, which);
        task.run();
    }

    final PathInfoFragment fragment;
    final ArrayList options;
    final Section section;
}
