/*
 * Stand-in for the ad library setup: no network; where ads are on it shows a plain placeholder view
 * naming the page's ad type and pauses, resumes and removes it. The type per page slot (0 = route
 * map, 1.. = the app functions in R.array.app_functions order) comes from the remote config
 * (pageAdTypes, set by ConfigLoadThread, or the page_ad_<slot> preferences it stored last time);
 * BANNER where none is known, no view for NONE.
 *
 * Offers (one name per thing; callers use exactly these):
 *   configure(Context, SharedPreferences, boolean showAds, int slots)
 *   isEnabled()
 *   createAdView(Context, RelativeLayout, FunctionType)   (FunctionType null = route map)
 *   attachAdView(RelativeLayout, View)
 *   resumeAd(RelativeLayout), pauseAd(RelativeLayout), removeAd(RelativeLayout, boolean finishing)
 *   incrementAdCount(), release()
 *   fields: initialized, pageAdTypes, replacementAds
 */
package com.mellevex.smrt.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevex.smrt.resource.FunctionResolver;
import com.mellevex.smrt.resource.FunctionType;

import java.util.List;

public final class AdConfig {

    private static final String PLACEHOLDER_TAG = "ad_placeholder";

    /** Ad promotion state read from the preferences by the route map screens. */
    public static boolean initialized;
    /** Ad kind per page slot, set from the remote config. */
    public static AdType[] pageAdTypes;
    /** Replacement ad names, set from the remote config. */
    public static List<String> replacementAds;

    private static boolean enabled;
    private static int adCount;

    private AdConfig() {
    }

    public static void configure(Context context, SharedPreferences prefs, boolean showAds, int slots) {
        enabled = showAds;
        adCount = 0;
        pageAdTypes = new AdType[slots];
        for (int slot = 0; slot < slots; slot++) {
            try {
                pageAdTypes[slot] = AdType.valueOf(prefs.getString("page_ad_" + slot, AdType.BANNER.name()));
            } catch (IllegalArgumentException e) {
                pageAdTypes[slot] = AdType.BANNER;
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Returns a plain placeholder view naming the page's ad type when ads are on, else null. */
    public static View createAdView(Context context, RelativeLayout container, FunctionType function) {
        AdType type = typeOf(function);
        if (!enabled || context == null || type == AdType.NONE) {
            return null;
        }
        TextView view = new TextView(context);
        view.setTag(PLACEHOLDER_TAG);
        view.setText("Ad: " + type.name());
        view.setGravity(android.view.Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(params);
        return view;
    }

    public static void attachAdView(RelativeLayout container, View adView) {
        if (container == null || adView == null) {
            return;
        }
        container.addView(adView);
    }

    public static void resumeAd(RelativeLayout container) {
        View view = findPlaceholder(container);
        if (view != null) {
            view.setEnabled(true);
        }
    }

    public static void pauseAd(RelativeLayout container) {
        View view = findPlaceholder(container);
        if (view != null) {
            view.setEnabled(false);
        }
    }

    public static void removeAd(RelativeLayout container, boolean finishing) {
        View view;
        while ((view = findPlaceholder(container)) != null) {
            container.removeView(view);
        }
    }

    public static void incrementAdCount() {
        adCount++;
    }

    public static void release() {
        adCount = 0;
    }

    /** The page's slot is 0 for the route map (function null), else 1 + the function's index. */
    private static AdType typeOf(FunctionType function) {
        int slot = 0;
        if (function != null) {
            int index = FunctionResolver.getFunctions() == null ? -1 : FunctionResolver.indexOfFunction(function);
            slot = index < 0 ? -1 : index + 1;
        }
        AdType[] types = pageAdTypes;
        if (types == null || slot < 0 || slot >= types.length || types[slot] == null) {
            return AdType.BANNER;
        }
        return types[slot];
    }

    private static View findPlaceholder(RelativeLayout container) {
        return container == null ? null : container.findViewWithTag(PLACEHOLDER_TAG);
    }
}
