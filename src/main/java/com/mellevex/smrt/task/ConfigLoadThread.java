/*
 * Downloads a JSON config from the app's repository and applies it. It picks the data language,
 * sets the statics DatabaseHelper.language and AdConfig, updates realtime and error-report
 * preferences through one editor, and tells the handler whether the local database still matches
 * the remote region. Without a network it only sends NETWORK_PROBLEM. Any IO, JSON, package or
 * index failure is printed, and then no preference is saved and no message is sent. Messages carry
 * a DatabaseStatus ordinal in what.
 */
package com.mellevex.smrt.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.mellevex.data.DatabaseStatus;
import com.mellevex.a.timetable.Log2;
import com.mellevex.smrt.R;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.ads.AdType;
import com.mellevex.smrt.database.DatabaseHelper;
import com.mellevex.smrt.util.LocaleUtil;
import com.mellevex.smrt.util.NetworkChecker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoadThread extends Thread {

    private final Context context;
    private final Handler handler;
    private final String configUrl;
    /**
     * Local database state, used only to choose which status to report when the regions differ.
     */
    private final DatabaseStatus loadState;
    /**
     * Region value of the local database, compared as a string with the remote one.
     */
    private final String currentRegion;

    /**
     * Ad type per page, indexed by the numeric AdPool key.
     */
    private AdType[] adTypes;

    public ConfigLoadThread(Context context, Handler handler, String currentRegion, DatabaseStatus loadState) {
        this.context = context;
        this.handler = handler;
        this.loadState = loadState;
        this.currentRegion = currentRegion;
        configUrl = context.getResources().getString(R.string.app_repo_url) + "data.txt";
    }

    @Override
    public void run() {
        if (!NetworkChecker.isNetworkAvailable(this.context)) {
            this.handler.sendEmptyMessage(DatabaseStatus.NETWORK_PROBLEM.ordinal());
        }
        else {
            Looper.prepare();
            HttpURLConnection conn = null;

            try {
                URL url = new URL(configUrl);

                StringBuilder out = new StringBuilder();

                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                while ((line = rd.readLine()) != null) {
                    out.append(line);
                }

                rd.close();

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
                SharedPreferences.Editor editor = pref.edit();

                System.out.println("Json: " + out.toString());

                JSONObject json = new JSONObject(out.toString());
                JSONObject regions = json.getJSONObject("Region");
                editor.putString("database_lang", json.getString("Language"));
                String localLang = LocaleUtil.findSupportedLanguage(context);
                // Falls back to "en" when Region has no entry for the device language. The same
                // key is then read from Database, so both objects need it, or a JSONException ends
                // the run.
                if (!regions.has(localLang)) localLang= "en";
                // This static is set before the rest of the config is parsed, so it keeps the new
                // value even if a later step fails.
                DatabaseHelper.language = localLang;

                String remoteRegion = regions.getString(localLang);

                int databaseSize = json.getJSONObject("Database")
                        .getInt(localLang);

                JSONObject adTypeJson = json.getJSONObject("AdPool");
                JSONObject rateJson = json.getJSONObject("Rate");
                // Sized by the number of AdPool keys, so the keys must run from 0 to n-1. A larger
                // key throws ArrayIndexOutOfBoundsException, which is caught at the end, and the
                // run stops there.
                adTypes = new AdType[adTypeJson.length()];
                int roll;
                Iterator it = adTypeJson.keys();
                String key = null;
                String[] adTypeString;
                String[] rateString;
                while (it.hasNext()) {
                    // roll is 0..9; the rates are cumulative bands that should add up to 10.
                    roll = (int) (Math.random() * 10);
                    key = (String) it.next();
                    adTypeString = adTypeJson.getString(key).split(",");
                    rateString = rateJson.getString(key).split(",");

                    int index = 0;
                    // E.g. rates "3,7" with roll=5: 5>=3 moves to index 1, boundary 10, giving the
                    // second ad type.
                    int boundary = Integer.parseInt(rateString[0]);
                    // If the rates add up to no more than roll, index passes the last rate and the
                    // array read throws ArrayIndexOutOfBoundsException, ending the run the same
                    // way.
                    while (roll >= boundary) {
                        index++;
                        boundary += Integer.parseInt(rateString[index]);
                    }

                    try {
                        adTypes[Integer.parseInt(key)] = AdType.valueOf(adTypeString[index]);
                    } catch (IllegalArgumentException e) {
                        // An unknown ad type or a non-numeric key leaves its page unset.
                        continue;
                    }
                    // The choice is saved as page_ad_<key> only after its array slot was set.
                    editor.putString("page_ad_" + key, adTypeString[index]);
                }

                // Published only after the loop; pages whose key failed keep a null slot.
                AdConfig.pageAdTypes = adTypes;
                String replacement = json.getString("Replacement");
                AdConfig.replacementAds = Arrays.asList(replacement.split(","));
                editor.putString("replacement_ads", replacement);

                // real-time service
                boolean realtime = json.getBoolean("Realtime");
                // Acts only when the remote flag differs from the stored one, which counts as true
                // when absent. Turning realtime off first saves the time-search mode in
                // preference_func_realtime_save and then forces the mode to false. Turning it back
                // on restores the saved mode.
                if (pref.getBoolean("preference_func_realtime_remote", true) != realtime) {
                    editor.putBoolean("preference_func_realtime_remote", realtime);

                    if (realtime) {
                        editor.putBoolean("preference_func_time_search_mode", pref.getBoolean("preference_func_realtime_save", true));
                    }

                    else {
                        editor.putBoolean("preference_func_realtime_save", pref.getBoolean("preference_func_time_search_mode", true));
                        editor.putBoolean("preference_func_time_search_mode", false);
                    }
                }

                // Error reports stay enabled only when the user allows them and the installed
                // versionCode equals Revision; for example, version 12 with Revision 13 turns them
                // off.
                boolean revisionMatches = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).versionCode == json
                        .getInt("Revision");
                editor.putBoolean("acra.enable", pref.getBoolean(
                        "preference_send_error_report", true) && revisionMatches);

                // All edits are applied together here, so a failure earlier leaves every
                // preference unchanged.
                editor.apply();

                Message message = this.handler.obtainMessage();
                // arg1 carries the config's Database value for the chosen language, which
                // DownloadStatusHandler shows as the download size in bytes.
                message.arg1 = databaseSize;

                // No message is sent when the regions are equal. Otherwise a remote region of "0"
                // reports NOT_PREPARED. Any other value passes on a local LOAD_ERROR or NOT_EXIST
                // state as it is, and reports OLD for every other state.
                if (!remoteRegion.equals(this.currentRegion)) {
                    if (remoteRegion.equals("0")) {
                        message.what = DatabaseStatus.NOT_PREPARED.ordinal();
                    }
                    else {
                        if (this.loadState == DatabaseStatus.LOAD_ERROR) {
                            message.what = DatabaseStatus.LOAD_ERROR.ordinal();
                        }
                        else if (this.loadState == DatabaseStatus.NOT_EXIST) {
                            message.what = DatabaseStatus.NOT_EXIST.ordinal();
                        }
                        else {
                            message.what = DatabaseStatus.OLD.ordinal();
                        }
                    }

                    this.handler.sendMessage(message);
                    Log2.debug("SmrtExpress", "InitThread Handler() sent message: " + message);
                }

                Log2.info("SmrtExpress", "InitThread: initial configuration is completed!");
            }
            catch (IOException e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
