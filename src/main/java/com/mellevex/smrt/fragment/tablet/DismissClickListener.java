/*
 * Dialog button handler that only closes the dialog. The fragment it holds is not used in onClick.
 */
package com.mellevex.smrt.fragment.tablet;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(PathInfoFragment fragment) {
    	
    	this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
        dialog.dismiss();
    }
    
    final PathInfoFragment fragment;
}
