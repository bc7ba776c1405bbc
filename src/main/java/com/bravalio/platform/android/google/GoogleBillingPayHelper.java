/*
 * Drives one in-app or subscription purchase for a single order number, from the store query
 * through to delivery by the platform server, and keeps a local order row in step at each stage.
 * The constructor loads or creates that row. doInBackground connects to the billing service,
 * queries the SKU and picks a branch from the stored status. The purchase, consume and
 * server-report steps then chain through listener callbacks. The status moves CREATE, PURCHASED,
 * CONSUMED, OFFERED, or to CANCEL when the flow is cancelled or isBuying is false, and each change
 * is written back so a later run for the same order resumes from its stored status.
 */
package com.bravalio.platform.android.google;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 处理谷歌支付逻辑的帮助类
 */
public class GoogleBillingPayHelper extends AsyncTask<Void, Void, Void> {

    private Activity mActivity;
    private String mSKU;
    private String mOrderSn;
    /**
     * Chooses "subs" or "inapp" for the stored extra, is passed to the query and consume calls,
     * and picks the server action name.
     */
    private boolean isSubs = false;
    /**
     * When false, a CREATE order with no store purchase is marked CANCEL instead of launching the
     * purchase flow, so the helper only picks up purchases the store already holds.
     */
    private boolean isBuying = false;

    /**
     * Created only in doInBackground, and only when the order is not CONSUMED; the later steps
     * check it for null before use.
     */
    private BillingHelper mHelper;

    /**
     * Mirrors the stored row: each status change is made here first and then written through
     * updateGoogleOrder. It is non-null once the constructor returns, which logPurchase relies on.
     */
    private GoogleOrder mGoogleOrder;

    /**
     * Price taken from the queried SkuDetails and kept as text; empty until the query succeeds,
     * then sent as-is to the server. For a price of 0.99 the micros value is "990000".
     */
    private String mPriceAmountMicros = "";
    private String mPriceCurrencyCode = "";

