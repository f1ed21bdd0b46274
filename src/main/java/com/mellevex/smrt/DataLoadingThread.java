/*
 * Runs on a background thread started by Splash. It reads Splash's prefs and engineConfig fields
 * to build a RouteConfig, resolve the database language directory and initialize ServiceLocator
 * with an EngineLogger. The loading dialog is started first and dismissed on both the failure and
 * the success path before Splash is finished.
 */
package com.mellevex.smrt;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.mellevex.data.RouteConfig;
import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.database.DatabaseHelper;
import com.mellevex.smrt.dialog.LoadingDialog;
import com.mellevex.smrt.util2.StorageUtils;
import com.mellevex.smrt.resource.CostHolder;
import com.mellevex.smrt.resource.StationDataLoader;
import com.mellevex.smrt.util.ScreenSizeUtil;
import com.mellevex.smrt.main.RouteMap;
import com.mellevex.smrt.main.RouteMapTablet;

import java.io.File;
import java.io.IOException;

/**
 * Loads route data and opens the engine database off the main thread, then replaces the splash
 * with the route map, or closes it with an error when the route data cannot be read.
 */
class DataLoadingThread extends Thread {
  
  DataLoadingThread(Splash splash) {
    this.splash = splash;
  }
  
  @Override
  public void run() 
  {
    LoadingDialog loadingDialog = new LoadingDialog(splash);
    loadingDialog.start();
    
    try {
        Context ctx = splash.getApplicationContext();
        Resources res = ctx.getResources();
        
	    String databaseLanguage = splash.prefs.getString("database_lang", "en");
	    String extDirPath = StorageUtils.getExternalDirPath(ctx);
	    
      	RouteConfig routeConfig = StationDataLoader.load(splash.engineConfig, res);
    	boolean autoReroute = splash.prefs.getBoolean("preference_func_path_search_mode", true);
    	
    	// The database path is a plain concatenation of the external directory, the language
    	// directory returned here, a separator and the database name. Any separator between the
    	// first two parts must therefore already be part of those strings.
    	String langDir = DatabaseHelper.getLanguage(ctx, extDirPath, routeConfig.getDatabaseName(), 
    			databaseLanguage);
		ServiceLocator.initialize(routeConfig, extDirPath + langDir + File.separator + routeConfig.getDatabaseName(), 
				DatabaseHelper.checkDatabaseStatus(ctx, langDir, routeConfig.getDatabaseName()), 
				true, autoReroute, CostHolder.defaultCost, 
				new EngineLogger(this));
    } catch (IOException ie) {
      ie.printStackTrace();
      // Without route data the route map cannot work, so the app closes with an error instead.
      loadingDialog.dismiss();
      // Toasts must be shown on the UI thread, so the message is posted there. finish() is then
      // called from this thread, and return skips the route map launch.
      splash.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(splash, R.string.routemap_error, Toast.LENGTH_SHORT).show();
        }
      });
      splash.finish();
      return;
    }
    
    // Large screens get RouteMapTablet and other screens get RouteMap. CLEAR_TOP removes any
    // activities above an existing instance of the target from the task.
    Intent routeMapIntent = new Intent(splash, ScreenSizeUtil.isLargeScreen(splash) ? 
  		  RouteMapTablet.class : RouteMap.class);
    routeMapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    loadingDialog.dismiss();
    Log.d("SmrtExpress", "Starting RouteMap");
    splash.startActivity(routeMapIntent);
    splash.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    splash.finish();
  }
  
  final Splash splash;
  
}
