/*
 * Starts a fresh DatabaseDownloader when the status dialog is confirmed, taking the context and
 * URL from the handler. A new task is built on each click because an AsyncTask executes only once.
 */
package com.mellevex.smrt.database;

import android.content.DialogInterface;
import android.os.Handler;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadStatusHandler statusHandler;

    DownloadClickListener(DownloadStatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Handler handler = new StorageErrorHandler(this);
        DatabaseDownloader downloader = new DatabaseDownloader(
                statusHandler.context, handler, statusHandler.url);
        downloader.execute();
    }
}
