package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import com.facebook.appevents.AppEventsLogger;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class XinydUtils {
    public static void uploadConsoleLog(final String logPath){
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                JSONArray jsonArray = new JSONArray();
                File consoleLogs = new File(logPath);
                if (consoleLogs.exists())
                {
                    String fileStr = XinydFileUtils.readContentFromFile(consoleLogs);
                    try {
                        // trim an oversized log down to its last 200 KB
                        if (fileStr.length() > 1024 * 201) {
                            fileStr = fileStr.substring(fileStr.length() - 204800, fileStr.length());
                        }
                        consoleLogs = new File(logPath);
                        XinydFileUtils.writeContentToFile(consoleLogs, fileStr);
                        JSONObject object = new JSONObject();
                        JSONObject uniqueParams = new JSONObject();
                        uniqueParams.put("game_id", Constant.gameID);
                        uniqueParams.put("device_id", Constant.deviceID);
                        uniqueParams.put("type", "game");
                        object.put("method", "upload_sdk_logs");
                        object.put("params", uniqueParams);

                        for (int i = 0; i < Constant.pingResultArray.length(); i++) {
                            jsonArray.put(Constant.pingResultArray.get(i));
                        }
                        jsonArray.put(object);
                        params.put("batch", jsonArray.toString());
                        String result = XinydFileUtils.uploadFile(Constant.backupPlatformURL + "home_api/batch_request", consoleLogs, params, "log_file");
                        logE("uploadGameLogFile res: " + result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        uploadThread.start();
    }
    public static void create_player(final int server_internal_id, final String player_id,final String player_name){
        final Map<String, String> params = new HashMap<>();
        params.put("server_internal_id", String.valueOf(server_internal_id));
        params.put("uid", Constant.CURRENT_USER.getUserId());
        params.put("player_id", player_id);
        params.put("player_name", player_name);
        try
        {
            Class.forName("com.appsflyer.AppsFlyerLib");
            XinydTracking.createPlayerTracking(Constant.CURRENT_USER.getUserId(),String.valueOf(server_internal_id),player_id,player_name);
        }
        catch (ClassNotFoundException e)
        {
            XinydDebug.log("XinydUtils","no com.appsflyer.AppsFlyerLib",8);
        }

        try {
            makeRequest(Constant.platformURL, params, XinydMid.mid("get_create_player"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String downloadText(URL url) {
        StringBuffer text = new StringBuffer("");
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = "";
            while ((line = in.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return text.toString();
    }


    public static boolean shouldShowRequest(Activity context, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void fbTracking(final String eventName, final double valueToSum, final Bundle parameters) {
        logE("into facebook tracking");
        if (Constant.fbAppEventsLogger == null)
        {
            try
            {
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Constant.fbAppEventsLogger.logEvent(eventName, valueToSum, parameters);
                            }
                        }).start();
                    }
                });

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Constant.fbAppEventsLogger.logEvent(eventName, valueToSum, parameters);
                }
            }).start();
        }

    }
    public static boolean existSDCard() {

        if (android.os.Environment.getExternalStorageState().equals(

                android.os.Environment.MEDIA_MOUNTED)) {

            return true;

        } else

            return false;

    }
    public static String getDNSIP() {

        String dns = "";
        java.lang.Process p = null;
        BufferedReader bufferedReader = null;
        try {
            p = Runtime.getRuntime().exec("getprop net.dns1");
            bufferedReader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            dns = bufferedReader.readLine();
            XinydUtils.logE("dnsIP: " + dns);

        } catch (IOException e) {
            // ignored, whatever was read so far is returned
        }finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                // ignored
            }
            p.destroy();
        }
        return dns;
    }

    public static void getFacebookFanCount(final OnGetFBFanCountListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = makePostRequest(Constant.platformURL + "home_api/get_fb_fanpage_like_status", params);
                    logE("get_fb_fanpage_like_status: " + result);
                    JSONObject response = new JSONObject(result);
                    int errorCode = response.optInt("error", -1);

                    if (errorCode == 0) {
                        if (listener != null) {
                            listener.onSuccess(response.optInt("result", 0));
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(response.optInt("error", -1), response.optString("error_description", ""));
                        }
                    }
                } catch (Exception e) {
                    if (listener!=null){
                        listener.onFailure(-101, getWords("exception"));
                    }
                }
            }
        });
        thread.start();
    }

    public static void getFacebookFanCount(final OnGetResultFromWeb listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = makePostRequest(Constant.platformURL + "home_api/get_fb_fanpage_like_status", params);
                    logE("get_fb_fanpage_like_status: " + result);
                    JSONObject response = new JSONObject(result);
                    JSONObject object = new JSONObject();
                    object.put("errorCode", response.optInt("error"));
                    object.put("errorMsg", response.optString("error_description", ""));
                    object.put("data", response.optString("result"));
                    listener.onResult(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    public interface OnGetFBFanCountListener {

        /**
         * @param errorCode      error code
         * @param errorDes error message
         */
        public void onFailure(int errorCode, String errorDes);

        public void onSuccess(int fbFanCount);
    }

    public static void getTranslateFrontend(final String msgID, final String time, final String sid, final String text,
                                            final String target, final String source,final String extra, final OnGetResultFromWeb listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("msgID", msgID);
                    params.put("time", time);
                    params.put("sid", sid);
                    params.put("text", text);
                    params.put("target", target);
                    params.put("source", source);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = makePostRequest(Constant.platformURL + "home_api/translate_frontend", params);
                    logE("get_translate_frontend: " + result);
                    JSONObject response = new JSONObject(result);
                    JSONObject object = new JSONObject();
                    object.put("errorCode", response.optInt("error"));
                    object.put("errorMsg", response.optString("error_description", ""));
                    object.put("data", response.optJSONObject("data"));
                    listener.onResult(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public interface OnGetResultFromWeb {

        /**
         * @param response      result as a JSON string
         */
        public void onResult(String response);
    }
    public static void accountLogin(final String login_email, final String password, final OnGetResultFromWeb listener){
        if (!TextUtils.isEmpty(login_email) && !TextUtils.isEmpty(password)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Constant.CURRENT_USER.getSession().clearSession();
                        Map<String, String> params = new HashMap<>();
                        params.put("login_email", login_email);
                        params.put("password", password);

                        //远程登录----返回签名和用户ID
                        String rs = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("platform_user_login"));
                        JSONObject jsonObject = new JSONObject(rs);
                        int error_code = jsonObject.getInt("error_code");
                        if (error_code == 0) {
                            final String uid = jsonObject.getString("uid");
                            XinydUser user = new XinydUser();
                            XinydUser.UserSession session1 = XinydUtils.getLoginSession(params, XinydMid
                                    .mid("platform_user_login"), 0);
                            user.setUserType(3);
                            user.setEmail(login_email);
                            user.setPassword(password);
                            user.setUserId(uid);
                            XinydUser.UserSession session = user.getSession();
                            session.setSID(session1.getSID());
                            session.setTOKEN(session1.getToken());
                            session.setUID(session1.getUID());
                            session.setUNAME(session1.getUNAME());
                            user.setLastLoginTime(System.currentTimeMillis() / 1000L);
                            UserDBManager.insertUser(Constant.activity, user);
                            Constant.CURRENT_USER = user;
                            try
                            {
                                Class.forName("com.appsflyer.AppsFlyerLib");
                                XinydTracking.loginTracking(user);
                            }catch (ClassNotFoundException e){
                                XinydDebug.log("XinydUtils","no com.appsflyer.AppsFlyerLib",8);
                            }
                            JSONObject userObject = new JSONObject();
                            userObject.put("uid", uid);
                            userObject.put("username", login_email);
                            userObject.put("tpCode", "email");
                            userObject.put("token", session1.getToken());
                            userObject.put("sid", session1.getSID());
                            JSONObject object = new JSONObject();
                            object.put("errorCode", 0);
                            object.put("errorMsg", "");
                            object.put("currentUser", userObject);
                            listener.onResult(object.toString());
                        }else
                        {
                            JSONObject userObject = new JSONObject();
                            JSONObject object = new JSONObject();
                            object.put("errorCode", error_code);
                            object.put("errorMsg", jsonObject.optString("error_msg", ""));
                            object.put("currentUser", userObject);
                            listener.onResult(object.toString());
                        }
                    } catch (Exception e) {
                        JSONObject userObject = new JSONObject();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("errorCode", -233);
                            object.put("errorMsg", e.getMessage());
                            object.put("currentUser", userObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        listener.onResult(object.toString());
                    }
                }
            }).start();
        }else
        {
            JSONObject userObject = new JSONObject();
            JSONObject object = new JSONObject();
            try
            {
                object.put("errorCode", -233);
                object.put("errorMsg", "params is empty");
                object.put("currentUser", userObject);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            listener.onResult(object.toString());
        }
    }
    public static void anonyUpgrade(final String login_email, final String password, final String repassword, final OnGetResultFromWeb listener){
        if (!TextUtils.isEmpty(login_email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(repassword)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Map<String, String> params = new HashMap<>();
                        params.put("login_email", login_email);
                        params.put("password", password);
                        params.put("repassword", repassword);
                        params.put("uid", Constant.CURRENT_USER.getUserId());
                        String rs = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("anony_update"));
                        JSONObject jsonObject = new JSONObject(rs);
                        int error_code = jsonObject.getInt("error_code");
                        String msg = jsonObject.optString("error_msg", "");
                        if (error_code == 0) {
                            String uid = jsonObject.getString("uid");
                            XinydUser user = new XinydUser();
                            String email = jsonObject.getString("login_email");
                            user.setUserId(uid);
                            XinydUser.UserSession session = user.getSession();
                            XinydUser.UserSession session1 = XinydUtils.getLoginSession(params, XinydMid
                                    .mid("register_platform"), 0);
                            session.setSID(session1.getSID());
                            session.setTOKEN(session1.getToken());
                            session.setUID(session1.getUID());
                            session.setUNAME(session1.getUNAME());
                            user.setUserType(3);
                            user.setEmail(email);
                            user.setVisiable(1);
                            user.setPassword(password);
                            user.setLastLoginTime(System.currentTimeMillis() / 1000L);
                            UserDBManager.insertUser(Constant.activity, user);
                            Constant.CURRENT_USER = user;
                            Constant.CURRENT_USER.setPassword("");
                            try
                            {
                                Class.forName("com.appsflyer.AppsFlyerLib");
                                XinydTracking.registerTracking(user);
                            }catch (ClassNotFoundException e)
                            {
                                XinydDebug.log("XinydUtils","no com.appsflyer.AppsFlyerLib",8);
                            }
                        }
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("errorCode", error_code);
                        jsonObject1.put("errorMsg", msg);
                        listener.onResult(jsonObject1.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else
        {
            try
            {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("errorCode", -233);
                jsonObject1.put("errorMsg", "params is empty");
                listener.onResult(jsonObject1.toString());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    public static void openBrowser(String url){
        try
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            Constant.activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface OnInitialUniqueOrderListener{
        public void onSuccess(String result);
        public void onFailed(String err);
    }

    public static void initialUniqueOrder(final String platform_type,final String server_id,final String giftbag_id,final OnInitialUniqueOrderListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Map<String, String> uniqueParams = new HashMap<>();
                    uniqueParams.put("os_type", "android");
                    uniqueParams.put("pay_user_id", Constant.CURRENT_USER.getUserId());
                    uniqueParams.put("server_id", server_id);
                    uniqueParams.put("platform_type", platform_type);

                    uniqueParams.put("giftbag_id", giftbag_id);
                    uniqueParams.put("package_name", Constant.packageName);
                    JSONObject extra_data = new JSONObject();
                    try {
                        extra_data.put("sdk_id", String.valueOf(Constant.channelID));
                        if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
                            extra_data.put("extra", Constant.purchaseExtra);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    uniqueParams.put("extra_data", extra_data.toString());

                    String result = makeRequest(Constant.platformURL, uniqueParams, "initial_platform_unique_order");
                    logE("initial_platform_unique_order res: " + result);
                    if (listener!=null) {
                        listener.onSuccess(result);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (listener!=null) {
                        listener.onFailed(getWords("getpaymentFailed"));
                    }
                }

            }
        }).start();
    }

    public static void doNewGooglePurchase(final String serverCode, final String giftbag_id) {
        initialUniqueOrder("google", serverCode, giftbag_id, new OnInitialUniqueOrderListener() {
            @Override
            public void onSuccess(String result) {
                try
                {
                    JSONObject res = new JSONObject(result);
                    if (res.optInt("error_code",-1) == 0)
                    {
                        JSONObject data = res.getJSONObject("data");
                        final String SKU = data.optString("third_product_id", "");
                        final String orderId = data.optString("order_sn","");
                        new Thread(){
                            @Override
                            public void run() {
                                XinydGoogleUtils.initGooglePlay(Constant.activity, SKU, orderId,Constant.CURRENT_USER.getUserId(), true, false);
                            }
                        }.start();
                    }else
                    {
                        XinydToastUtil.showMessage(Constant.activity, res.optString("error_msg",getWords("getpaymentFailed")));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    XinydToastUtil.showMessage(Constant.activity, getWords("getpaymentFailed"));
                }
            }

            @Override
            public void onFailed(String err) {
                XinydToastUtil.showMessage(Constant.activity, err);
            }
        });
    }
    public static Map<String,Object> bundleToHashMap(Bundle bundle){
        Map<String,Object> result = new HashMap<String, Object>();
        if (bundle==null) return null;
        for (String key: bundle.keySet()) {
            result.put(key,bundle.get(key));
        }
        return result;
    }

    public interface onLoginByDatabaseListener {
        public void onFailed(String err);
        public void onSuccessed(XinydUser user);
        public void onNoUser();
        public void onCanceled();
    }

    public static void lastUserLogin(final onLoginByDatabaseListener listener){
        ArrayList<XinydUser> users = UserDBManager.getAllUser(Constant.activity);
        if (users == null){
            if (listener!=null) {
                listener.onNoUser();
            }
            return;
        }
        if (users.size()==0) {
            if (listener!=null) {
                listener.onNoUser();
            }
            return;
        }
        final XinydUser lastUser = users.get(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mid = "";
                Map<String, String> params = new HashMap<>();
                switch (lastUser.getUserType())
                {
                    case 0:

                        params.put("tp_code", "anonymous");
                        mid = "anony";
                        break;
                    case 3:
                        params.put("login_email", lastUser.getEmail());
                        params.put("password", lastUser.getPassword());
                        params.put("uid", lastUser.getUserId());
                        mid = "login";
                        break;
                    default:
                        break;
                }

                if (TextUtils.isEmpty(mid))
                {
                    if (listener!=null) {
                        listener.onNoUser();
                    }
                }else
                {
                    try
                    {
                        String result = makeRequest(Constant.platformURL, params, mid);
                        logE(mid+" : "+result);
                        JSONObject object = new JSONObject(result);
                        int errorCode = object.optInt("error_code", -1);
                        if (errorCode==0)
                        {

                            if (Constant.CURRENT_USER==null ||
                                    Constant.CURRENT_USER.getSession()==null ||
                                    TextUtils.isEmpty(Constant.CURRENT_USER.getSession().getSID()))
                            {
                                XinydUser.UserSession session1 = XinydUtils.getLoginSession(params, mid, 0);
                                lastUser.setSession(session1);
                            }
                            UserDBManager.updateUser(Constant.activity, lastUser);
                            try
                            {
                                Class.forName("com.appsflyer.AppsFlyerLib");
                                XinydTracking.loginTracking(lastUser);
                            }catch (Exception e) {
                                // tracking is optional
                            }
                            Constant.CURRENT_USER = lastUser;
                            if (listener!=null) {
                                listener.onSuccessed(lastUser);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (listener!=null) {
                            listener.onFailed(e.getMessage());
                        }
                    }
                }
            }
        }).start();
    }
}
