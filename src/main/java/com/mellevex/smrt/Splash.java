/*
 * The launch activity. It decides ad display from the purchase database, applies the saved
 * language and orientation, then starts a DataLoadingThread, which reads its prefs and
 * engineConfig fields and finally finishes it. Both fields are set in onCreate before the thread
 * starts, and the thread relies on that.
 */
package com.mellevex.smrt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.mellevex.model.StationTag;
import com.mellevex.smrt.ads.AdConfig;
import com.mellevex.smrt.billing.PurchaseDatabase;
import com.mellevex.smrt.billing.iab.BillingHelper;
import com.mellevex.smrt.util.LocaleUtil;
import com.mellevex.smrt.util.ScreenSizeUtil;

public class Splash extends Activity {
  
 private boolean adDisplayed = true;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.splash);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    engineConfig = null;
    
    PurchaseDatabase db = new PurchaseDatabase(this);
    adDisplayed = db.shouldShowAds();
    
    // Without ads, the open PurchaseDatabase is handed to BillingHelper; with ads, it is closed
    // here after the single query.
    if (!adDisplayed){
    	BillingHelper.init(this.getApplicationContext(), db);
    } else {
    	db.close();
    }
    
    prefs.edit().putBoolean("ad_display", adDisplayed).apply();
    Log.d("SmrtExpress", "Displaying ad : " + adDisplayed);
    
    String[] appFunctions = getResources().getStringArray(R.array.app_functions);
    AdConfig.configure(this, prefs, adDisplayed, appFunctions.length + 1);

    language = prefs.getString("preference_app_lang", "default");
    
    Log.d("SmrtExpress", "Splash.onCreate() Lang : " + language);
    if (!language.equals("default"))
    	LocaleUtil.setLocale(this, language);
    
    // Large screens are forced to landscape and the orientation preference is stored as false.
    // Other devices lock to portrait when the preference is true, which is the default, and
    // otherwise leave orientation to the system.
    if (ScreenSizeUtil.isLargeScreen(this)) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        prefs.edit().putBoolean("preference_app_orientation", false).apply();
    } else {
    	boolean appOrientation = prefs.getBoolean("preference_app_orientation", true);
    	if (appOrientation)
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	else
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    
    startDataLoading();
  }
  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Re-inflating the layout picks up resources for the new configuration, because the
	    // activity is not recreated for changes it handles itself.
	    this.setContentView(R.layout.splash);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BillingHelper.destroy();
	}
	
  private synchronized void startDataLoading(){
		Log.d("SmrtExpress", "Starting Data Loading Thread");
	    // The isAlive check keeps a running loader from being started twice.
	    if (!loadingThread.isAlive()){
			loadingThread.start();
		}
  }
  
  Thread loadingThread = new DataLoadingThread(this);
  
  StationTag engineConfig;
  SharedPreferences prefs;
  
  private String language;
  
}
