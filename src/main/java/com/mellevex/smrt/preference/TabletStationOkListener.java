package com.mellevex.smrt.preference;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

/**
 * OK button of the tablet station dialog: the typed name is turned into a station key and saved.
 * An unknown name gives a null key, which saveStation answers with the "does not exist" dialog.
 */
class TabletStationOkListener implements DialogInterface.OnClickListener {
    final PrefTabletActivity.PrefAppSettingFragment fragment;
    final AutoCompleteTextView textView;

    TabletStationOkListener(PrefTabletActivity.PrefAppSettingFragment fragment, AutoCompleteTextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = textView.getText().toString();
        PrefTabletActivity.PrefAppSettingFragment.saveStation(
                PrefTabletActivity.stationDb.getFirstStationCode(name));
    }
}
