/*
 * When clicked, opens a second dialog that asks the user to confirm resetting the favorites for
 * region. The Yes listener receives the first dialog so it can dismiss it; the No listener shows
 * the holder's dialog again.
 */
package com.mellevex.smrt.dialog;

import android.content.DialogInterface;

import com.mellevex.model.StationTag;
import com.mellevex.smrt.R;

class ResetFavoriteConfirmListener implements DialogInterface.OnClickListener {

    final FavoriteDialog holder;
    final StationTag region;

    ResetFavoriteConfirmListener(FavoriteDialog holder, StationTag region) {
        this.holder = holder;
        this.region = region;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {

        ThemedDialogBuilder builder = new ThemedDialogBuilder(holder.context);
        builder.setTitleResource(R.string.common_confirm);
        builder.setMessageResource(R.string.favorite_reset_confirm);
        builder.setPositiveButton(R.string.common_yes, new ResetFavoriteYesListener(this, dialog));
        builder.setNegativeButton(R.string.common_no, new ResetFavoriteNoListener(this));
        builder.show();
    }
}
