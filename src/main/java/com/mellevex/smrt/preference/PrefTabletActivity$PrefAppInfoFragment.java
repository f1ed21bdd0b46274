package com.mellevex.smrt.preference;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.R;

/**
 * Tablet screen with the app and database versions and the database download row.
 */
public class PrefTabletActivity$PrefAppInfoFragment extends android.preference.PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preference_app_info);
        Resources res = this.getResources();
        PackageManager pm = this.getActivity().getPackageManager();

        try {
            PackageInfo prefVersion = pm.getPackageInfo(this.getActivity().getPackageName(), 0);
            Preference databaseInfo = this.findPreference("preference_app_version");
            databaseInfo.setTitle(res.getString(R.string.preference_title_version) + ": " + prefVersion.versionName);
            databaseInfo.setSummary("revision" + prefVersion.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Preference prefateInfo = this.findPreference("preference_app_database");
        ArrivalRepository databaseInfo1 = ServiceLocator.getArrivalRepository();
        // As on the phone screen, a null or empty version counts as not loaded.
        String loaded = databaseInfo1.getVersion();
        if(loaded != null && !loaded.equals("")) {
            prefateInfo.setSummary(loaded + res.getString(R.string.preference_summary_database_loaded));
        } else {
            prefateInfo.setSummary(res.getString(R.string.preference_summary_database_not_loaded));
        }

        Preference downloadPreference = this.findPreference("preference_app_database_download");
        // Uses the layout id from PrefTabletActivity, so that activity's onCreate must have run.
        downloadPreference.setWidgetLayoutResource(PrefTabletActivity.dialogLayoutId);
        downloadPreference.setOnPreferenceClickListener(new TabletDatabaseDownloadClickListener(this, res, databaseInfo1, prefateInfo));
    }
}
