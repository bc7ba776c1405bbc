/*
 * Runs purchases through the au Market ALML client. bindAuMarket must be called first, since it
 * sets the static client and context that every later call uses. buy asks the server for an order
 * and splits its third_product_id into commodity and item ids, stores an AuOrder with status 0,
 * and calls confirmReceipt. The client's callbacks either issue a receipt or read pay_info_no from
 * one (status 1) and invalidate the item (status 2); completeAuOrder then reports to the server
 * and stores status 3. mAuOrder holds the order from the latest buy call, and the callbacks read
 * and replace it.
 */
package com.bravalio.platform.android.aumarket;

import android.content.Context;

import com.kddi.market.alml.lib.ALMLClient;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AuMarketHelper {

    private static Context mContext;

    private static ALMLClient mAlmlClient;

    /**
     * Kept in a field because setConfirmReceiptResult passes the same callback to issueReceipt and
     * invalidateItem, so their results also come back through it.
     */
    private static ALMLClient.IItemReceiptCallback mIItemReceiptCallback;

    private static AuOrder mAuOrder;

    /**
     * The bind result is logged; 0 means the bind worked, and -1, -2 and any other value only show
     * a toast, leaving the client unbound.
     */
    public static void bindAuMarket(Context context) {
        mAlmlClient = new ALMLClient();
        mContext = context;
        int result = mAlmlClient.bind(context);
        XinydUtils.logE("au market bind result: " + result);
        switch (result) {
            case 0:
                //bind service成功
                break;
            case -1:
                XinydToastUtil.showMessage(mContext, "Since au Market application has not been installed, connection cannot be achieved. The screen should prompt the user to download and install au Market application.");
                break;
            case -2:
                XinydToastUtil.showMessage(mContext, "Since permission has not been declared, connection cannot be achieved. Please declare permission");
                break;
            default:
                XinydToastUtil.showMessage(mContext, "Unexpected error");
                break;
        }
    }

    /**
     * The product id and extra go to the server to create an order; the reply's error_code,
     * data.third_product_id and data.order_sn drive the rest of the flow.
     */
    public static void buy(final String productId, String extra) {
        XinydUtils.initialUniqueOrder("au_market", productId, extra, new XinydUtils.OnInitialUniqueOrderListener() {
            @Override
            public void onSuccess(String response) {
                XinydUtils.logE("au market purchase res: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    if (errorCode == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String third_product_id = data.optString("third_product_id", "");
                        String order_sn = data.optString("order_sn", "");
                        //commodityId_itemId
                        String[] third_product_ids = third_product_id.split("_");
                        // The order number is recorded here before the id format is checked, so it
                        // is kept even when the split below fails.
                        ExtraOrderDBManager.insertExtraOrder(order_sn);
                        // Only an id with exactly one underscore goes on: "123_456" gives
                        // commodity "123" and item "456", while "123_456_7" or "123" stores no
                        // AuOrder and starts no receipt flow.
                        if (third_product_ids.length == 2) {
                            String itemId = third_product_ids[1];
                            String commodityId = third_product_ids[0];

                            mAuOrder = new AuOrder(Constant.CURRENT_USER.getUserId(), order_sn, 0, "", commodityId, itemId, "", "");
                            AuOrderDBManager.insertOrUpdateAuOrder(mContext, mAuOrder);
                            confirmReceipt(itemId, order_sn, commodityId);
                        }
                    } else {
                        String error_msg = jsonObject.optString("error_msg", "創建訂單失敗");
                        XinydToastUtil.showMessage(mContext, error_msg);
                    }
                } catch (Exception e) {
                    // JSON errors, such as a missing "data" object, only show the exception
                    // message.
                    XinydToastUtil.showMessage(mContext, e.getMessage());
                }
            }

            @Override
            public void onFailed(String msg) {
                XinydToastUtil.showMessage(mContext, msg);
            }
        });
    }

    /**
     * Starts the receipt check for one item, using the order number as the summary; the results
     * arrive on the callbacks below, and both the issue and confirm results take the same path
     * through setConfirmReceiptResult.
     */
    public static void confirmReceipt(final String itemId, final String summary, final String commodityId) {
        mIItemReceiptCallback = new ALMLClient.IItemReceiptCallback() {
            @Override
            public void onUpdateReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extend) {
                XinydUtils.logE("-----onUpdateReceiptResult-----");
            }

            @Override
            public void onIssueReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extend) {
                XinydUtils.logE("-----onIssueReceiptResult-----");
                setConfirmReceiptResult(itemId, summary, commodityId, resultCode, receipt, signature, extend);
            }

            @Override
            public void onInvalidateItemResult(int resultCode, Map<String, Object> extend) {
                XinydUtils.logE("-----onInvalidateItemResult-----");
                XinydUtils.logE("resultCode: " + resultCode);

                // The result code is only logged; the order moves to status 2 and is sent to the
                // server in every case.
                mAuOrder.setOrderStatus(2);
                AuOrderDBManager.insertOrUpdateAuOrder(mContext, mAuOrder);

                completeAuOrder(mAuOrder.getPayInfoNO(), mAuOrder.getCommodityId(), mAuOrder.getItemId(), mAuOrder.getOrderSn(), mAuOrder.getReceipt(), mAuOrder.getSignature());
            }

            @Override
            public void onConfirmReceiptResult(int resultCode, String receipt, String signature, Map<String, Object> extend) {
                XinydUtils.logE("-----onConfirmReceiptResult-----");
                setConfirmReceiptResult(itemId, summary, commodityId, resultCode, receipt, signature, extend);
            }
        };
        mAlmlClient.confirmReceipt(mContext.getPackageName(), mIItemReceiptCallback, itemId, "", commodityId, 1);
    }

    private static void setConfirmReceiptResult(String itemId, String summary, String commodityId, int resultCode, String receipt, String signature, Map<String, Object> extend) {
        XinydUtils.logE("resultCode: " + resultCode);
        XinydUtils.logE("receipt: " + receipt);
        XinydUtils.logE("signature: " + signature);

        switch (resultCode) {
            // a receipt exists: read its pay_info_no and invalidate the item
            case 0:
            case -21:

                // The lookbehind, lookahead and lazy match take the text of the first pay_info_no
                // element only, so "<pay_info_no>A1</pay_info_no>" gives "A1"; with no match
                // nothing further happens.
                Pattern pattern = Pattern.compile("(?<=<pay_info_no>).*?(?=</pay_info_no>)");
                Matcher matcher = pattern.matcher(receipt);
                if (matcher.find()) {
                    String payInfoNO = matcher.group();

                    XinydUtils.logE("payInfoNO: " + payInfoNO);
                    String orderSn = mAuOrder.getOrderSn();
                    // Rebuilds the order at status 1, keeping the current order number and adding
                    // the receipt and signature, so completeAuOrder can send them later.
                    mAuOrder = new AuOrder(Constant.CURRENT_USER.getUserId(), orderSn, 1, payInfoNO, commodityId, itemId, receipt, signature);
                    AuOrderDBManager.insertOrUpdateAuOrder(mContext, mAuOrder);
                    XinydUtils.logE("invalidateItem start");
                    mAlmlClient.invalidateItem(mContext.getPackageName(), mIItemReceiptCallback, itemId, payInfoNO, commodityId);
                }
                break;
            // no receipt yet: issue one
            case -24:
                // The result comes back through onIssueReceiptResult into this same switch, so an
                // issued receipt then follows the case 0 path to invalidation.
                mAlmlClient.issueReceipt(mContext.getPackageName(), mIItemReceiptCallback, itemId, commodityId, summary);
                break;
            // Any other result code ends the flow with the order left at its current status.
            default:
                break;
        }
    }

    /**
     * Posts the receipt data as complete_au_market_order on a background thread, and joins
     * commodity and item back into the underscore form that buy split apart.
     */
    public static void completeAuOrder(final String payInfoNO, final String commodityId, final String itemId, final String order_sn, final String receipt, final String signature) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("pay_info_no", payInfoNO);
                map.put("third_product_id", commodityId + "_" + itemId);
                map.put("order_sn", order_sn);
                map.put("receipt", receipt);
                map.put("signature", signature);

                try {
                    String response = XinydUtils.makeRequest(Constant.platformURL, map, "complete_au_market_order");
                    XinydUtils.logE("complete_au_market_order: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    String errorMsg = jsonObject.optString("error_msg", "");
                    if (errorCode == 0) {
                        // Status 3 is stored only when the server returns error_code 0; any other
                        // reply leaves the order at status 2.
                        mAuOrder.setOrderStatus(3);
                        AuOrderDBManager.insertOrUpdateAuOrder(mContext, mAuOrder);
                    } else {
                        XinydToastUtil.showMessage(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    // Network or JSON errors are only printed, and the stored status stays
                    // unchanged.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Safe to call before bindAuMarket, because an unset client is skipped.
     */
    public static void unbindAuMarket() {
        if (mAlmlClient != null) {
            mAlmlClient.unbind();
        }
    }
}
