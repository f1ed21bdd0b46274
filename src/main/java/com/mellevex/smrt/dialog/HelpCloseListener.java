/*
 * Button listener that dismisses the dialog whose button was pressed, whichever button it was.
 */
package com.mellevex.smrt.dialog;

import android.content.DialogInterface;

class HelpCloseListener implements DialogInterface.OnClickListener {
    final HelpDialog dialog;

    HelpCloseListener(HelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
    }
}
