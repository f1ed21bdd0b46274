/*
 * True on API 21 and above, which means strictly above KITKAT_WATCH (API 20).
 */
package com.mellevex.smrt.util;

import android.os.Build;

public class VersionUtil {

  public static boolean isAboveApi20() {
    return (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH);
  }
}
