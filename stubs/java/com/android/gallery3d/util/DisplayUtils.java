// Stand-in for the gallery3d display helper (com.android.gallery3d.util): keeps the screen
// density and converts dp to pixels, working for real.
package com.android.gallery3d.util;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtils {

    // 0 until initialize() runs or the system density is first read.
    private static float density;

    private DisplayUtils() {
    }

    /**
     * Stores the density of the given context's display. Called before the map view is built.
     */
    public static void initialize(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    private static float getDensity() {
        if (density <= 0f) {
            // Not initialised yet: the system density is used, or 1 when there is none.
            float systemDensity = Resources.getSystem().getDisplayMetrics().density;
            density = systemDensity > 0f ? systemDensity : 1f;
        }
        return density;
    }

    /**
     * Example: 12 dp at density 2 gives 24 pixels.
     */
    public static int dpToPixel(int dp) {
        return Math.round(getDensity() * dp);
    }
}
