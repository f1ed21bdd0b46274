package com.mellevex.smrt.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.mellevex.smrt.R;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.resource.FunctionResolver;
import com.mellevex.smrt.util.ScreenSizeUtil;
import com.mellevex.smrt.util.VersionUtil;

import java.util.ArrayList;

/**
 * Tablet settings screen. The static dialog and activity let the static saveStation reach the
 * current screen.
 */
public class PrefTabletActivity$PrefAppSettingFragment extends android.preference.PreferenceFragment implements Preference.OnPreferenceClickListener {
    static AlertDialog stationDialog;
    private static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preference_app_setting);
        // Stored statically for saveStation; it keeps the latest activity until replaced.
        activity = this.getActivity();
        PreferenceScreen preferenceSettings = (PreferenceScreen) this.findPreference("preference_app_setting");
        Preference prefDefaultLocation = new Preference(this.getActivity());
        prefDefaultLocation.setKey(PrefTabletActivity.stationPrefKey);
        prefDefaultLocation.setTitle(R.string.preference_title_app_location_station);
        // Order 3 sets where the station row sits among the XML items.
        prefDefaultLocation.setOrder(3);
        prefDefaultLocation.setWidgetLayoutResource(PrefTabletActivity.dialogLayoutId);
        prefDefaultLocation.setOnPreferenceClickListener(this);

        preferenceSettings.addPreference(prefDefaultLocation);
        // This cast needs the XML to declare the item as a ThemedListPreference.
        ThemedListPreference prefFunc = (ThemedListPreference) this.findPreference("preference_app_func");
        ArrayList funcLabels = FunctionResolver.getFunctionLabels();
        prefFunc.setEntries((CharSequence[]) funcLabels.toArray(new String[funcLabels.size()]));
        Preference prefOrientation = this.findPreference("preference_app_orientation");
        prefOrientation.setEnabled(!ScreenSizeUtil.isLargeScreen(this.getActivity()));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // The saved key, or the default station, is turned into a display name; this reads statics
        // set by the activity.
        String stationJapanese = PrefTabletActivity.stationDb.getDisplayName(prefs.getString(PrefTabletActivity.stationPrefKey, PrefTabletActivity.defaultStation));
        LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getSystemService("layout_inflater");
        View view = layoutInflater.inflate(R.layout.dialog_station_search, null);
        FilterableListAdapter adapter = new FilterableListAdapter(this.getActivity(), android.R.layout.simple_dropdown_item_1line, PrefTabletActivity.stationDb.getStations(), PrefTabletActivity.stationDb.getStationKeys());
        final AutoCompleteTextView filterText = (AutoCompleteTextView) view.findViewById(R.id.preference_init_station);
        filterText.setAdapter(adapter);
        // A height of 0 hides the suggestion popup, as on the phone screen.
        filterText.setDropDownHeight(0);
        filterText.setText(stationJapanese);
        filterText.setSelection(filterText.getText().length());
        filterText.setOnClickListener(new TabletStationTextClickListener(this, filterText));
        AlertDialog.Builder dialogBuilder = VersionUtil.isAboveApi20() ? new AlertDialog.Builder(this.getActivity()) : new ThemedDialogBuilder(this.getActivity());
        dialogBuilder.setTitle(R.string.title_initial_station);
        dialogBuilder.setPositiveButton(R.string.common_ok, new TabletStationOkListener(this, filterText));
        dialogBuilder.setNegativeButton(R.string.common_cancel, null);
        dialogBuilder.setView(view);
        stationDialog = dialogBuilder.create();
        stationDialog.setCancelable(true);
        stationDialog.setCanceledOnTouchOutside(true);
        stationDialog.setOnShowListener(new TabletStationDialogShowListener(this, filterText));
        filterText.setOnItemClickListener(new TabletStationItemClickListener(this));
        stationDialog.show();
        return false;
    }

    /**
     * Static save that writes to the named preferences file, not the default one the phone screen
     * and the reader above use.
     */
    static void saveStation(String stationJapanese) {
        if (stationJapanese != null && !stationJapanese.equals("")) {
            activity.getSharedPreferences("com.mellevex.smrt.preferences", 0).edit().putString(PrefTabletActivity.stationPrefKey, stationJapanese).apply();
        } else {
            AlertDialog.Builder dialogBuilder = VersionUtil.isAboveApi20() ? new AlertDialog.Builder(activity) : new ThemedDialogBuilder(activity);

            dialogBuilder.setTitle(R.string.common_confirm);
            dialogBuilder.setMessage(R.string.message_station_does_not_exist);
            dialogBuilder.setPositiveButton(R.string.common_yes, new TabletStationMissingListener());
            dialogBuilder.create().show();
        }
    }
}
