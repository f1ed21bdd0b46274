/*
 * Cancels the running download when its progress dialog is cancelled, and sets the shared
 * cancelled flag directly so the background copy loop stops at its next check.
 */
package com.mellevex.smrt.database;

import android.content.DialogInterface;
import android.util.Log;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

    final DatabaseDownloader downloader;

    DownloadCancelListener(DatabaseDownloader downloader) {
        this.downloader = downloader;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCancel(DialogInterface dialog) {
        downloader.cancel(true);

        Log.d("SmrtExpress", "setOnCancelListener()");
        downloader.cancelled = true;
    }
}
