/*
 * Reports whether the device's screen layout is at least extra-large. Platforms below API 11
 * always get false, and so does any failure of the reflective lookup.
 */
package com.mellevex.smrt.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.lang.reflect.Method;

public class ScreenSizeUtil {

    public static boolean isLargeScreen(Context context) {
      
        boolean isLargeScreen = false;
        // The else-if test always holds when this one fails, so the two branches cover every API
        // level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // not supported
            isLargeScreen = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // for API 11 and up
            // use reflection to avoid linking problem to the new methods
            try {
                final Configuration config = context.getResources().getConfiguration();
                final Class<?> baseConfig = config.getClass();
                final Method isLayoutSizeAtLeast = baseConfig.getMethod("isLayoutSizeAtLeast", int.class);
                // invoke returns a boxed Boolean that is unboxed here. A missing method or a
                // failed call is caught below, leaving the result false.
                isLargeScreen =(Boolean)isLayoutSizeAtLeast.invoke(config, Configuration.SCREENLAYOUT_SIZE_XLARGE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isLargeScreen;
    }
}
