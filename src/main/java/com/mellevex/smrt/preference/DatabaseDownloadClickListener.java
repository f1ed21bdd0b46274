/*
 * Starts a timetable database download when its preference is tapped, using the fragment's
 * repoUrl. The static download method does the work, so the tablet listener can call it too. It
 * builds a main-thread handler, passes that handler and the address to DatabaseDownloader, links
 * the version preference and runs the download.
 */
package com.mellevex.smrt.preference;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;

import com.mellevex.smrt.R;
import com.mellevex.smrt.database.DatabaseDownloader;
import com.mellevex.smrt.database.DownloadError;
import com.mellevex.smrt.dialog.AlertDialogHelper;

/**
 * Downloads the timetable database from the repository; the version row shows the result. Storage
 * problems reported by the downloader are shown as alerts.
 */
class DatabaseDownloadClickListener implements Preference.OnPreferenceClickListener {
	final PrefFragment fragment;
	final Preference prefDatabaseVersion;

	DatabaseDownloadClickListener(PrefFragment fragment, Preference prefDatabaseVersion) {
		this.fragment = fragment;
		this.prefDatabaseVersion = prefDatabaseVersion;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		download(fragment.getActivity(), fragment.repoUrl, prefDatabaseVersion);
		return true;
	}

	/** Starts the download; the tablet's settings use it too. */
	static void download(final Activity activity, String url, Preference prefDatabaseVersion) {
		// Bound to the main looper, so the alert dialogs are built on the UI thread whichever
		// thread posts the message.
		Handler errorHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// msg.what carries a DownloadError ordinal, and any other code shows nothing.
				if (msg.what == DownloadError.NOT_MOUNTED.ordinal()) {
					new AlertDialogHelper(activity, R.string.title_sorry, R.string.down_sd_check).show();
				} else if (msg.what == DownloadError.NOT_ENOUGH_MEMORY.ordinal()) {
					new AlertDialogHelper(activity, R.string.title_sorry, R.string.down_sd_not_enough_memory).show();
				}
			}
		};
		DatabaseDownloader downloader = new DatabaseDownloader(activity, errorHandler, url);
		downloader.setPreference(prefDatabaseVersion);
		downloader.execute();
	}
}
