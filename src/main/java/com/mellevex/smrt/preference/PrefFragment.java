/*
 * Builds the phone settings screen from an XML resource and fills in what is only known at run
 * time. This covers function labels, a zoom list and a start-station entry added to the route map
 * category, version and database summaries, and click and change listeners. Route data and arrival
 * data come from the service locator; if either is missing, the app restarts and nothing is set
 * up. Tapping the start-station entry opens a dialog with a filtering field over line names. The
 * chosen code comes back through the static saveStation bridge, which writes it to default shared
 * preferences.
 */
package com.mellevex.smrt.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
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

public class PrefFragment
  extends PreferenceFragment
  implements Preference.OnPreferenceClickListener
{
  private Resources resources;
  /**
   * Route data used to turn a saved station code into a line name and to supply the names for the
   * search list.
   */
  RouteMap2 stationDb;
  private ArrivalRepository databaseInfo;
  SharedPreferences prefs;
  /**
   * Download address, built in onCreate by appending the arrival data's file name to the
   * repository base string.
   */
  String repoUrl;
  /**
   * The most recently built station dialog, replaced on every tap of the station entry.
   */
  AlertDialog stationDialog;
  /**
   * Shared-preferences key under which the start station code is written and read.
   */
  private String stationPrefKey;
  
  /**
   * Static bridge that lets other classes in this package reach the private saveStation of a given
   * fragment.
   */
  static void saveStation(PrefFragment fragment, String stationCode)
  {
    fragment.saveStation(stationCode);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preference);
    
    this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    this.stationDb = ServiceLocator.getRouteMap();
    this.databaseInfo = ServiceLocator.getArrivalRepository();
    // Without both data sources the screen cannot be filled in, so the app is restarted and all
    // remaining setup is skipped.
    if ((this.stationDb == null) || (this.databaseInfo == null))
    {
      AppRestarter.restartApp(getActivity());
    }
    else
    {
      this.resources = getResources();
      
      // The file name is appended directly, with no separator added between the two parts.
      this.repoUrl = (this.resources.getString(R.string.app_repo_url) + this.databaseInfo.getFileName());
      this.stationPrefKey = "preference_app_station";
      
      // Looks up the platform's own preference_dialog layout by name, which is used as the
      // right-hand widget of the station and download entries. getIdentifier gives 0 when no such
      // layout exists.
      int dialogLayoutId = Resources.getSystem().getIdentifier("preference_dialog", "layout", "android");
      
      ListPreference prefFunc = (ListPreference)findPreference("preference_app_func");
      // Only the visible labels are replaced here; the entry values are left as the XML set them.
      ArrayList<String> funcLabels = FunctionResolver.getFunctionLabels();
      prefFunc.setEntries(funcLabels.toArray(new String[funcLabels.size()]));
      
      PreferenceCategory prefRouteMapCategory = (PreferenceCategory)findPreference("preference_routemap");
      // When VersionUtil.isAboveApi20() is true, the stock ListPreference is used; otherwise the
      // themed subclass is used. The dialog builders below use the same switch.
      ListPreference prefZoom = VersionUtil.isAboveApi20() ? new ListPreference(getActivity()) : new ThemedListPreference(getActivity());
      prefZoom.setOrder(1);
      prefZoom.setDialogTitle(R.string.title_zoom);
      prefZoom.setTitle(R.string.preference_title_app_zoom);
      // The key makes the chosen zoom value persist in shared preferences under
      // preference_app_hd_zoom.
      prefZoom.setKey("preference_app_hd_zoom");
      prefZoom.setEntries(R.array.preference_hd_zoom_entries);
      prefZoom.setEntryValues(R.array.preference_hd_zoom_values);
      prefRouteMapCategory.addPreference(prefZoom);
      Preference prefStation = new Preference(getActivity());
      prefStation.setKey(this.stationPrefKey);
      prefStation.setTitle(R.string.preference_title_app_location_station);
      prefStation.setSummary(R.string.preference_summary_app_location_station);
      prefStation.setOrder(1);
      prefStation.setWidgetLayoutResource(dialogLayoutId);
      // The fragment itself handles the tap, opening the station dialog in onPreferenceClick.
      prefStation.setOnPreferenceClickListener(this);
      prefRouteMapCategory.addPreference(prefStation);
      
      CheckBoxPreference prefStartAtLast = (CheckBoxPreference)findPreference("preference_routemap_last_location");
      // The change listener is handed both added entries. The if below sets their starting state:
      // a checked box disables zoom and station, and an unchecked box enables them.
      prefStartAtLast.setOnPreferenceChangeListener(new LastLocationChangeListener(this, prefZoom, prefStation));
      if (prefStartAtLast.isChecked())
      {
        prefZoom.setEnabled(false);
        prefStation.setEnabled(false);
      }
      else
      {
        prefZoom.setEnabled(true);
        prefStation.setEnabled(true);
      }
      Preference prefOrientation = findPreference("preference_app_orientation");
      // Orientation can be changed only when ScreenSizeUtil does not report a large screen.
      prefOrientation.setEnabled(!ScreenSizeUtil.isLargeScreen(getActivity()));
      
      Preference prefTimeSearchMode = findPreference("preference_func_time_search_mode");
      // Time search mode is editable only while preference_func_realtime_remote is true, which is
      // also the default when the key was never saved. Otherwise it is greyed out with a
      // forced-off summary and gets no change listener.
      if (this.prefs.getBoolean("preference_func_realtime_remote", true))
      {
        prefTimeSearchMode.setEnabled(true);
        prefTimeSearchMode.setOnPreferenceChangeListener(new TimeSearchModeChangeListener(this));
      }
      else
      {
        prefTimeSearchMode.setEnabled(false);
        prefTimeSearchMode.setSummary(R.string.preference_summary_func_time_search_mode_force_off);
      }
      PackageManager pm = getActivity().getPackageManager();
      // If the package lookup fails, only a stack trace is printed, and the version entry keeps
      // its XML title and summary.
      try
      {
        PackageInfo pinfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
        Preference prefVersion = findPreference("preference_app_version");
        prefVersion.setTitle(this.resources.getString(R.string.preference_title_version) + ": " + pinfo.versionName);
        // There is no space before the number, so versionCode 42 gives the summary revision42.
        prefVersion.setSummary("revision" + pinfo.versionCode);
      }
      catch (PackageManager.NameNotFoundException e)
      {
        e.printStackTrace();
      }
      Preference prefDatabaseVersion = findPreference("preference_app_database");
      // A null or empty version counts as not loaded.
      String loaded = this.databaseInfo.getVersion();
      if ((loaded == null) || (loaded.equals("")))
      {
        prefDatabaseVersion.setSummary(this.resources.getString(R.string.preference_summary_database_not_loaded));
      }
      else
      {
        // The summary is the version followed by the loaded text.
        prefDatabaseVersion.setSummary(loaded + this.resources.getString(R.string.preference_summary_database_loaded));
      }
      Preference prefDatabaseDownload = findPreference("preference_app_database_download");
      prefDatabaseDownload.setWidgetLayoutResource(dialogLayoutId);
      // The download entry reuses the platform widget found above, and its listener also receives
      // the database version entry.
      prefDatabaseDownload.setOnPreferenceClickListener(new DatabaseDownloadClickListener(this, prefDatabaseVersion));
      
      Preference prefBilling = findPreference("preference_billing");
      prefBilling.setOnPreferenceClickListener(new BillingClickListener(this));
      
      Preference prefDonate = findPreference("preference_donate");
      prefDonate.setOnPreferenceClickListener(new DonateClickListener(this));
    }
  }
  
  /**
   * Builds and shows a new start-station dialog on every tap of the station entry. Returning false
   * reports the click as not handled.
   */
  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    // The saved code is used, or the route data's title when none is saved. It is then turned into
    // a line name to prefill the field.
    String stationCode = this.prefs.getString(this.stationPrefKey, this.stationDb.getTitle());
    String stationName = this.stationDb.getLineNameByCode(stationCode);
    
    LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.dialog_station_search, null);
    
    FilterableListAdapter adapter
            = new FilterableListAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, this.stationDb.getLineNames(), this.stationDb.getDisplayNames());
    
    final AutoCompleteTextView filterText = (AutoCompleteTextView)view.findViewById(R.id.preference_init_station);
    filterText.setAdapter(adapter);
    filterText.setDropDownHeight(0);
    filterText.setText(stationName);
    // Puts the cursor after the prefilled name, so any typing adds to its end.
    filterText.setSelection(filterText.getText().length());
    filterText.setOnClickListener(new StationTextClickListener(this, filterText));
    
    AlertDialog.Builder dialogBuilder = VersionUtil.isAboveApi20() ? new AlertDialog.Builder(getActivity()) : new ThemedDialogBuilder(getActivity());
    dialogBuilder.setTitle(R.string.title_initial_station);
    // OK hands the field to StationOkListener. Cancel has no listener, so it only closes the
    // dialog.
    dialogBuilder.setPositiveButton(R.string.common_ok, new StationOkListener(this, filterText));
    dialogBuilder.setNegativeButton(R.string.common_cancel, null);
    dialogBuilder.setView(view);
    
    // The dialog is kept in stationDialog, replacing any earlier one, where listeners holding this
    // fragment can reach it.
    this.stationDialog = dialogBuilder.create();
    // Both the back key and a tap outside the dialog cancel it.
    this.stationDialog.setCancelable(true);
    this.stationDialog.setCanceledOnTouchOutside(true);
    
    // The show listener is attached before show(), so it fires on the dialog's first appearance.
    this.stationDialog.setOnShowListener(new StationDialogShowListener(this, filterText));
    filterText.setOnItemClickListener(new StationItemClickListener(this));
    this.stationDialog.show();
    
    return false;
  }
  
  /**
   * Saves a non-empty station code; a null or empty one shows a message that the station does not
   * exist and saves nothing.
   */
  private void saveStation(String stationCode)
  {
    if ((stationCode != null) && (!stationCode.equals("")))
    {
      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // a following read sees the new code.
      PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(this.stationPrefKey, stationCode).apply();
    }
    else
    {
      // The builder type follows the same API-level switch as the station dialog.
      AlertDialog.Builder dialogBuilder = VersionUtil.isAboveApi20() ? new AlertDialog.Builder(getActivity()) : new ThemedDialogBuilder(getActivity());
      
      dialogBuilder.setTitle(R.string.common_confirm);
      dialogBuilder.setMessage(R.string.message_station_does_not_exist);
      // The dialog has only a Yes button, handled by StationMissingListener with this fragment.
      dialogBuilder.setPositiveButton(R.string.common_yes, new StationMissingListener(this));
      dialogBuilder.create().show();
    }
  }
}
