/*
 * Clears the auto-complete field it is attached to on each touch and returns false so the field
 * still handles the touch; the view must be an AutoCompleteTextView or the cast fails.
 */
package com.mellevex.smrt.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

class PathInfoTouchListener implements View.OnTouchListener {

    final PathInfoActivity activity;

    PathInfoTouchListener(final PathInfoActivity activity) {

        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        ((AutoCompleteTextView)view).setText("");
        return false;
    }
}