    public GoogleBillingPayHelper(Activity activity, String sku, String orderSn, boolean isSubs, boolean isBuying) {
        this.mActivity = activity;
        this.mSKU = sku;
        this.mOrderSn = orderSn;
        this.isSubs = isSubs;
        this.isBuying = isBuying;

        // Reuses the stored row so a retried order keeps its status; otherwise a fresh CREATE row
        // is written at once, with empty price, purchase data and trade sequence and the type in
        // extra.
        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(activity, orderSn);
        if (mGoogleOrder == null) {
            mGoogleOrder = new GoogleOrder(Constant.CURRENT_USER.getUserId(), orderSn, sku,
                    "", "", GoogleOrder.OrderStatus.CREATE, "", "",
                    isSubs ? "subs" : "inapp");
            GoogleOrderDBManager.insertGoogleOrder(mActivity, mGoogleOrder);
        }
        logPurchase("google billing pay start, isBuying: " + isBuying);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (mGoogleOrder == null) {
            return null;
        }
        // A consumed order only still needs reporting, so the billing connection is skipped and
        // the saved purchase data and trade sequence go straight to the server.
        if (mGoogleOrder.getOrderStatus() == GoogleOrder.OrderStatus.CONSUMED) {
            completeGoogleOrder(mGoogleOrder.getOrderSn(), mGoogleOrder.getPurchaseData(), mGoogleOrder.getTradeseq());
        } else {
            mHelper = new BillingHelper(mActivity);
            mHelper.startServiceConnection(new BillingHelper.onStartServiceConnectionListener() {
                @Override
                public void onStartConnectionFinished() {
                    if (mHelper == null) {
                        logPurchase("google billing helper is null");
                    } else {
                        logPurchase("startServiceConnection, start query google SKU");
                        // The listener gets the SKU details and, if the store holds one, an
                        // existing purchase for this SKU; together with the stored status these
                        // decide the branch taken below.
                        mHelper.queryGoogleSKU(isSubs, mSKU, mOrderSn, new BillingHelper.onQueryGoogleSKUListener() {
                            @Override
                            public void onQueryGoogleSKUFinished(GoogleSKU googleSKU) {
                                SkuDetails skuDetails = googleSKU.getSkuDetails();
                                if (skuDetails == null) {
                                    logPurchase("query google SKU failed: sku details is null");
                                    return;
                                }

                                // Prices are stored before branching, so they are on the row even
                                // if a later step fails.
                                mPriceAmountMicros = String.valueOf(skuDetails.getPriceAmountMicros());
                                mPriceCurrencyCode = skuDetails.getPriceCurrencyCode();

                                // 保存price信息到数据库
                                mGoogleOrder.setPriceAmountMicros(mPriceAmountMicros);
                                mGoogleOrder.setPriceCurrencyCode(mPriceCurrencyCode);
                                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                // CREATE with no store purchase is a new buy; CREATE with a store
                                // purchase means the buy went through but was never recorded, so
                                // it is recorded and consumed now.
                                if (mGoogleOrder.getOrderStatus() == GoogleOrder.OrderStatus.CREATE) {
                                    Purchase purchase = googleSKU.getParchase();
                                    if (purchase == null) {
                                        logPurchase("query google SKU success, and purchase is null, start purchasing");

                                        if (isBuying) {
                                            if (mGoogleOrder.getOrderStatus() == GoogleOrder.OrderStatus.CREATE) {
                                                doLaunchPurchaseFlow(skuDetails);
                                            }
                                        } else {
                                            mGoogleOrder.setOrderStatus(GoogleOrder.OrderStatus.CANCEL);
                                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                                        }

                                    } else {
                                        String tradeseq = purchase.getOrderId();
                                        String purchaseData = purchase.getOriginalJson();

                                        // Only a completed purchase for this SKU is taken; a
                                        // pending purchase, or one for another SKU, leaves the
                                        // order as it is.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                                && purchase.getSkus().contains(mSKU)) {
                                            logPurchase("current order status is CTEATED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {" + tradeseq + "}, start consuming");

                                            mGoogleOrder.setOrderStatus(GoogleOrder.OrderStatus.PURCHASED);
                                            mGoogleOrder.setTradeseq(tradeseq);
                                            mGoogleOrder.setPurchaseData(purchaseData);
                                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                            doConsumePurchaseAsync(purchase);
                                        }
                                    }
                                } else if (mGoogleOrder.getOrderStatus() == GoogleOrder.OrderStatus.PURCHASED) {
                                    // In PURCHASED with no purchase returned, the data saved when
                                    // the purchase was recorded is reported to the server
                                    // directly, without a consume step.
                                    Purchase purchase = googleSKU.getParchase();
                                    if (purchase == null) {
                                        String orderSn = mGoogleOrder.getOrderSn();
                                        String tradeseq = mGoogleOrder.getTradeseq();
                                        String purchaseData = mGoogleOrder.getPurchaseData();
                                        logPurchase("current order status is PURCHASED, but no purchase, and tradeSeq: {" + tradeseq + "}, start completing order");

                                        completeGoogleOrder(orderSn, purchaseData, tradeseq);
                                    } else {
                                        String tradeseq = purchase.getOrderId();
                                        String purchaseData = purchase.getOriginalJson();

                                        // A purchase still returned in PURCHASED state is recorded
                                        // again with its current order id and consumed.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                                && purchase.getSkus().contains(mSKU)) {
                                            logPurchase("current order status is PURCHASED, but has purchase, and purchaseStatus is purchased, and tradeSeq: {" + tradeseq + "}, start consuming");

                                            mGoogleOrder.setOrderStatus(GoogleOrder.OrderStatus.PURCHASED);
                                            mGoogleOrder.setTradeseq(tradeseq);
                                            mGoogleOrder.setPurchaseData(purchaseData);
                                            GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                            doConsumePurchaseAsync(purchase);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onQueryGoogleSKUFailed() {

                            }
                        });
                    }
                }

                @Override
                public void onStartConnectionFailed() {
                }
            });
        }
        return null;
    }

    /**
     * Launches the store purchase flow for the queried SKU with the order number; the outcome
     * arrives through the listener.
     */
    private void doLaunchPurchaseFlow(SkuDetails skuDetails) {
        if (mHelper == null) {
            logPurchase("google billing helper is null");
        } else {
            mHelper.launchPurchaseFlow(skuDetails, mOrderSn, new BillingHelper.onPurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(List<Purchase> purchases) {
                    // The callback can carry several purchases; only those for this SKU count, and
                    // each completed one is recorded and consumed in turn.
                    for (Purchase purchase : purchases) {
                        String tradeseq = purchase.getOrderId();
                        String purchaseData = purchase.getOriginalJson();

                        if (purchase.getSkus().contains(mSKU)) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                mGoogleOrder.setOrderStatus(GoogleOrder.OrderStatus.PURCHASED);
                                mGoogleOrder.setTradeseq(tradeseq);
                                mGoogleOrder.setPurchaseData(purchaseData);
                                GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                                logPurchase("launch purchase flow success, trade seq: {" + tradeseq + "}, start consuming");
                                doConsumePurchaseAsync(purchase);
                            } else {
                                logPurchase("launch purchase flow failed, trade seq: {" + tradeseq + "}, purchase status is " + purchase.getPurchaseState());
                            }
                        }
                    }
                }

                @Override
                public void onCancelled() {
                    // A cancelled order falls into none of the CREATE, PURCHASED or CONSUMED
                    // branches, so later runs for the same number only refresh its price.
                    if (mGoogleOrder != null) {
                        mGoogleOrder.setOrderStatus(GoogleOrder.OrderStatus.CANCEL);
                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);
                    }
                }
            });
        }
    }

    /**
     * Hands the purchase to BillingHelper along with isSubs. On success it marks the row CONSUMED
     * before reporting, so a report that fails is retried from the CONSUMED branch on a later run.
     */
    private void doConsumePurchaseAsync(Purchase purchase) {
        if (mHelper == null) {
            logPurchase("google billing helper is null");
        } else {
            // The payload falls back from the purchase's own payload, to the stored order number,
            // to the constructor's order number, and stays empty only if all three are empty.
            String developerPayload = "";
            if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                developerPayload = purchase.getDeveloperPayload();
            } else if (!TextUtils.isEmpty(mGoogleOrder.getOrderSn())) {
                developerPayload = mGoogleOrder.getOrderSn();
            } else if (!TextUtils.isEmpty(mOrderSn)) {
                developerPayload = mOrderSn;
            }

            mHelper.consumePurchaseAsync(isSubs, purchase, developerPayload, new BillingHelper.onConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase) {
                    logPurchase("consume purchase success, start completing order");

                    // CONSUMED is saved before the server call; if that call fails, the row stays
                    // CONSUMED.
                    mGoogleOrder.setOrderStatus(GoogleOrder.OrderStatus.CONSUMED);
                    GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                    String tradeSeq = purchase.getOrderId();
                    String googlePurchase = purchase.getOriginalJson();
                    completeGoogleOrder(mOrderSn, googlePurchase, tradeSeq);
                }

                @Override
                public void onConsumeFailed() {

                }
            });
        }
    }

    /**
     * Writes a short line with the order number to the log, and a fuller line that adds the
     * current status to the log file.
     */
    private void logPurchase(String content) {
        String origincontent = content;
        XinydUtils.logE(origincontent + ", {orderSn : " + mOrderSn + "}");
        content = content + ", {orderSn : " + mOrderSn + ", orderStatus: " + mGoogleOrder.getOrderStatus() + "}";
        SDKLog.writeLogTOFile(content, 0);
    }

    /**
     * Reports a consumed purchase to the platform server on a new thread and, on error_code 0,
     * marks the order OFFERED. It returns without a request if any of the three values is empty,
     * leaving the status as it was.
     */
    private void completeGoogleOrder(final String orderSn, final String purchaseData, final String tradeseq) {
        logPurchase("google billing consume purchase success, complete order start");

        XinydUtils.logE("orderSn: " + orderSn);
        XinydUtils.logE("purchaseData: " + purchaseData);
        XinydUtils.logE("tradeseq: " + tradeseq);

        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(tradeseq)) {
            logPurchase("complete googole order failed, params is null");
            return;
        }

        // The request runs off the calling thread; exceptions from the request or from parsing the
        // reply are printed and dropped, and the row is left unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String action;
                    if (isSubs) {
                        action = "complete_google_subscription";
                    } else {
                        action = "complete_google_order_new";
                    }

                    Map<String, String> params = new HashMap<>();
                    params.put("os_type", "android");
                    params.put("purchase", purchaseData);
                    params.put("order_sn", orderSn);
                    params.put("tradeseq", tradeseq);
                    params.put("price_amount_micros", mPriceAmountMicros);
                    params.put("price_currency_code", mPriceCurrencyCode);

                    String response = XinydUtils.makeRequest(Constant.platformURL, params, action);
                    XinydUtils.logE(action + ": " + response);
                    JSONObject responseObj = new JSONObject(response);
                    // A reply without error_code reads as -1 and is handled as a failure.
                    int errorCode = responseObj.optInt("error_code", -1);
                    String errorMsg = responseObj.optString("error_msg", "");

                    if (errorCode == 0) {
                        logPurchase("complete order success, and change order status");
                        //订单完成操作
                        mGoogleOrder = GoogleOrderDBManager.getGoogleOrderByOrderSn(mActivity, orderSn);
                        // The row was just read again by order number; if it is gone, a full
                        // OFFERED order is built, and updateGoogleOrder then inserts it.
                        if (mGoogleOrder == null) {
                            mGoogleOrder = new GoogleOrder(Constant.CURRENT_USER.getUserId(), orderSn, mSKU,
                                    mPriceAmountMicros, mPriceCurrencyCode, GoogleOrder.OrderStatus.OFFERED, purchaseData, tradeseq,
                                    isSubs ? "subs" : "inapp");
                        } else {
                            mGoogleOrder.setOrderStatus(GoogleOrder.OrderStatus.OFFERED);
                            mGoogleOrder.setPurchaseData(purchaseData);
                            mGoogleOrder.setTradeseq(tradeseq);
                        }

                        GoogleOrderDBManager.updateGoogleOrder(mActivity, mGoogleOrder);

                        Analytic.logPlatformEvent();
                    } else {
                        logPurchase("complete order failed, errorMsg: " + errorMsg + ", ");
                        // The server's message is shown to the user, and the order keeps its
                        // current status.
                        XinydToastUtil.showMessage(mActivity, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
