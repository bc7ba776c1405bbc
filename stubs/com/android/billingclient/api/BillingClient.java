// Stand-in for Google Play Billing's BillingClient (v4 API shape). Nothing is ever bought: the
// connection succeeds, owned purchases are always empty, the purchase flow answers USER_CANCELED
// and consume/acknowledge answer ITEM_NOT_OWNED. The PurchasesUpdatedListener given to the
// builder is kept, behind purchasesUpdatedListener, so a test can deliver a purchase itself;
// consume/acknowledge answer OK only for the tokens of purchases a test delivered there. A test
// may also make billing unavailable (billingAvailable = false).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    /** Listener of the client built last; only test code delivers purchases through it. */
    public static PurchasesUpdatedListener purchasesUpdatedListener;

    /** False: the connection answers BILLING_UNAVAILABLE, as on a device without the Play Store. */
    public static boolean billingAvailable = true;

    /** Purchase tokens delivered through purchasesUpdatedListener, not yet consumed. */
    private static final Set<String> delivered = Collections.synchronizedSet(new HashSet<String>());

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            final PurchasesUpdatedListener appListener = listener;
            purchasesUpdatedListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    for (Purchase purchase : purchases == null ? new ArrayList<Purchase>() : purchases) {
                        delivered.add(purchase.getPurchaseToken());
                    }
                    appListener.onPurchasesUpdated(billingResult, purchases);
                }
            };
            return new BillingClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(billingAvailable ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "Stand-in: billing unavailable"));
    }

    /** The stand-in owns nothing. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
    }

    /** Describes each asked SKU (price 0), so the purchase flow can be opened and cancelled. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                list.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"type\":\"" + params.getSkuType()
                        + "\",\"price_amount_micros\":0,\"price_currency_code\":\"\"}"));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return result(BillingResponseCode.USER_CANCELED, "Stand-in: the purchase was cancelled");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(owned(params.getPurchaseToken(), true), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(owned(params.getPurchaseToken(), false));
    }

    /** OK for a token a test delivered (consuming it uses it up), else ITEM_NOT_OWNED. */
    private static BillingResult owned(String token, boolean consume) {
        if (consume ? delivered.remove(token) : delivered.contains(token)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "Stand-in: item not owned");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
