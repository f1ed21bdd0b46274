/*
 * Finishes a successful download on the UI thread. It shows a toast, writes the repository's
 * version into the preference summary when a preference is set, and then deletes the downloaded
 * archive.
 */
package com.mellevex.smrt.database;

import android.content.res.Resources;
import android.widget.Toast;

import com.mellevex.smrt.R;

import java.io.File;

class DownloadFinishedRunnable implements Runnable {

    final DatabaseDownloader downloader;

    /**
     * Path of the downloaded .zip archive, not of the unpacked database.
     */
    final String filePath;

    DownloadFinishedRunnable(DatabaseDownloader downloader,
                             String filePath) {
        this.downloader = downloader;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        Toast.makeText(downloader.context, R.string.message_database_downloaded,
                Toast.LENGTH_SHORT).show();

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (downloader.preference != null) {
            Resources r = downloader.context.getResources();
            // The version comes from the repository, which DatabaseDownloader reopened before
            // posting this runnable.
            downloader.preference
                    .setSummary(downloader.dbManager.getVersion()
                            + r.getString(R.string.preference_summary_database_loaded));
            downloader.preference.shouldCommit();
        }

        // Delete the downloaded file
        File f = new File(filePath);
        // The result of delete is ignored; a leftover archive is overwritten by the next
        // download's FileOutputStream.
        f.delete();
    }
}
