/*
 * Runs ONE store in-app purchases and subscriptions for one Activity. The constructor connects a
 * PurchaseClient and starts a billing-support check. doOneStorePurchase or buySubscription asks
 * the platform server to create an order and a store product id, and buy then launches the store
 * purchase flow with that order id. On success, the purchase is reported back to the server by a
 * background request, and the outcome is saved locally through OneStoreOrderDBManager.
 * managerSubscriptionStatus finds the first auto-renewing purchase, asks the store to cancel or
 * reactivate it, then reports the new state to the server. The host Activity must forward
 * onActivityResult and call onDestory; orderSn is shared between order creation and purchase
 * completion.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.OneStoreOrder;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStorePurchase {
    private Activity mActivity;

    private PurchaseClient mPurchaseClient;
    /**
     * API version passed to every PurchaseClient call in this class: the billing check, purchase
     * flow, subscription management and purchase query.
     */
    private int IAP_API_VERSION = 5;
    /**
     * Request code for the purchase flow; onActivityResult hands results to the client only when
     * they carry this code.
     */
    private int PURCHASE_REQUEST_CODE = 531;
    /**
     * Starts false and becomes true only when the asynchronous billing check started by the
     * constructor reports success.
     */
    private boolean isBillingSupported = false;
    /**
     * Holds the message from the latest failed billing-support check and stays empty until a
     * failure is reported.
     */
    private String BillingErrorMsg = "";


    /**
     * Order number from the last order this instance created on the server; completeOneStoreOrder
     * falls back to it when the store returns an empty developer payload.
     */
    private String orderSn = "";

    /**
     * Connects at construction so the client exists before any purchase. The billing check is
     * posted to the UI thread, so its result arrives asynchronously some time after the
     * constructor returns.
     */
    public OneStorePurchase(Activity activity) {
        this.mActivity = activity;

        PurchaseClient.ServiceConnectionListener listener = new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onErrorNeedUpdateException() {
                // An outdated store app fails the connection with this callback, and the store's
                // own update-or-install screen is opened for the user.
                PurchaseClient.launchUpdateOrInstallFlow(activity);
            }

            @Override
            public void onDisconnected() {
                XinydUtils.logE("one store disconnected");

            }

            @Override
            public void onConnected() {
                XinydUtils.logE("one store connected");
            }
        };

        mPurchaseClient = new PurchaseClient(activity, Constant.OneStoreBase64PublicKey);
        mPurchaseClient.connect(listener);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isBillingSupported();
            }
        });
    }

    // 支持支付查询
    private void isBillingSupported() {
        // Every failure path here only records a message in BillingErrorMsg and shows nothing; a
        // success only sets the flag.
        mPurchaseClient.isBillingSupportedAsync(IAP_API_VERSION, new PurchaseClient.BillingSupportedListener() {

            @Override
            public void onErrorSecurityException() {
                XinydUtils.logE("应用状态异常下请求支付");
                BillingErrorMsg = "게임 앱 사용에 오류를 확인였습니다.";
            }

            @Override
            public void onErrorRemoteException() {
                XinydUtils.logE("无法连接ONE store服务");
                BillingErrorMsg = "원스토어 서비스에 연결할 수 없습니다.";
            }

            @Override
            public void onErrorNeedUpdateException() {
                XinydUtils.logE("需要更新ONE store客户端");
                BillingErrorMsg = "원스토어 클라이언트를 업데이트하여야 합니다.";
            }

            @Override
            public void onError(IapResult result) {
                // Errors not covered by the specific callbacks store the text form of the
                // IapResult.
                BillingErrorMsg = result.toString();
            }

            @Override
            public void onSuccess() {
                isBillingSupported = true;
            }
        });
    }


    // 购买
    private void buy(String orderId, String productId, boolean isSubscribe) {
        // The flow is started on the UI thread because buy is also called from the worker thread
        // in buySubscription.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Subscriptions use the auto-renewing product type and one-time items use the
                // in-app type; the same flag later picks the server endpoint.
                String productType = isSubscribe ? IapEnum.ProductType.AUTO.getType() : IapEnum.ProductType.IN_APP.getType();

                // orderId is passed as the developer payload, and completeOneStoreOrder reads it
                // back from PurchaseData to recover the server order number.
                mPurchaseClient.launchPurchaseFlowAsync(IAP_API_VERSION, mActivity, PURCHASE_REQUEST_CODE, productId, "", productType, orderId, "", false, new PurchaseClient.PurchaseFlowListener() {
                    @Override
                    public void onErrorSecurityException() {
                        XinydUtils.logE("应用状态异常下请求支付");
                        // Purchase failures are shown to the user as toasts, unlike the billing
                        // check, which only stores its messages.
                        XinydToastUtil.showMessage(mActivity, "게임 앱 사용에 오류를 확인였습니다.");
                    }

                    @Override
                    public void onErrorRemoteException() {
                        XinydUtils.logE("无法连接ONE store服务");
                        XinydToastUtil.showMessage(mActivity, "원스토어 서비스에 연결할 수 없습니다.");
                    }

                    @Override
                    public void onErrorNeedUpdateException() {
                        XinydUtils.logE("需要更新ONE store客户端");
                        XinydToastUtil.showMessage(mActivity, "원스토어 클라이언트를 업데이트하여야 합니다.");
                    }

                    @Override
                    public void onError(IapResult result) {
                        XinydToastUtil.showMessage(mActivity, result.toString());
                    }

                    @Override
                    public void onSuccess(PurchaseData purchaseData) {
                        // Only a successful purchase reaches server completion; isSubscribe still
                        // holds the value buy was called with.
                        completeOneStoreOrder(purchaseData, isSubscribe);
                    }
                });
            }
        });
    }

    /**
     * Pulls the order, purchase and product ids out of the store data and sends them to either the
     * subscription or the one-time completion request.
     */
    private void completeOneStoreOrder(PurchaseData purchaseData, boolean isSubscribe) {
        XinydUtils.logE("purchaseData: " + purchaseData.toString());
        // For example, an empty payload with orderSn "A1" reports order A1, and a payload "B2"
        // reports B2 whatever orderSn holds.
        String orderId = TextUtils.isEmpty(purchaseData.getDeveloperPayload())? orderSn: purchaseData.getDeveloperPayload();
        String purchaseId = purchaseData.getPurchaseId();
        String productId = purchaseData.getProductId();
        if (isSubscribe) {
            completeSubscribeOrder(orderId, purchaseId, productId);
        } else {
            completeOneStoreOrder(orderId, purchaseId, productId);
        }
    }

    /**
     * Reports a subscription purchase to the server on a new thread. It then saves it locally
     * under the key "subs_" plus orderId, with status 1 after a server error and status 2 after
     * success.
     */
    public void completeSubscribeOrder(final String orderId, final String purchaseId, final String productId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("os_type", "android");
                params.put("order_sn", orderId);
                params.put("package_name", Constant.packageName);
                params.put("purchase_id", purchaseId);
                params.put("third_product_id",productId);
                // The subscription request fills is_sandbox from purchaseExtra, while the one-time
                // request sends purchaseIsSandbox.
                params.put("is_sandbox",Constant.purchaseExtra);


                String url = Constant.platformURL;
                try {
                    String response = XinydUtils.makeRequest(url, params, "complete_onestore_subscription");
                    XinydUtils.logE("complete_onestore_subscription: " + response);
                    JSONObject resJson = new JSONObject(response);
                    // A reply without error_code reads as -1, so it takes the failure branch and
                    // is saved with status 1.
                    int errcode = resJson.optInt("error_code", -1);
                    String error_msg = resJson.optString("error_msg", "");
                    if (errcode != 0) {
                        // The last argument is 1 only when purchaseExtra equals "1"; the success
                        // branch below uses 1 for any non-empty purchaseExtra.
                        OneStoreOrder order = new OneStoreOrder(
                                Constant.CURRENT_USER.getUserId(),
                                "subs_"+orderId,
                                purchaseId,
                                productId,
                                1,
                                Constant.purchaseExtra.equals("1") ? 1 : 0
                        );
                        OneStoreOrderDBManager.updateOneStoreOrder(mActivity, order);
                        XinydToastUtil.showMessage(mActivity, error_msg);
                    } else {
                        OneStoreOrder order = new OneStoreOrder(
                                Constant.CURRENT_USER.getUserId(),
                                "subs_"+orderId,
                                purchaseId,
                                productId,
                                2,
                                TextUtils.isEmpty(Constant.purchaseExtra) ? 0 : 1
                        );
                        OneStoreOrderDBManager.updateOneStoreOrder(mActivity, order);
                    }

                } catch (Exception e) {
                    // A network or JSON failure lands here, so no local record is written and the
                    // user sees nothing.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reports a one-time purchase to the server on a new thread. It saves the purchase locally
     * under the plain orderId, with status 1 after a server error and status 2 after success.
     */
    public void completeOneStoreOrder(final String orderId, final String purchaseId, final String productId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("os_type", "android");
                // The app id is sent only on this one-time path, not in the subscription request.
                params.put("appid", Constant.OneStoreAppId);
                params.put("order_sn", orderId);
                params.put("package_name", Constant.packageName);
                params.put("purchase_id", purchaseId);
                params.put("third_product_id",productId);
                params.put("is_sandbox", Constant.purchaseIsSandbox);

                String url = Constant.platformURL;

                try {
                    String r = XinydUtils.makeRequest(url, params,"complete_onestore_order_new");
                    // getInt throws when error_code is missing, which skips both local saves and
                    // shows the exception message from the catch.
                    int resCode = new JSONObject(r).getInt("error_code");
                    XinydUtils.logE("order_sn:" + orderId + ",r:" + r);
                    if (resCode != 0) {
                        OneStoreOrder order = new OneStoreOrder(
                                Constant.CURRENT_USER.getUserId(),
                                orderId,
                                purchaseId,
                                productId,
                                1,
                                TextUtils.isEmpty(Constant.purchaseExtra) ? 0 : 1
                        );
                        OneStoreOrderDBManager.updateOneStoreOrder(mActivity, order);
                        // The failure toast is posted to the UI thread, and its text comes from
                        // the "offerFailed" entry of XinydUtils.getWords.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("offerFailed"));
                            }
                        });
                    } else {
                        OneStoreOrder order = new OneStoreOrder(
                                Constant.CURRENT_USER.getUserId(),
                                orderId,
                                purchaseId,
                                productId,
                                2,
                                TextUtils.isEmpty(Constant.purchaseExtra) ? 0 : 1
                        );
                        OneStoreOrderDBManager.updateOneStoreOrder(mActivity, order);
                    }
                } catch (Exception e) {
                    XinydToastUtil.showMessage(mActivity, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Asks the platform to create a unique order for this server and gift bag, then buys the
     * returned store product as a one-time item.
     */
    public void doOneStorePurchase(String server_id, String giftbag_id) {
        XinydUtils.initialUniqueOrder("onestore", server_id, giftbag_id, new XinydUtils.OnInitialUniqueOrderListener() {
            @Override
            public void onSuccess(String res) {
                XinydUtils.logE("do onestore purchase res: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int errorCode = jsonObject.optInt("error_code", -1);

                    if (0 == errorCode) {
                        JSONObject dataJSONObj = jsonObject.getJSONObject("data");

                        String third_product_id = dataJSONObj.optString("third_product_id", "");
                        // orderSn is set before buy, so the payload fallback in
                        // completeOneStoreOrder can use this order.
                        orderSn = dataJSONObj.optString("order_sn", "");

                        buy(orderSn, third_product_id, false);

                    } else {
                        // When the server sends no error_msg, a fixed default message is shown
                        // instead.
                        String errorMsg = jsonObject.optString("error_msg", "創建訂單失敗");
                        XinydToastUtil.showMessage(mActivity, errorMsg);
                    }
                } catch (Exception e) {
                    XinydToastUtil.showMessage(mActivity, e.getMessage());
                }
            }

            @Override
            public void onFailed(String err_msg) {
                XinydToastUtil.showMessage(mActivity, err_msg);
            }
        });
    }

    public void buySubscription(final String serverId, final String giftbagId) {
        // The request runs on a separate thread because makeRequest returns its response directly,
        // blocking until the server answers.
        new Thread() {
            public void run() {

                HashMap<String, String> bodymap = new HashMap<>();
                bodymap.put("uid", Constant.CURRENT_USER.getUserId());
                bodymap.put("server_id", serverId);
                bodymap.put("package_name", Constant.packageName);
                // giftbag_id is left out of the request when it is null or empty.
                if (!TextUtils.isEmpty(giftbagId)) {
                    bodymap.put("giftbag_id", giftbagId);
                }
                // game_data and extra_data are sent as JSON text inside the form map; a
                // JSONException while filling them is only logged, and the partly built object is
                // still sent.
                JSONObject gameData = new JSONObject();
                try {
                    gameData.put("sdk_id", String.valueOf(Constant.channelID));
                    if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
                        gameData.put("extra", Constant.purchaseExtra);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bodymap.put("game_data", gameData.toString());

                JSONObject extraData = new JSONObject();
                try {
                    extraData.put("channel", Constant.channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bodymap.put("extra_data", extraData.toString());
                try {
                    String res = XinydUtils.makeRequest(Constant.platformURL, bodymap, "create_subscription_onestore");
                    XinydUtils.logE("create onestore subscribe: " + res);
                    JSONObject resJson = new JSONObject(res);
                    int err_code = resJson.optInt("error_code",-1);
                    String err_msg = resJson.optString("error_msg","");
                    if(0 == err_code){
                        // Unlike the one-time path, order_sn is read from the top level of the
                        // reply and the product id from its initial_res object.
                        orderSn = resJson.optString("order_sn");
                        // If initial_res is absent, optJSONObject returns null and this line
                        // throws; the catch below only logs it, so no purchase starts.
                        String customer_id = resJson.optJSONObject("initial_res").optString("third_product_id");
                        buy(orderSn,customer_id,true);
                    }else {
                        XinydToastUtil.showMessage(mActivity,err_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Acts only on the first auto-renewing purchase the store returns; an empty list fails with a
     * fixed message. listener may be null.
     */
    public void managerSubscriptionStatus(String actionType,onManagerSubscriptionStatusListener listener){
        querySubscription(new onQuerySubscriptionListener() {
            @Override
            public void onSuccessed(List<PurchaseData> list) {
                if(list.size() > 0){
                    changeStatus(list.get(0),actionType,listener);
                }else if(listener != null){
                    listener.onFailed("no subscription purchase data");
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                if(listener != null){
                    listener.onFailed(errorMsg);
                }
            }
        });
    }

    /**
     * Maps actionType to the store's cancel or reactivate action, ignoring case. Any other value
     * leaves action empty, and it is still passed to the store as is.
     */
    private void changeStatus(PurchaseData purchaseData,final String actionType, final onManagerSubscriptionStatusListener listener){
        String action = "";
        if(actionType.equalsIgnoreCase("cancel")){
            action = IapEnum.RecurringAction.CANCEL.getType();
        }else if(actionType.equalsIgnoreCase("reactivate")) {
            action = IapEnum.RecurringAction.REACTIVATE.getType();
        }
        mPurchaseClient.manageRecurringProductAsync(IAP_API_VERSION, purchaseData, action, new PurchaseClient.ManageRecurringProductListener() {
            @Override
            public void onErrorSecurityException() {
                if(listener != null){
                    listener.onFailed("게임 앱 사용에 오류를 확인였습니다.");
                }
            }

            @Override
            public void onErrorRemoteException() {
                if(listener != null){
                    listener.onFailed("원스토어 서비스에 연결할 수 없습니다.");
                }
            }

            @Override
            public void onErrorNeedUpdateException() {
                if(listener != null){
                    listener.onFailed("원스토어 클라이언트를 업데이트하여야 합니다.");
                }
            }

            @Override
            public void onError(IapResult result) {
                if(listener != null){
                    listener.onFailed(result.toString());
                }
            }

            @Override
            public void onSuccess(PurchaseData purchaseData, String status) {
                // The status returned by the store, not the caller's actionType, is what goes to
                // the server as action_type.
                changePlatformData(purchaseData,status,listener);
            }
        });
    }

    /**
     * Reports the new subscription state to the server on a background thread, so onSuccessed is
     * always delivered from that thread.
     */
    private void changePlatformData(PurchaseData purchaseData, final String actionType, final onManagerSubscriptionStatusListener listener){
        String purchaseId = purchaseData.getPurchaseId();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("purchase_id",purchaseId);
                params.put("action_type",actionType);
                params.put("is_sandbox", Constant.purchaseExtra);

                String url = Constant.platformURL;

                try {
                    String r = XinydUtils.makeRequest(url, params,"manage_onestore_subscription");
                    XinydUtils.logE("manage_onestore_subscription: " + r);
                    JSONObject resJson = new JSONObject(r);
                    int errcode = resJson.optInt("error_code", -1);
                    String error_msg = resJson.optString("error_msg", "");
                    if (errcode == 0) {
                        if(listener != null){
                            listener.onSuccessed();
                        }
                    }else {
                        if(listener != null){
                            listener.onFailed(error_msg);
                        }
                    }
                } catch (Exception e) {
                    // Network or parse failures are only logged, and the listener then gets no
                    // callback at all.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void querySubscription(final onQuerySubscriptionListener listener){
        // Only auto-renewing purchases are queried, since this lookup serves subscription
        // management alone.
        String productType = IapEnum.ProductType.AUTO.getType();
        mPurchaseClient.queryPurchasesAsync(IAP_API_VERSION, productType, new PurchaseClient.QueryPurchaseListener() {
            @Override
            public void onErrorSecurityException() {
                if(listener != null){
                    listener.onFailed("게임 앱 사용에 오류를 확인였습니다.");
                }
            }

            @Override
            public void onErrorRemoteException() {
                if(listener != null){
                    listener.onFailed("원스토어 서비스에 연결할 수 없습니다.");
                }
            }

            @Override
            public void onErrorNeedUpdateException() {
                if(listener != null){
                    listener.onFailed("원스토어 클라이언트를 업데이트하여야 합니다.");
                }
            }

            @Override
            public void onError(IapResult result) {
                if(listener != null){
                    listener.onFailed(result.toString());
                }
            }

            @Override
            public void onSuccess(List<PurchaseData> list, String productType) {
                // A result for any other product type is dropped without calling the listener.
                if(IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
                    if(listener != null){
                        listener.onSuccessed(list);
                    }
                }
            }
        });
    }


    /**
     * Must be called from the host Activity's onActivityResult. Results with another request code
     * or a non-OK result code are not passed to the client.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PURCHASE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                mPurchaseClient.handlePurchaseData(data);
            }
        }
    }

    /**
     * Ends the store connection; call it when the host Activity is destroyed, after which the
     * client cannot be used.
     */
    public void onDestory() {
        if (mPurchaseClient != null) {
            mPurchaseClient.terminate();
        }
    }


    /**
     * Private callback that lets querySubscription hand its purchase list or error text to
     * managerSubscriptionStatus.
     */
    private interface onQuerySubscriptionListener{
        void onSuccessed(List<PurchaseData> list);
        void onFailed(String errorMsg);
    }

    /**
     * Callback for managerSubscriptionStatus; onFailed may come from store callbacks or from the
     * background server request.
     */
    public interface onManagerSubscriptionStatusListener{
        void onSuccessed();
        void onFailed(String errorMsg);
    }
}
