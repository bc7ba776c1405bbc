package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.PingResult;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that share state through Constant: the activity, platform URLs, current user,
 * device ID and game ID.
 */
public final class XinydUtils {
    public static Dialog dialog;

    /**
     * Fetches ipAddress on a new thread and counts it reachable only if a response body contains
     * keyword. Otherwise it posts a failure report with ping data to the backup platform. Returns
     * at once and gives no result back to the caller.
     */
    public static void testTargetAddressAvailable(final String ipAddress, final String keyword) {
        new Thread() {
            public void run() {
                final String word;
                // An empty or null keyword falls back to "error_code", so any body containing that
                // text counts as success.
                if(TextUtils.isEmpty(keyword)) {
                    word = "error_code";
                } else {
                    word = keyword;
                }
                logE("ipAddress: " + ipAddress + ",keyword: " + keyword +",word: " + word);
                //-233,网络异常
                int errorCode = -233;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(ipAddress).openConnection();
                    connection.setConnectTimeout(10000);
                    // Read timeout is 100 s, ten times the 10 s connect timeout.
                    connection.setReadTimeout(100000);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.connect();

                    String res = read(connection.getInputStream());
                    logE("testTargetAddressAvailable res:" + res);

                    try {
                        // HTTP status is not checked here; only the body text decides.
                        if(res.contains(word)) {
                            errorCode = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // connection is null only when the URL could not be built or opened, so there
                    // is no stream to read.
                    if (connection != null) {
                        try {
                            String errRes = read(connection.getErrorStream());
                            logE("err res:" + errRes);
                            try {
                                if(errRes.contains(word)) {
                                    errorCode = 0;
                                } else {
                                    errorCode = -233;
                                }
                            } catch (Exception ex) {
                                e.printStackTrace();
                                errorCode = -233;
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            errorCode = -233;
                        }
                        try {
                            String res = read(connection.getInputStream());
                            logE("in res:" + res);
                            try {
                                if(res.contains(word)) {
                                    errorCode = 0;
                                }
                            } catch (Exception ex) {
                                e.printStackTrace();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    // Runs whether or not the check threw, so every failed check ends in a report
                    // attempt.
                    if(errorCode == -233) {
                        logE("game connect report start");
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "game_connect");
                        params.put("device_id", Constant.deviceID);
                        params.put("game_id", String.valueOf(Constant.gameID));
                        params.put("dns_ip", getDNSIP());
                        String message;
                        if(connection != null) {
                            try {
                                // getResponseCode can throw when no response was ever received,
                                // and message then falls back to an empty string.
                                message = connection.getResponseCode() + " " + connection.getResponseMessage();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                message = "";
                            }
                        } else {
                            // No connection object means the URL itself failed, so there is no
                            // HTTP status to report.
                            message = "-233 no network or no connection";
                        }
                        params.put("message", message);
                        //ping
                        PingResult pingResult = Ping.ping(ipAddress, 20);
                        // Without a ping result, target_ip is what Ping.getTargetIP gives, or
                        // ipAddress itself when that is empty, and the report is flagged
                        // net_work_error.
                        if(pingResult != null) {
                            params.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            params.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            params.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            params.put("target_domain", ipAddress);
                        } else {
                            String targetIp = Ping.getTargetIP(ipAddress);
                            params.put("target_ip", TextUtils.isEmpty(targetIp) ? ipAddress : targetIp);
                            params.put("error", "net_work_error");
                            params.put("target_domain", ipAddress);
                        }
                        // With no backup URL set, no report is sent at all.
                        if(!TextUtils.isEmpty(Constant.backupPlatformURL)) {
                            // Up to three attempts, stopping at the first reply whose error_code
                            // is 0. A reply with no error_code reads as -1 and is retried.
                            // Exceptions are only printed.
                            for (int i = 0; i < 3; i ++) {
                                try {
                                    String result = makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params);
                                    JSONObject jsonObject = new JSONObject(result);
                                    int error = jsonObject.optInt("error_code", -1);
                                    if(error == 0) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Binds the logged-in user to this device as an "anonymous" third-party account. The listener
     * gets -3001 with no user, -401 on request or JSON failure, and otherwise onFailed with the
     * server's code, message and player_id. Callbacks run on the worker thread.
     */
    public static void bindDeviceUser(final Xinyd.TpBindListener listener) {
        String tpUserId = "";

        if(Constant.CURRENT_USER != null) {
            tpUserId = Constant.CURRENT_USER.getUserId();
        }

        String uid = tpUserId;

        if(TextUtils.isEmpty(uid)) {
            if(listener != null) {
                listener.onException(-3001, new NullPointerException("there is no user to bind"));
            }
            return;
        }

        // This local shadows the static field dialog, which is left unchanged.
        final Dialog dialog = createLoadingDialog(Constant.activity, getWords("loading"));

        if(dialog != null && !dialog.isShowing()) {
            // Showing is posted to the UI thread, and a failure to show is ignored so the bind
            // request still goes out.
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.show();
                    } catch (Exception e) {

                    }
                }
            });
        }

        final Map<String,String> params = new HashMap<>();
        String tp_code = "anonymous";
        params.put("uid",uid);
        params.put("tp_code",tp_code);
        // The device ID is sent as the third-party user ID, which ties the anonymous account to
        // this device.
        params.put("tp_user_id",Constant.deviceID);
        new Thread(){
            public void run(){
                try {
                    String res = makeRequest(Constant.platformURL,params, XinydMid.mid("tp_user_bind"));
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(res);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    String retMsg = jsonObject.optString("error_msg", getWords("exception"));
                    // Only error_code 0 is success; a reply without error_code reads as -1 and
                    // goes to onFailed.
                    if(errorCode == 0) {
                        if(listener != null) {
                            listener.onComplete("");
                        }
                    } else {
                        String player_id = jsonObject.optString("player_id", "");
                        if(listener != null) {
                            listener.onFailed(errorCode, retMsg, player_id);
                        }
                    }
                }catch (JSONException e){
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(listener != null) {
                        listener.onException(-401, e);
                    }
                }catch (Exception e){
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(listener != null) {
                        listener.onException(-401, e);
                    }
                }
            }
        }.start();
    }

    /**
     * Unbinds one third-party type from the logged-in user. With no user, onFailed gets -3001; an
     * unknown tp_code gets -101 before any request. Every failure after the request is reported
     * through onFailed with -401, never onException.
     */
    public static void TpUnbind(String tp_code, final Xinyd.TpUnbindListener listener){
        String tpUserId = "";

        if(Constant.CURRENT_USER != null) {
            tpUserId = Constant.CURRENT_USER.getUserId();
        }

        String uid = tpUserId;
        if (TextUtils.isEmpty(uid)){
            logE("tpUnbind uid is empty");
            if(listener!=null){
                listener.onFailed(-3001, getWords("exception"));
            }
            return;
        }
        final Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        // tp_code must match one of these exactly, and a null tp_code throws from the switch. Only
        // "fb" also sends an app ID.
        switch (tp_code){
            case "fb":
                params.put("tp_code","fb");
                params.put("tp_app_id", Constant.fbAppID);
                break;
            case "vk":
                params.put("tp_code","vk");
                break;
            case "google":
                params.put("tp_code","google");
                break;
            case "line":
                params.put("tp_code","line");
                break;
            case "amazon":
                params.put("tp_code","amazon");
                break;
            case "gpg":
                params.put("tp_code", "gpg");
                break;
            case "twitter":
                params.put("tp_code", "twitter");
                break;
            case "anonymous":
                params.put("tp_code", "anonymous");
                break;
            default:
                if(listener!=null){
                    listener.onFailed(-101, getWords("exception"));
                }
                return;
        }
        final Dialog dailog = createLoadingDialog(Constant.activity, getWords("loading"));
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dailog != null && !dailog.isShowing()) {
                        dailog.show();
                    }
                } catch (Exception e) {

                }
            }
        });
        new Thread(){
            public void run(){
                try {
                    String res = makeRequest(Constant.platformURL,params,XinydMid.mid("unbind_tp_user"));
                    if(dailog != null && dailog.isShowing()) {
                        dailog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(res);
                    int errorCode = jsonObject.optInt("error_code",-1);
                    if(errorCode == 0){
                        if(listener!=null){
                            listener.onComplete();
                        }
                    }else {
                        String retMsg = jsonObject.optString("error_msg", getWords("exception"));
                        logE("tpUnbind failed: error_code != 0");
                        if(listener!=null){
                            listener.onFailed(errorCode,retMsg);
                        }
                    }

                }catch (JSONException e){
                    logE("tpUnbind failed: unBind Exception");
                    if(listener!=null){
                        listener.onFailed(-401, getWords("exception"));
                    }
                }catch (Exception e){
                    logE("tpUnbind failed: unBind Exception");
                    if(listener!=null){
                        listener.onFailed(-401, getWords("exception"));
                    }
                } finally {
                    if(dailog != null && dailog.isShowing()) {
                        dailog.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * 获取当前用户已绑定第三方账号类型，异步线程调用
     * @param listener
     */
    public static void getCurrentUserBindedTpTypes(final Xinyd.GetBindedTpTypesListener listener) {
        // The listener is invoked without a null check, so callers must pass one.
        new Thread() {
            @Override
            public void run() {
                if(Constant.CURRENT_USER == null || TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
                    logE("getBindInfo failed: no login user");
                    listener.onFailed(-3001, "");
                    return;
                }
                Map<String,String> params = new HashMap<>();
                // tp_code "all" asks for every bound type in one request.
                params.put("uid", Constant.CURRENT_USER.getUserId());
                params.put("tp_code","all");
                params.put("tp_app_id", "");
                try {
                    String res = makeRequest(Constant.platformURL, params, XinydMid.mid("get_user_tp_info"));

                    logE("getCurrentUserBindedTpTypes res:" + res);
                    JSONObject jsonObject = new JSONObject(res);

                    try {
                        JSONArray bindJsonArray = jsonObject.optJSONArray("bind_data");
                        logE("bind_data: " + bindJsonArray);
                        // A missing or non-array bind_data still reports onComplete with "", so an
                        // empty string means no bindings rather than an error.
                        if (bindJsonArray != null) {
                            listener.onComplete(bindJsonArray.toString());
                        } else {
                            listener.onComplete("");
                        }

                    } catch (Exception e) {
                        logE("getBindInfo failed: json analysis error");
                        listener.onComplete("");
                    }
                } catch (Exception e) {
                    logE("getBindInfo failed: network error");
                    listener.onFailed(-401, getWords("networkerror"));
                }
                super.run();
            }
        }.start();
    }

    public static void doGooglePurchase(Activity activity, String goodID, String serverID,
                                        String payAmount, String packageID, String roleID, String payMethodData) {
        // Always passes false as the second argument of buyGoogleGood.
        buyGoogleGood(activity, false, goodID, serverID, payAmount, packageID, roleID, payMethodData);
    }
}
