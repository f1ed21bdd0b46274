/*
 * These tests cover the paid-removal and donate screens and the ad placeholder on the route map
 * that the stored purchase status turns on or off. RouteMap is started through AppFixture, and the
 * billing and donate screens are opened from its drawer by the intents it starts. The purchase
 * store is answered by PaidStore only in the test that installs it as a shadow, and a hand-written
 * row in purchase.db checks the stored status. The placeholder is found by its tag inside R.id.ad,
 * so a null result means the map showed no ad.
 */
package com.mellevex.smrt.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellevex.smrt.AppFixture;
import com.mellevex.smrt.R;
import com.mellevex.smrt.billing.iab.IabHelper;
import com.mellevex.smrt.billing.iab.IabResult;
import com.mellevex.smrt.billing.iab.Purchase;
import com.mellevex.smrt.billing.iab.PurchaseFinishedListener;
import com.mellevex.smrt.billing.iab.PurchaseState;
import com.mellevex.smrt.billing.iab.SetupFinishedListener;
import com.mellevex.smrt.main.RouteMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The remove-ads and donate screens, and the ad placeholder the purchase check leaves on.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The application context is used both for string lookups and for the path of the purchase
     * database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unpaidShowsNotBoughtAndAdsAndPurchaseThroughStandInLeavesAdsOn() throws Exception {
        AppFixture.installDatabase();
        ActivityController<RouteMap> map = AppFixture.start(RouteMap.class);
        View ad = adOf(map.get());
        assertEquals("Ad: BANNER", ((TextView) ad).getText().toString());
        map.pause();
        // Pausing the map disables the placeholder and resuming enables it again; the same view
        // object is checked both times.
        assertFalse(ad.isEnabled());
        map.resume();
        assertTrue(ad.isEnabled());

        // Drawer row 6 opens the billing screen; openFromDrawer fails if the intent names another
        // class.
        BillingPrefActivity billing = openFromDrawer(map.get(), 6, BillingPrefActivity.class);
        assertEquals(context.getString(R.string.billing_status_not_purchased), status(billing));
        billing.findViewById(R.id.billing_purchase).performClick();
        // Without a store answering, the purchase ends in the unavailable toast and the status
        // text stays the same.
        assertEquals(context.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.billing_status_not_purchased), status(billing));

        // The next start still shows ads.
        map = AppFixture.start(RouteMap.class);
        assertEquals("Ad: BANNER", ((TextView) adOf(map.get())).getText().toString());
        map.get().finish();
        // The map is finished and taken down to destroy; after that the tag lookup finds no
        // placeholder.
        map.pause().stop().destroy();
        assertNull(adOf(map.get()));
    }

    /** Test-only store that answers "paid" (the stand-in in stubs/ always answers unpaid). */
    @Implements(IabHelper.class)
    public static class PaidStore {
        /**
         * Calls the listener straight away with code 0, so setup counts as done before startSetup
         * returns.
         */
        @Implementation
        protected void startSetup(SetupFinishedListener listener) {
            listener.onIabSetupFinished(new IabResult(0, "OK"));
        }

        /**
         * The purchase also completes at once, and the result is built from the order id, the SKU
         * asked for, the current time, state 0 and the extra data passed in.
         */
        @Implementation
        protected void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                PurchaseFinishedListener listener, String extraData) {
            listener.onIabPurchaseFinished(new IabResult(0, "OK"),
                    new Purchase("order-1", sku, System.currentTimeMillis(), 0, extraData));
        }
    }

    @Test
    @Config(shadows = PaidStore.class, instrumentedPackages = "com.mellevex.smrt.billing.iab")
    public void recordedPurchaseHidesAdsAtNextStart() throws Exception {
        AppFixture.installDatabase();
        AppFixture.start(RouteMap.class);
        BillingPrefActivity billing = Robolectric.buildActivity(BillingPrefActivity.class).setup().get();
        billing.findViewById(R.id.billing_purchase).performClick();
        // The expiry shown is expected one year after the purchase, so the test builds that date
        // in the same yyyy-MM-dd format and looks for it in the status.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        assertTrue(status(billing), status(billing).contains(day));
        assertNotEquals(context.getString(R.string.billing_status_not_purchased), status(billing));

        // A new start reads the stored purchase, so no placeholder is found.
        RouteMap map = AppFixture.start(RouteMap.class).get();
        assertNull(adOf(map));
    }

    @Test
    public void checkRejectsExpiredAndForgedPurchases() throws Exception {
        PurchaseDatabase purchases = new PurchaseDatabase(context);
        // 366 * 24 * 3600 * 1000 is 31,622,400,000 ms, past the int range, so the 2L makes the
        // product a long; two such years put the purchase well past a one-year expiry.
        long twoYearsAgo = System.currentTimeMillis() - 2L * 366 * 24 * 3600 * 1000;
        purchases.recordPurchase("order-1", "remove_ads", PurchaseState.PURCHASED, twoYearsAgo, "");
        assertTrue(purchases.shouldShowAds());
        purchases.close();

        // A row not written by the app (its key does not match) passes nothing, even unexpired.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("purchase.db").getPath(), null, 0);
        ContentValues row = new ContentValues();
        row.put("productId", "permanent");
        row.put("key", "00112233445566778899AABBCCDDEEFF");
        // The end time is as far out as a long allows, so only the key can be the reason the row
        // is refused.
        row.put("end", String.valueOf(Long.MAX_VALUE));
        row.put("purchased", String.valueOf(System.currentTimeMillis()));
        db.replace("status", null, row);
        db.close();
        // A new PurchaseDatabase is opened so the hand-written row is read fresh rather than
        // through the earlier instance.
        purchases = new PurchaseDatabase(context);
        assertTrue(purchases.shouldShowAds());
        purchases.close();

        AppFixture.installDatabase();
        // The map reaches the same result as shouldShowAds: with only an expired and a refused
        // row, the banner placeholder is back.
        assertEquals("Ad: BANNER", ((TextView) adOf(AppFixture.start(RouteMap.class).get())).getText().toString());
    }

    @Test
    public void donateOpensPageAndFailingPageShowsToastAndCloses() throws Exception {
        AppFixture.installDatabase();
        // Drawer row 7 opens the donate screen.
        DonatePrefActivity donate = openFromDrawer(AppFixture.start(RouteMap.class).get(), 7, DonatePrefActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) donate.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // The first row's view comes from the adapter because the list may not have laid out its
        // children yet.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(donate).getNextStartedActivity();
        assertEquals(DonateWebViewActivity.class.getName(), intent.getComponent().getClassName());

        DonateWebViewActivity page = Robolectric.buildActivity(DonateWebViewActivity.class, intent).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals(context.getString(R.string.app_donate_url), shadowOf(web).getLastLoadedUrl());
        // Code -2 with that description is sent as a WebViewClient error, as if the host could not
        // be resolved.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED",
                context.getString(R.string.app_donate_url));
        // The toast shows the error description as given, and the page finishes itself.
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openFromDrawer(RouteMap map, int position, Class<T> screen) {
        ListView drawer = (ListView) map.findViewById(R.id.left_drawer);
        // The row view is null; only the position and id are passed to the click listener.
        drawer.performItemClick(null, position, position);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The started intent is fed into a new activity and set up, so extras the drawer set reach
        // that screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppFixture.idle();
        return activity;
    }

    private static View adOf(RouteMap map) {
        // The placeholder is looked up by its tag under R.id.ad; null means no placeholder is on
        // screen.
        return ((RelativeLayout) map.findViewById(R.id.ad)).findViewWithTag("ad_placeholder");
    }

    private static String status(BillingPrefActivity billing) {
        return ((TextView) billing.findViewById(R.id.billing_status)).getText().toString();
    }

    /**
     * Depth-first search of the view tree; the first WebView found is returned, and null if there
     * is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
