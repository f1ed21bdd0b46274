/* Stand-in for the in-app billing purchase states; the order matches the store codes 0, 1, 2. */
package com.mellevex.smrt.billing.iab;

public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    public static PurchaseState fromCode(int code) {
        PurchaseState[] values = values();
        if (code < 0 || code >= values.length) {
            return CANCELED;
        }
        return values[code];
    }
}
