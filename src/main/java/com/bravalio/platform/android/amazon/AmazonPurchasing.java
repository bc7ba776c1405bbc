/*
 * Runs Amazon in-app purchases and reports each Amazon receipt to the platform server so the item
 * can be fulfilled. amazonPay asks the server for an order, records it locally with status 1, and
 * starts the Amazon purchase. The listener registered in initAmazonPay receives the result:
 * onPurchaseResponse stores status 2 with the receipt and sends it on. amazonPayResume asks Amazon
 * for purchase updates, and onPurchaseUpdatesResponse resends every receipt whose local row is
 * below status 3 or has no row. completeAmazonOrder posts to the server on a background thread
 * and, on success, confirms fulfillment and stores status 3; the static isPurchase and
 * amazonOrderSn are shared by all these paths.
 */
package com.bravalio.platform.android.amazon;

import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.AmazonOrder;
import com.bravalio.platform.android.utility.AmazonOrderDBManager;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AmazonPurchasing {

    /**
     * Set to true in amazonPay just before the Amazon purchase starts, and set back to false by
     * completeAmazonOrder once the server has answered, so update responses that arrive in between
     * are ignored.
     */
    public static boolean isPurchase;

    /**
     * Order number from the latest server order, written by amazonPay and read by
     * onPurchaseResponse, because the purchase response gives the listener no other link from a
     * receipt to that order.
     */
    private static String amazonOrderSn = "";

    public static void initAmazonPay() {
        // The purchase and update results handled below reach this class only through this
        // listener, and every database call inside it uses Constant.activity as its context.
        PurchasingService.registerListener(Constant.activity, new PurchasingListener() {

            @Override
            public void onUserDataResponse(UserDataResponse response) {
                XinydUtils.logE("====onUserDataResponse====");
            }

            @Override
            public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
                XinydUtils.logE("====onPurchaseUpdatesResponse====");
                PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
                switch (status) {
                    case SUCCESSFUL:
                        // skip restoring while a purchase started here is still in progress
                        if (isPurchase) {
                            return;
                        }

                        XinydUtils.logE("onPurchaseUpdatesResponse successful");

                        final UserData userData = response.getUserData();
                        final String amazonUserID = userData.getUserId();
                        final String amazonUserMarketPlace = userData.getMarketplace();

                        XinydUtils.logE("onPurchaseResponse amazonUserID: " + amazonUserID);
                        XinydUtils.logE("onPurchaseResponse amazonUserMarketPlace: " + amazonUserMarketPlace);

                        for (final Receipt receipt : response.getReceipts()) {
                            final String receiptId = receipt.getReceiptId();
                            XinydUtils.logE("onPurchaseResponse receipt: " + receipt.toString());
                            // Local rows are found by receipt id, which onPurchaseResponse stores;
                            // status 3 is written only after the server accepted the receipt, so
                            // lower statuses are sent again.
                            AmazonOrder amazonOrder = AmazonOrderDBManager.getOrder(Constant.activity, receiptId);
                            if (amazonOrder != null) {
                                if (amazonOrder.getStatus() < 3) {
                                    completeAmazonOrder(amazonOrder, receipt.toString(), amazonOrder.getOrder_sn(), receiptId, amazonUserID, amazonUserMarketPlace);
                                }
                            } else {
                                // A receipt with no local row is sent with an empty order number,
                                // which completeAmazonOrder replaces with COMMON_REFILL, and with
                                // a null order, so nothing is written back locally.
                                completeAmazonOrder(null, receipt.toString(), "", receiptId, amazonUserID, amazonUserMarketPlace);
                            }
                        }
                        break;

                    default:
                        XinydUtils.logE("onPurchaseUpdatesResponse failed");
                        break;
                }
            }

            @Override
            public void onPurchaseResponse(final PurchaseResponse response) {
                XinydUtils.logE("====onPurchaseResponse====");
                PurchaseResponse.RequestStatus status = response.getRequestStatus();
                switch (status) {
                    case SUCCESSFUL:
                        XinydUtils.logE("onPurchaseUpdatesResponse successful");

                        final UserData userData = response.getUserData();
                        final String amazonUserID = userData.getUserId();
                        final String amazonUserMarketPlace = userData.getMarketplace();

                        XinydUtils.logE("onPurchaseResponse amazonUserID: " + amazonUserID);
                        XinydUtils.logE("onPurchaseResponse amazonUserMarketPlace: " + amazonUserMarketPlace);

                        final Receipt receipt = response.getReceipt();

                        String receiptId = receipt.getReceiptId();
                        XinydUtils.logE("onPurchaseResponse receipt: " + receipt.toString());

                        // Status 2 marks that Amazon returned a receipt; the row pairs the receipt
                        // id and user data with the order number that amazonPay saved before the
                        // purchase started.
                        AmazonOrder amazonOrder = new AmazonOrder(receiptId, amazonUserID, amazonUserMarketPlace, 2, amazonOrderSn);
                        AmazonOrderDBManager.updateOrder(Constant.activity, amazonOrder);
                        completeAmazonOrder(amazonOrder, receipt.toString(), amazonOrderSn, receiptId, amazonUserID, amazonUserMarketPlace);
                        break;

                    default:
                        XinydUtils.logE("onPurchaseUpdatesResponse failed");
                        break;
                }
            }

            @Override
            public void onProductDataResponse(ProductDataResponse response) {
                XinydUtils.logE("====ProductDataResponse====");
            }
        });
    }

    /**
     * Sends the item name and price to the server to create an order, then buys the SKU the server
     * returns; any failure is shown as a toast and no purchase starts.
     */
    public static void amazonPay(final String itemName, final String itemPrice, String channelID, String purchaseExtra) {
        Constant.channelID = channelID;
        Constant.purchaseExtra = purchaseExtra;

        XinydUtils.initialUniqueOrder("amazon", itemName, itemPrice, new XinydUtils.OnInitialUniqueOrderListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data02 = new JSONObject(response);
                    // A missing or non-numeric error_code becomes -1 and takes the failure branch.
                    final int errorCode = data02.optInt("error_code", -1);
                    String errorMsgTmp = "";

                    if (errorCode == 0) {
                        JSONObject dataObj = data02.getJSONObject("data");
                        String thirdProductId = dataObj.optString("third_product_id", "");
                        // Must be set before purchase() is called, because onPurchaseResponse
                        // reads it to attach the receipt to this order.
                        amazonOrderSn = dataObj.optString("order_sn", "");
                        isPurchase = true;
                        // Status 1 row with an empty receipt id, stored under the new order number
                        // before Amazon is involved.
                        AmazonOrder amazonOrder = new AmazonOrder("", "", "", 1, amazonOrderSn);
                        AmazonOrderDBManager.insertOrder(Constant.activity, amazonOrder);
                        ExtraOrderDBManager.insertExtraOrder(amazonOrderSn);
                        PurchasingService.purchase(thirdProductId);
                    } else {
                        errorMsgTmp = data02.optString("error_msg", XinydUtils.getWords("getpaymentFailed"));
                        XinydToastUtil.showMessage(Constant.activity, errorMsgTmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("getpaymentFailed"));
                }
            }

            @Override
            public void onFailed(String msg) {
                XinydToastUtil.showMessage(Constant.activity, msg);
            }
        });

    }

    /**
     * Meant for the activity's resume: the user data answer is only logged, while the purchase
     * updates answer drives the resend loop in onPurchaseUpdatesResponse.
     */
    public static void amazonPayResume() {
        XinydUtils.logE("onResume: call getUserData");
        PurchasingService.getUserData();
        XinydUtils.logE("onResume: getPurchaseUpdates");
        // With false, Amazon returns only the updates since the previous call rather than the full
        // purchase history.
        PurchasingService.getPurchaseUpdates(false);
    }

    /**
     * Builds the form from the receipt text, order number, receipt id, Amazon user id, marketplace
     * and sandbox flag, posts it as complete_amazon_order_new, and on error_code 0 tells Amazon
     * the receipt is fulfilled.
     */
    public static void completeAmazonOrder(final AmazonOrder amazonOrder, final String str, final String order_id, final String id, final String amazonID,
                                           final String amazonUserMarketPlace) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("purchase", str);
                    // An empty or null order number is sent as COMMON_REFILL; this is the path
                    // taken by receipts found with no local row.
                    if (TextUtils.isEmpty(order_id)) {
                        map.put("order_sn", "COMMON_REFILL");
                    } else {
                        map.put("order_sn", order_id);
                    }
                    map.put("receipt_id", id);
                    map.put("user_id", amazonID);
                    map.put("amazonUserMarketPlace", amazonUserMarketPlace);
                    map.put("is_sandbox", Constant.purchaseIsSandbox);

                    String response = XinydUtils.makeRequest(Constant.platformURL, map, "complete_amazon_order_new");
                    XinydUtils.logE("complete_amazon_order_new res: " + response);
                    // Cleared once the server has replied, whatever its error_code, so later
                    // update responses are handled again.
                    isPurchase = false;

                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    if (errorCode == 0) {
                        // Amazon is told the receipt is fulfilled only after the server accepts
                        // it; with a null order there is no local row to move to status 3.
                        PurchasingService.notifyFulfillment(id, FulfillmentResult.FULFILLED);
                        if (amazonOrder != null) {
                            amazonOrder.setStatus(3);
                            AmazonOrderDBManager.updateOrder(Constant.activity, amazonOrder);
                        }
                    } else {
                        final String errMsg = jsonObject.optString("error_msg", XinydUtils.getWords("getpaymentFailed"));
                        Constant.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isPurchase) {
                                    XinydToastUtil.showMessage(Constant.activity, errMsg);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // After an exception, Amazon gets no fulfillment notice and the local row
                    // stays below status 3, so a later update response that carries this receipt
                    // sends it again.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
