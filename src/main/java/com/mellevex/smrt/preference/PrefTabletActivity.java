/*
 * Tablet settings screen, locked to landscape, that shows a header list and opens one of three
 * nested fragments for app info, app settings and function settings. onCreate stores the route
 * data, the station preference key, a default station and the platform dialog layout id in static
 * fields, which the fragments then read. If the route data is missing, the app restarts and those
 * fields are not updated. The app-setting fragment adds a start-station entry whose dialog matches
 * the phone screen and saves through a static saveStation into default shared preferences.
 */
package com.mellevex.smrt.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.mellevex.data.ArrivalRepository;
import com.mellevex.data.RouteMap2;
import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.R;
import com.mellevex.smrt.adapter.FilterableListAdapter;
import com.mellevex.smrt.dialog.ThemedDialogBuilder;
import com.mellevex.smrt.resource.FunctionResolver;
import com.mellevex.smrt.util.AppRestarter;
import com.mellevex.smrt.util.ScreenSizeUtil;
import com.mellevex.smrt.util.VersionUtil;

import java.util.ArrayList;
import java.util.List;

public class PrefTabletActivity extends PreferenceActivity {
    /**
     * These are static so the nested static fragments can read them. They are set only in
     * onCreate, so the fragments depend on the activity having been created with route data
     * present.
     */
    static RouteMap2 stationDb;
    static int dialogLayoutId;
    static String stationPrefKey;
    /**
     * Station code used when none has been saved: the route data's title.
     */
    static String defaultStation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is requested on every device this activity runs on.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        stationDb = ServiceLocator.getRouteMap();
        // Without route data, the static fields keep whatever values they held before and the app
        // is restarted.
        if (stationDb == null) {
            AppRestarter.restartApp(this);
        } else {
            stationPrefKey = "preference_app_station";
            defaultStation = stationDb.getTitle();
            // Platform preference_dialog layout looked up by name, or 0 when absent. It is used as
            // the widget of the download and start-station entries.
            dialogLayoutId = Resources.getSystem().getIdentifier("preference_dialog", "layout", "android");
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Each header in the XML opens its section through a fragment name, which must pass
        // isValidFragment.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /**
     * Allows only the three nested fragment classes to be loaded by name. Any other name,
     * including null, returns false. The loop stops at the first match.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        String[] fragments = new String[] {
                PrefAppInfoFragment.class.getName(),
                PrefAppSettingFragment.class.getName(),
                PrefFuncSettingFragment.class.getName()
        };
        boolean isValid = false;

        for(int i = 0; i < fragments.length; ++i) {
            String fragment = fragments[i];
            if(fragment.equals(fragmentName)) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    /**
     * Back finishes the activity at once and reports the key as handled. Every other key returns
     * false without calling the superclass's onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            handled = true;
        }

        return handled;
    }

    /**
     * Info section. It fills the version and database entries the same way as the phone screen and
     * wires the download entry to a tablet listener. That listener receives the resources, the
     * arrival data and the version entry.
     */
    public static class PrefAppInfoFragment extends android.preference.PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.addPreferencesFromResource(R.xml.preference_app_info);
            Resources res = this.getResources();
            PackageManager pm = this.getActivity().getPackageManager();

            try {
                PackageInfo packageInfo = pm.getPackageInfo(this.getActivity().getPackageName(), 0);
                Preference prefVersion = this.findPreference("preference_app_version");
                prefVersion.setTitle(res.getString(R.string.preference_title_version) + ": " + packageInfo.versionName);
                prefVersion.setSummary("revision" + packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, only a stack trace is printed, and the version
                // entry keeps its XML title and summary.
                e.printStackTrace();
            }

            Preference prefDatabaseVersion = this.findPreference("preference_app_database");
            ArrivalRepository databaseInfo = ServiceLocator.getArrivalRepository();
            String loaded = databaseInfo.getVersion();
            // A non-empty version is shown followed by the loaded text; null or empty shows the
            // not-loaded text.
            if(loaded != null && !loaded.equals("")) {
                prefDatabaseVersion.setSummary(loaded + res.getString(R.string.preference_summary_database_loaded));
            } else {
                prefDatabaseVersion.setSummary(res.getString(R.string.preference_summary_database_not_loaded));
            }

            Preference downloadPreference = this.findPreference("preference_app_database_download");
            // Uses the static layout id the activity stored in onCreate.
            downloadPreference.setWidgetLayoutResource(PrefTabletActivity.dialogLayoutId);
            downloadPreference.setOnPreferenceClickListener(new TabletDatabaseDownloadClickListener(this, res, databaseInfo, prefDatabaseVersion));
        }
    }

    /**
     * App settings section, which also handles taps on the start-station entry it adds. The host
     * activity is kept in a static field so the static saveStation can build dialogs and open
     * preferences without a fragment instance.
     */
    public static class PrefAppSettingFragment extends android.preference.PreferenceFragment implements Preference.OnPreferenceClickListener {
        /**
         * Most recent station dialog, replaced on every tap. Being static, it is shared by all
         * instances of this fragment.
         */
        static AlertDialog stationDialog;
        /**
         * Set in every onCreate, so saveStation always works through the host of the most recently
         * created fragment.
         */
        private static Activity activity;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.addPreferencesFromResource(R.xml.preference_app_setting);
            activity = this.getActivity();
            // The start-station entry is added to the root screen at order 3, under the activity's
            // static key.
            PreferenceScreen preferenceSettings = (PreferenceScreen) this.findPreference("preference_app_setting");
            Preference prefDefaultLocation = new Preference(this.getActivity());
            prefDefaultLocation.setKey(PrefTabletActivity.stationPrefKey);
            prefDefaultLocation.setTitle(R.string.preference_title_app_location_station);
            prefDefaultLocation.setOrder(3);
            prefDefaultLocation.setWidgetLayoutResource(PrefTabletActivity.dialogLayoutId);
            prefDefaultLocation.setOnPreferenceClickListener(this);

            preferenceSettings.addPreference(prefDefaultLocation);
            // The cast requires the XML to declare this entry as ThemedListPreference; any other
            // type throws ClassCastException here.
            ThemedListPreference prefFunc = (ThemedListPreference) this.findPreference("preference_app_func");
            ArrayList<String> funcLabels = FunctionResolver.getFunctionLabels();
            prefFunc.setEntries(funcLabels.toArray(new String[funcLabels.size()]));
            Preference prefOrientation = this.findPreference("preference_app_orientation");
            // Orientation is editable only when ScreenSizeUtil does not report a large screen.
            prefOrientation.setEnabled(!ScreenSizeUtil.isLargeScreen(this.getActivity()));
        }

        /**
         * Same dialog flow as the phone screen, but it uses the activity's static route data, key
         * and default station, and the tablet listener classes.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            // The saved code, or the default station when none is saved, is turned into a line
            // name to prefill the field.
            String stationName = PrefTabletActivity.stationDb.getLineNameByCode(prefs.getString(PrefTabletActivity.stationPrefKey, PrefTabletActivity.defaultStation));
            LayoutInflater layoutInflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.dialog_station_search, null);
            FilterableListAdapter adapter = new FilterableListAdapter(this.getActivity(), android.R.layout.simple_dropdown_item_1line, PrefTabletActivity.stationDb.getLineNames(), PrefTabletActivity.stationDb.getDisplayNames());
            final AutoCompleteTextView filterText = (AutoCompleteTextView) view.findViewById(R.id.preference_init_station);
            filterText.setAdapter(adapter);
            filterText.setDropDownHeight(0);
            filterText.setText(stationName);
            // Puts the cursor after the prefilled name, so any typing adds to its end.
            filterText.setSelection(filterText.getText().length());
            filterText.setOnClickListener(new TabletStationTextClickListener(this, filterText));
            AlertDialog.Builder dialogBuilder = VersionUtil.isAboveApi20() ? new AlertDialog.Builder(this.getActivity()) : new ThemedDialogBuilder(this.getActivity());
            dialogBuilder.setTitle(R.string.title_initial_station);
            // OK hands the field to TabletStationOkListener. Cancel has no listener, so it only
            // closes the dialog.
            dialogBuilder.setPositiveButton(R.string.common_ok, new TabletStationOkListener(this, filterText));
            dialogBuilder.setNegativeButton(R.string.common_cancel, null);
            dialogBuilder.setView(view);
            // Stored in the static field, replacing any earlier dialog.
            stationDialog = dialogBuilder.create();
            stationDialog.setCancelable(true);
            stationDialog.setCanceledOnTouchOutside(true);
            // The show listener is attached before show(), so it fires on the dialog's first
            // appearance.
            stationDialog.setOnShowListener(new TabletStationDialogShowListener(this, filterText));
            filterText.setOnItemClickListener(new TabletStationItemClickListener(this));
            stationDialog.show();
            // Returning false reports the click as not handled.
            return false;
        }

        /**
         * Static save into the default preferences, which the reader above and RouteMapTablet use.
         */
        static void saveStation(String stationCode) {
            // A null or empty code saves nothing and instead shows the station-missing
            // confirmation, built on the static activity.
            if (stationCode != null && !stationCode.equals("")) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PrefTabletActivity.stationPrefKey, stationCode).apply();
            } else {
                AlertDialog.Builder dialogBuilder = VersionUtil.isAboveApi20() ? new AlertDialog.Builder(activity) : new ThemedDialogBuilder(activity);

                dialogBuilder.setTitle(R.string.common_confirm);
                dialogBuilder.setMessage(R.string.message_station_does_not_exist);
                // The listener is created without any reference, since this static method has no
                // fragment to pass.
                dialogBuilder.setPositiveButton(R.string.common_yes, new TabletStationMissingListener());
                dialogBuilder.create().show();
            }
        }
    }

    /**
     * Function settings section. Time search mode is editable only while
     * preference_func_realtime_remote is true, which is the default when unset. Otherwise it is
     * disabled with a forced-off summary and gets no change listener.
     */
    public static class PrefFuncSettingFragment extends android.preference.PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.addPreferencesFromResource(R.xml.preference_func_setting);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
            Preference prefTimeSearchMode = this.findPreference("preference_func_time_search_mode");
            if (prefs.getBoolean("preference_func_realtime_remote", true)) {
                prefTimeSearchMode.setEnabled(true);
                prefTimeSearchMode.setOnPreferenceChangeListener(new TabletTimeSearchModeChangeListener(this));
            } else {
                prefTimeSearchMode.setEnabled(false);
                prefTimeSearchMode.setSummary(R.string.preference_summary_func_time_search_mode_force_off);
            }

        }
    }
}
