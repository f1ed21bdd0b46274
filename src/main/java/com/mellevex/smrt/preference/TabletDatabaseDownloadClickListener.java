package com.mellevex.smrt.preference;

import android.content.res.Resources;
import android.preference.Preference;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.smrt.R;

/**
 * Tablet twin of DatabaseDownloadClickListener: downloads the timetable database from the
 * repository (base address plus the database file name); the database row shows the result.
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
        String url = resources.getString(R.string.app_repo_url) + repository.getFileName();
        DatabaseDownloadClickListener.download(fragment.getActivity(), url, prefDatabaseVersion);
        return true;
    }
}
