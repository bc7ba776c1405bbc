/*
 * Wraps a Google Play BillingClient for one Activity: connecting, looking up a product, launching
 * a purchase and then consuming or acknowledging it, each step reporting through the small
 * listener interfaces declared here. Calls must follow that order, because the other public
 * methods check the isServiceConnected flag, and only the connection callbacks set it. Purchase
 * results arrive asynchronously in the listener built by the constructor, which forwards them to
 * whichever onPurchaseFinishedListener the latest launchPurchaseFlow stored. Failures are logged
 * to logcat and the SDK log file, and several also show the billing debug message as a toast.
 */
package com.bravalio.platform.android.google;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    private Activity mActivity;
    private BillingClient mBillingClient;

    /**
     * Set true only by a successful setup callback and reset on disconnect; checkServiceState
     * reads it to gate each billing call.
     */
    private boolean isServiceConnected = false;

    /**
     * Shared between launchPurchaseFlow, which stores it, and the purchases-updated callback, the
     * one place purchase outcomes are delivered; a later launch replaces it, so only the latest
     * caller is told.
     */
    private onPurchaseFinishedListener mOnPurchaseFinishedListener;

    /**
     * Both methods can fire for one connection: a later disconnect reports failure even after a
     * successful setup.
     */
    public interface onStartServiceConnectionListener {
        void onStartConnectionFinished();

        void onStartConnectionFailed();
    }

    public interface onQueryGoogleSKUListener {
        void onQueryGoogleSKUFinished(GoogleSKU sku);

        void onQueryGoogleSKUFailed();
    }

    /**
     * onCancelled covers user cancellation, launch errors and every response code not handled
     * explicitly, so it does not by itself mean the user backed out.
     */
    public interface onPurchaseFinishedListener {
        void onPurchaseFinished(List<Purchase> purchaseList);

        void onCancelled();
    }

    public interface onConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase);

        void onConsumeFailed();
    }

    public BillingHelper(Activity mActivity) {
        this.mActivity = mActivity;
        // Receives the outcome of each billing flow started by this client and maps it onto the
        // stored listener; with no stored listener the outcome is dropped after any logging.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // An OK result with a null list does not match here and falls through to the final
                // branch, which reports cancellation.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    if (mOnPurchaseFinishedListener != null) {
                        mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    if (purchases != null) {
                        if (purchases.size() > 0) {
                            logSDKMessag("onPurchasesUpdated failed, item already owned, purchase list is not null", billingResult);

                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                            }
                        } else {
                            logSDKMessag("onPurchasesUpdated failed, item already owned, but purchase list size is 0", billingResult);

                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onCancelled();
                            }
                        }
                    } else {
                        logSDKMessag("onPurchasesUpdated failed, item already owned, but purchase list is null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (purchases != null) {
                        if (purchases.size() > 0) {
                            logSDKMessag("onPurchasesUpdated failed, user canceled, purchase list is not null", billingResult);

                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onPurchaseFinished(purchases);
                            }
                        } else {
                            logSDKMessag("onPurchasesUpdated failed, user canceled, but purchase list size is 0", billingResult);

                            if (mOnPurchaseFinishedListener != null) {
                                mOnPurchaseFinishedListener.onCancelled();
                            }
                        }
                    } else {
                        logSDKMessag("onPurchasesUpdated failed, user canceled, but purchase list is null", billingResult);
                        if (mOnPurchaseFinishedListener != null) {
                            mOnPurchaseFinishedListener.onCancelled();
                        }
                    }
                } else {
                    if (mOnPurchaseFinishedListener != null) {
                        mOnPurchaseFinishedListener.onCancelled();
                    }
                    logSDKMessag("onPurchasesUpdated failed", billingResult);
                    XinydToastUtil.showMessage(Constant.activity, billingResult.getDebugMessage());
                }
            }
        };
        // enablePendingPurchases lets purchases arrive in a pending state; consumePurchaseAsync
        // only acts on purchases whose state is 1.
        mBillingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Must complete with OK before queryGoogleSKU, launchPurchaseFlow or consumePurchaseAsync will
     * run; nothing here reconnects after a disconnect, so the caller has to call this again.
     */
    public void startServiceConnection(final onStartServiceConnectionListener listener) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (listener != null) {
                        listener.onStartConnectionFinished();
                    }
                } else {
                    logSDKMessag("startConnection failed", billingResult);
                    XinydToastUtil.showMessage(Constant.activity, billingResult.getDebugMessage());
                    if (listener != null) {
                        listener.onStartConnectionFailed();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes later billing calls fail at once until a new connection
                // succeeds.
                isServiceConnected = false;
                if (listener != null) {
                    listener.onStartConnectionFailed();
                }
            }
        });
    }

    /**
     * Combines two lookups for one product into a GoogleSKU: the purchase the user already owns,
     * read synchronously, and its SkuDetails, fetched asynchronously. The listener receives the
     * result from the details callback. isSubs picks the SUBS or INAPP product type for both
     * lookups.
     */
    public void queryGoogleSKU(boolean isSubs, final String skuIdentifier, String skuId, final onQueryGoogleSKUListener listener) {
        if (!checkServiceState()) {
            if (listener != null) {
                listener.onQueryGoogleSKUFailed();
            }
            return;
        }
        if (TextUtils.isEmpty(skuIdentifier)) {
            if (listener != null) {
                listener.onQueryGoogleSKUFailed();
            }
            return;
        }
        // Holds the product type string passed to both queries, despite its name.
        String responseCode = null;
        if (isSubs) {
            responseCode = BillingClient.SkuType.SUBS;
        } else {
            responseCode = BillingClient.SkuType.INAPP;
        }

        final GoogleSKU googleSku = new GoogleSKU();
        // purchases the user currently owns for this sku type
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(responseCode);
        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        if (purchasesList != null && purchasesList.size() > 0) {
            // If several owned purchases list this SKU, the last one in the list is the one kept.
            for (Purchase purchase : purchasesList) {
                if (purchase.getSkus().contains(skuIdentifier)) {
                    googleSku.setParchase(purchase);
                }
            }
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(skuIdentifier);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(responseCode);
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    logSDKMessag("querySkuDetailsAsync failed", billingResult);

                    if (listener != null) {
                        listener.onQueryGoogleSKUFailed();
                    }
                } else {
                    // The listener gets the GoogleSKU whenever the list is non-empty, even if no
                    // entry's SKU equals skuIdentifier; in that case only the owned purchase, if
                    // any, is set and the details stay unset.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails details : skuDetailsList) {
                            if (details.getSku().equals(skuIdentifier)) {
                                googleSku.setSkuDetails(details);

                            }
                        }
                        if (listener != null) {
                            listener.onQueryGoogleSKUFinished(googleSku);
                        }
                    } else {
                        logSDKMessag("query SKU is null", billingResult);
                        XinydToastUtil.showMessage(Constant.activity, billingResult.getDebugMessage());
                        if (listener != null) {
                            listener.onQueryGoogleSKUFailed();
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the Play purchase sheet for the given details; an OK result here only means the sheet
     * opened, and the real outcome reaches listener later through the constructor's
     * purchases-updated callback.
     */
    public void launchPurchaseFlow(SkuDetails details, String skuId, onPurchaseFinishedListener listener) {
        if (!checkServiceState()) {
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        if (details == null) {
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        // Stored before launching so the asynchronous purchase result can find it.
        mOnPurchaseFinishedListener = listener;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(Constant.CURRENT_USER.getUserId())
                .build();
        BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, flowParams);
        logSDKMessag("The result is from launchBillingFlow", billingResult);
        int responseCode = billingResult.getResponseCode();
        // A failed launch never reaches the purchases-updated callback, so cancellation is
        // reported here directly.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            XinydUtils.logE("errorCode: " + responseCode + ",and errorMsg: " + billingResult.getDebugMessage());
            if (listener != null) {
                listener.onCancelled();
            }
        }
    }

    /**
     * Finishes a purchase after the caller has handled it: in-app items are consumed and
     * subscriptions are acknowledged. orderSn must be non-empty but appears only in log text. Both
     * paths report success by passing the same purchase object to onConsumeFinished.
     */
    public void consumePurchaseAsync(boolean isSubs, final Purchase purchase, final String orderSn, final onConsumeFinishedListener listener) {
        if (!checkServiceState()) {
            if (listener != null) {
                listener.onConsumeFailed();
            }
            return;
        }
        if (purchase == null || TextUtils.isEmpty(orderSn)) {
            XinydUtils.logE("consume purchase async failed, purchase is null OR orderSn is empty, {orderSn: " + orderSn + "}");
            SDKLog.writeLogTOFile("consume purchase async failed, purchase is null OR orderSn is empty, {orderSn: " + orderSn + "}", 0);
            if (listener != null) {
                listener.onConsumeFailed();
            }
            return;
        }
        // 1 matches Purchase.PurchaseState.PURCHASED; a purchase in any other state returns here
        // without any listener method firing.
        if (purchase.getPurchaseState() == 1) {
            // subscriptions are acknowledged, in-app items are consumed
            if (!isSubs) {

                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();


                // Consuming by purchase token removes the item from the user's owned purchases,
                // which is what lets an in-app product be bought again.
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            if (listener != null) {
                                listener.onConsumeFinished(purchase);
                            }
                        } else {
                            logSDKMessag("consumeAsync failed", billingResult);
                            XinydToastUtil.showMessage(Constant.activity, billingResult.getDebugMessage());
                            if (listener != null) {
                                listener.onConsumeFailed();
                            }
                        }
                    }
                });
            } else {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // Acknowledgement confirms the subscription to Play without consuming it; its
                // failure path mirrors the consume branch above.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onConsumeFinished(purchase);
                            }
                        } else {
                            logSDKMessag("acknowledgePurchase failed", billingResult);
                            XinydToastUtil.showMessage(Constant.activity, billingResult.getDebugMessage());
                            if (listener != null) {
                                listener.onConsumeFailed();
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * Returns true only when the connection flag is set and the client exists; on false it also
     * writes a line to logcat and the SDK log file.
     */
    private boolean checkServiceState() {
        if (!isServiceConnected || mBillingClient == null) {
            XinydUtils.logE("checkServiceState isServiceConnected false or mBillingClient is null");
            SDKLog.writeLogTOFile("checkServiceState isServiceConnected false or mBillingClient is null", 0);
        }
        return isServiceConnected && mBillingClient != null;
    }

    /**
     * Formats msg with the result's response code and debug message, then writes the same text to
     * logcat and the SDK log file.
     */
    private void logSDKMessag(String msg, BillingResult billingResult) {
        XinydUtils.logE("BillingHelper: " + msg + ",{errorCode: " + billingResult.getResponseCode() + ", errorMsg: " + billingResult.getDebugMessage() + "}");
        SDKLog.writeLogTOFile("BillingHelper: " + msg + ",{errorCode: " + billingResult.getResponseCode() + ", errorMsg: " + billingResult.getDebugMessage() + "}", 0);
    }
}
