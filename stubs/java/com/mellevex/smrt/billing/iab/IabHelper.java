/*
 * Stand-in for the in-app billing helper (Google's sample IabHelper): no store connection. Setup
 * always finishes with BILLING_UNAVAILABLE, inventory queries and purchases fail, so the app stays
 * unpaid.
 */
package com.mellevex.smrt.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Unlike Google's sample helper, this stub ignores its constructor arguments and reaches no store:
 * setup, queries and purchases call their listener at once with response 3.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String TAG = "IabHelper";

    private boolean debugLogging;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(SetupFinishedListener listener) {
        if (debugLogging) {
            Log.d(TAG, "Billing is not available in this build.");
        }
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            PurchaseFinishedListener listener, String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
        }
    }

    public void dispose() {
    }
}
