// Stand-in for Amazon In-App Purchasing's Receipt. The stand-in service never makes one; a test
// may build one. toString() gives the receipt as JSON, as the real class does.
package com.amazon.device.iap.model;

import org.json.JSONObject;

public class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId).put("sku", sku);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
