/* Stand-in for the in-app billing inventory (Google's sample Inventory): holds no purchases. */
package com.mellevex.smrt.billing.iab;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases);
    }
}
