/*
 * The application class, which sets up crash reporting, the app language and analytics trackers
 * when the process starts. onCreate reads the language preference once, and onConfigurationChanged
 * reapplies it to each new configuration. Trackers are cached per TrackerType in a map that
 * getTracker fills lazily and that TrackerInitializer fills for GLOBAL_TRACKER from a background
 * thread.
 */
package com.mellevex.smrt;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.util.LocaleUtil;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
	customReportContent = { 
		ReportField.PACKAGE_NAME,
		ReportField.ANDROID_VERSION,
		ReportField.APP_VERSION_NAME,
		ReportField.APP_VERSION_CODE,
		ReportField.BRAND,
		ReportField.PHONE_MODEL,
		ReportField.CUSTOM_DATA,
		ReportField.STACK_TRACE
	},
	mailTo = "crash-reports@mail.example"
)
public class SmrtExpress extends Application {
	
	// Synchronized so that concurrent callers of this method create at most one tracker per type.
	// A type already in the map, including one stored by TrackerInitializer, is returned without
	// building a new tracker. ECOMMERCE_TRACKER and any other type take the last branch.
	public synchronized Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.enableAutoActivityReports(this);
			Tracker t;
			
			if (trackerId == TrackerType.APP_TRACKER) {
				t = analytics.newTracker("UA-XXXXXXXX-X"); 
			} else if (trackerId == TrackerType.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			
			t.enableAdvertisingIdCollection(true);
			t.enableAutoActivityTracking(true);
			t.enableExceptionReporting(true);
			trackers.put(trackerId, t);
		}
		return trackers.get(trackerId);
	}
	
    @Override
    public void onCreate() {
    	
		// Initialize ACRA crash reporting
		ACRA.init(this);
    
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		language = prefs.getString("preference_app_lang", "default");
		
		// Start preparing Google Analytics Tracker
		new Thread(new TrackerInitializer(this)).start();
		
		String[] supportedLangs = getResources().getStringArray(R.array.app_lang_values);
		LocaleUtil.currentLanguage = language;
		LocaleUtil.supportedLanguages = supportedLangs;
		
		Log.d("SmrtExpress", "ExpressEngine version : " + ServiceLocator.getVersion());

		super.onCreate();
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (!language.equals("default")) {
			// A tag such as "zh-TW" splits into language and country, giving Locale("zh", "TW"),
			// while "en" gives Locale("en"); parts after the second are ignored.
			String[] languageParts = language.split("-");
			Locale locale;
			if (languageParts.length == 1) {
				locale = new Locale(language);
			} else {
				locale = new Locale(languageParts[0], languageParts[1]);
			}
			
			// The locale is also made the JVM default and pushed into the base context's
			// resources, so later resource lookups use it.
			newConfig.locale = locale;
			Locale.setDefault(newConfig.locale);
			getBaseContext().getResources().updateConfiguration(newConfig,  getResources().getDisplayMetrics());
		}
		super.onConfigurationChanged(newConfig);
	}
    
    private String language;
	HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

}
