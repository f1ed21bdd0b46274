package com.mellevex.smrt.preference;

import android.preference.Preference;

/**
 * Lets the time search mode switch keep its new value; the arrival screens read it when built.
 */
class TabletTimeSearchModeChangeListener implements Preference.OnPreferenceChangeListener {
    final PrefTabletActivity.PrefFuncSettingFragment fragment;

    TabletTimeSearchModeChangeListener(PrefTabletActivity.PrefFuncSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
}
