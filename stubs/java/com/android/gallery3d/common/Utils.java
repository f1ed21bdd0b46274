// Stand-in for the gallery3d common utilities (com.android.gallery3d.common.Utils): the few
// helpers the map viewer calls, working for real.
package com.android.gallery3d.common;

public class Utils {

    private Utils() {
    }

    /**
     * Returns the reference unchanged; a null reference throws NullPointerException.
     */
    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /**
     * Keeps x within [min, max]. The upper bound is checked first, so when min is larger than max
     * a value above max gives max and any other value gives min.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Float form of {@link #clamp(int, int, int)}, with the same order of checks.
     */
    public static float clamp(float x, float min, float max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
