/*
 * Language helpers built on shared static state: callers must fill the public fields before
 * isCurrentLanguage or findSupportedLanguage run. Other helpers check whether the network country
 * code appears in the Korean locale string. The last switches the app's resources to a tag of the
 * form "pt" or "pt-BR".
 */
package com.mellevex.smrt.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Must be set before isCurrentLanguage is called, which reads it directly.
     */
    public static String currentLanguage;

    /**
     * Must be set before findSupportedLanguage is called, which loops over it.
     */
    public static String[] supportedLanguages;

    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isCurrentLanguage(Resources resources, String language) {
        // Compares with the stored field, ignoring case, rather than with the device locale
        // returned by getCurrentLanguage.
        return currentLanguage.equalsIgnoreCase(language);
    }

    public static boolean isKoreanNetwork(final Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryIso = manager.getNetworkCountryIso();
        String korea = Locale.KOREA.toString();
        // an empty country code would match any string
        if (countryIso == null || countryIso.length() == 0) {
            return false;
        }
        // Locale.KOREA gives "ko_KR", lowercased to "ko_kr", so a network code of "kr" is found
        // and the method returns true.
        return korea != null && korea.toLowerCase().indexOf(countryIso) != -1;
    }
    
    public static String findSupportedLanguage(final Context context) {
        String[] supportedLanguages = LocaleUtil.supportedLanguages;
        String currentLanguage = getCurrentLanguage();
        // Returns the first entry exactly equal to the device language, such as "ko"; case must
        // match.
        for (String language : supportedLanguages) {
            if (language.equals(currentLanguage)) {
                return language;
            }
        }
        // Falls back to "en" when no entry matches, including when the array is empty.
        return "en";
    }
    
    @SuppressWarnings("deprecation")
    public static void setLocale(final Context context, final String language) {
        Resources resources = context.getResources();
      
        // "pt-BR" splits into language "pt" and country "BR"; anything after a second hyphen is
        // ignored.
        String[] languageInfo = language.split("-");
        Locale locale = null;
        if (languageInfo.length == 1) {
            locale = new Locale(language);
        } else {
            locale = new Locale(languageInfo[0], languageInfo[1]);
        }

        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // Also changes the JVM default locale, so getCurrentLanguage reports the new language
        // afterwards.
        Locale.setDefault(config.locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
