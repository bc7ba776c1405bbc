// Stand-in for ONE store IAP (API v5)'s PurchaseClient. Nothing is ever bought: it connects and
// reports billing support, the purchase flow answers RESULT_USER_CANCELED, owned purchases are
// always an empty list of the asked type, and managing a subscription answers
// RESULT_ITEM_NOT_OWNED. The listener of the last purchase flow is kept in purchaseFlowListener,
// so a test can deliver a purchase itself.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    /** Listener of the last launchPurchaseFlowAsync; only test code delivers purchases through it. */
    public static PurchaseFlowListener purchaseFlowListener;

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    /** Error answers shared by all request listeners. */
    public interface BaseListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends BaseListener {
        void onSuccess();
    }

    public interface PurchaseFlowListener extends BaseListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ManageRecurringProductListener extends BaseListener {
        void onSuccess(PurchaseData purchaseData, String manageAction);
    }

    public interface QueryPurchaseListener extends BaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    public void connect(ServiceConnectionListener listener) {
        listener.onConnected();
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        listener.onSuccess();
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String developerPayload, String gameUserId,
                                        boolean promotionApplicable, PurchaseFlowListener listener) {
        purchaseFlowListener = listener;
        listener.onError(IapResult.RESULT_USER_CANCELED);
    }

    public void manageRecurringProductAsync(int apiVersion, PurchaseData purchaseData, String action,
                                            ManageRecurringProductListener listener) {
        listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        listener.onSuccess(new ArrayList<PurchaseData>(), productType);
    }

    /** No purchase flow ever returns data, so there is nothing to hand on. */
    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public void terminate() {
    }
}
