/*
 * Button listener whose click does nothing itself; the platform's alert dialog still dismisses
 * after a button click.
 */
package com.mellevex.smrt.dialog;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener
{
    final FavoriteDialog owner;

    CloseClickListener( FavoriteDialog owner )
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {}
}
