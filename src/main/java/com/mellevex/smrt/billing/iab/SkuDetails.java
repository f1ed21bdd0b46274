/*
 * Holds one product's details parsed from a JSON string and keeps the raw string for toString. The
 * constructor throws JSONException when the string is not a JSON object, and optString gives an
 * empty string for any absent key.
 */
package com.mellevex.smrt.billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String sku;
    String type;
    String price;
    String title;
    String description;
    String json;
    String productId;

    public SkuDetails(String sku, String json) throws JSONException {
        this.sku = sku;
        this.json = json;
        JSONObject o = new JSONObject(this.json);

        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId(){
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
