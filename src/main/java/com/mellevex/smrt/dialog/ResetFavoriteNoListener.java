/*
 * On No, shows the FavoriteDialog's own dialog again, reaching it through the confirm listener's
 * holder.
 */
package com.mellevex.smrt.dialog;

import android.content.DialogInterface;

class ResetFavoriteNoListener implements DialogInterface.OnClickListener {

    final ResetFavoriteConfirmListener parent;

    ResetFavoriteNoListener(ResetFavoriteConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.holder.dialog.show();
    }
}
