/*
 * Handler that shows an apology dialog for storage failures. It matches the message's what value
 * against DownloadError ordinals, so senders must post the ordinal. It handles a missing SD card
 * and too little space; other values are ignored. The dialog's context is reached through the
 * listener's status handler.
 */
package com.mellevex.smrt.database;

import android.os.Handler;
import android.os.Message;

import com.mellevex.smrt.R;
import com.mellevex.smrt.dialog.AlertDialogHelper;

class StorageErrorHandler extends Handler
{
    final DownloadClickListener clickListener;

    StorageErrorHandler( DownloadClickListener clickListener )
    {
        // The no-argument Handler is bound to the creating thread's Looper, so messages run on
        // that thread.
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void handleMessage( Message msg )
    {
        if( msg.what == DownloadError.NOT_MOUNTED.ordinal() ) {
            AlertDialogHelper dialog = new AlertDialogHelper( this.clickListener.statusHandler.context,
                R.string.title_sorry, R.string.down_sd_check );

            dialog.show();
        } else if( msg.what == DownloadError.NOT_ENOUGH_MEMORY.ordinal() ) {
            AlertDialogHelper dialog = new AlertDialogHelper( this.clickListener.statusHandler.context,
                R.string.title_sorry, R.string.down_sd_not_enough_memory );

            dialog.show();
        }
    }
}
