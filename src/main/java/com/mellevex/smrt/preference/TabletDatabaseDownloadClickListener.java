package com.mellevex.smrt.preference;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.smrt.R;
import com.mellevex.smrt.database.DatabaseDownloader;
import com.mellevex.smrt.database.DownloadError;
import com.mellevex.smrt.dialog.AlertDialogHelper;

/**
 * Tablet twin of DatabaseDownloadClickListener: downloads the timetable database from the
 * repository (base address plus the database file name); the database row shows the result.
 * Storage problems reported by the downloader are shown as alerts.
 */
class TabletDatabaseDownloadClickListener implements Preference.OnPreferenceClickListener {
    final PrefTabletActivity.PrefAppInfoFragment fragment;
    final Resources resources;
    final ArrivalRepository repository;
    final Preference prefDatabaseVersion;

    TabletDatabaseDownloadClickListener(PrefTabletActivity.PrefAppInfoFragment fragment, Resources resources,
            ArrivalRepository repository, Preference prefDatabaseVersion) {
        this.fragment = fragment;
        this.resources = resources;
        this.repository = repository;
        this.prefDatabaseVersion = prefDatabaseVersion;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Activity activity = fragment.getActivity();
        Handler errorHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DownloadError.NOT_MOUNTED.ordinal()) {
                    new AlertDialogHelper(activity, R.string.title_sorry, R.string.down_sd_check).show();
                } else if (msg.what == DownloadError.NOT_ENOUGH_MEMORY.ordinal()) {
                    new AlertDialogHelper(activity, R.string.title_sorry, R.string.down_sd_not_enough_memory).show();
                }
            }
        };
        String url = resources.getString(R.string.app_repo_url) + repository.getFileName();
        DatabaseDownloader downloader = new DatabaseDownloader(activity, errorHandler, url);
        downloader.setPreference(prefDatabaseVersion);
        downloader.execute();
        return true;
    }
}
