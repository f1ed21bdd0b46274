package com.mellevex.smrt.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.mellevex.smrt.R;

/**
 * Tablet function settings. Time search mode depends on the realtime remote setting, which
 * defaults to true.
 */
public class PrefTabletActivity$PrefFuncSettingFragment extends android.preference.PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preference_func_setting);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        Preference prefTimeSearchMode = this.findPreference("preference_func_time_search_mode");
        // With realtime remote off, time search mode is locked and its summary explains why.
        if (prefs.getBoolean("preference_func_realtime_remote", true)) {
            prefTimeSearchMode.setEnabled(true);
            prefTimeSearchMode.setOnPreferenceChangeListener(new TabletTimeSearchModeChangeListener(this));
        } else {
            prefTimeSearchMode.setEnabled(false);
            prefTimeSearchMode.setSummary(R.string.preference_summary_func_time_search_mode_force_off);
        }

    }
}
