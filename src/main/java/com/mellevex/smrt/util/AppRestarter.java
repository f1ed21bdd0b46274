/*
 * Restarts the app by finishing the given activity and launching Splash from it. The route service
 * is released separately, by delegating to ServiceLocator.release.
 */
package com.mellevex.smrt.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.mellevex.data.ServiceLocator;
import com.mellevex.smrt.Splash;

public class AppRestarter {

    private static final String TAG = AppRestarter.class.getSimpleName();

    public static void restartApp(Activity activity) {
        Log.e(TAG, "Restarting an application!");

        activity.finish();
        // The finishing activity is still a usable context here, so it can start Splash.
        activity.startActivity(new Intent(activity, Splash.class));
    }

    public static void resetRouteService() {
        ServiceLocator.release();
    }
}
