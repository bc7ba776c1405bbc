package com.bravalio.platform.android.google;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * What BillingHelper.queryGoogleSKU found for one SKU: the purchase the user owns (null if none)
 * and the SKU details (null if not found).
 */
public class GoogleSKU {
    private Purchase parchase = null;
    private SkuDetails skuDetails = null;

    public void setParchase(Purchase parchase) {
        this.parchase = parchase;
    }

    public Purchase getParchase() {
        return parchase;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
