// Stand-in for ONE store IAP's PurchaseData: reads the purchase JSON. The stand-in client never
// makes one; only a test builds one, with new PurchaseData(json, signature).
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String originalJson;
    private final JSONObject json;

    public PurchaseData(String purchaseData, String signature) throws JSONException {
        originalJson = purchaseData;
        json = new JSONObject(purchaseData);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getPurchaseId() {
        return json.optString("purchaseId");
    }

    public String getProductId() {
        return json.optString("productId");
    }

    @Override
    public String toString() {
        return originalJson;
    }
}
