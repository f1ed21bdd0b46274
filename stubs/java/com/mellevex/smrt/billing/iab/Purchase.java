/* Stand-in for the in-app billing purchase record (Google's sample Purchase): a plain bean. */
package com.mellevex.smrt.billing.iab;

/**
 * Unlike Google's sample Purchase, this one is built from given fields, not parsed from the
 * store's JSON with a signature.
 */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;

    public Purchase(String orderId, String sku, long purchaseTime, int purchaseState,
            String developerPayload) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase(order " + orderId + ", sku " + sku + ", state " + purchaseState + ")";
    }
}
