package com.bravalio.platform.android.utility;
import android.text.TextUtils;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.amazon.AmazonPurchasing;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.login.oversea.LanguageSupport;
import com.bravalio.platform.android.model.XinydUser;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

public final class XinydUtils {

    // Resolves the platform host through Google's DNS-over-HTTPS API and returns the last A record found
    public static String getGoogleDNS() {
        String result = "";
        try {
            URL rootPlatformURL = new URL(Constant.rootPlatformURL);
            String host =rootPlatformURL.getHost();
            String dnsURL = "https://dns.google/resolve?name="+host+"&type=A";
            URL url = new URL(dnsURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            String resulTemp = read(inputStream);
            logE("result ---> "+resulTemp);
            JSONObject jsonObject = new JSONObject(resulTemp);
            JSONArray answerArray = jsonObject.optJSONArray("Answer");
            for (int i =0; i < answerArray.length(); i++){
                JSONObject json = answerArray.getJSONObject(i);
                String data = json.optString("data","");
                logE("data ---> "+data);
                result = data;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }



    public static void bindEmail(final String email, final String isSubscribed, final String isRebound, final String serverId, final String playerId, final String extra, final Xinyd.TpBindListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject tpInfoTemp = new JSONObject();
                    tpInfoTemp.put("tp_user_id",email);
                    tpInfoTemp.put("tp_code","mail");
                    tpInfoTemp.put("tp_nickname",email);
                    tpInfoTemp.put("is_rebound",isRebound);
                    tpInfoTemp.put("subscribed",isSubscribed);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid",Constant.CURRENT_USER.getUserId());
                    params.put("tp_code","mail");
                    params.put("tp_user_id",email);
                    params.put("is_rebound",isRebound);
                    JSONObject tpData = new JSONObject();
                    tpData.put("subscribed",isSubscribed);
                    if (!TextUtils.isEmpty(playerId)){
                        tpData.put("player_id",playerId);
                    }
                    if (!TextUtils.isEmpty(serverId)){
                        tpData.put("server_id",serverId);
                    }
                    if (!TextUtils.isEmpty(extra)){
                        tpData.put("extra",extra);
                    }
                    params.put("tp_data",tpData.toString());
                    String tp_user_bind = makeRequest(Constant.platformURL, params,"tp_user_bind");
                    logE("tp_user_bind result: "+tp_user_bind);
                    JSONObject bindJson = new JSONObject(tp_user_bind);
                    int errorCode = bindJson.optInt("error_code",-1);
                    String errorMsg = bindJson.optString("error_msg","");
                    if (errorCode == 0){
                        if (listener!=null){
                            listener.onComplete(tpInfoTemp.toString());
                        }
                    }else {
                        String errorTemp = bindJson.optString("player_info","");
                        if (listener!=null){
                            listener.onFailed(errorCode,errorMsg,errorTemp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener!=null){
                        listener.onException(-1,e);
                    }
                }
            }
        }).start();
    }

    public static void updateEmailSubscription(final String email, final String isSubscribed, final XinydUtils.onUpdateTpDataListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid",Constant.CURRENT_USER.getUserId());
                    params.put("tp_code","mail");
                    params.put("tp_user_id",email);
                    JSONObject tpData = new JSONObject();
                    tpData.put("subscribed",isSubscribed);
                    params.put("tp_data",tpData.toString());
                    String updateTpData = makeRequest(Constant.platformURL, params,"update_tp_data");
                    logE("update_tp_data result: "+updateTpData);
                    JSONObject bindJson = new JSONObject(updateTpData);
                    int errorCode = bindJson.optInt("error_code",-1);
                    String errorMsg = bindJson.optString("error_msg","");
                    if (errorCode == 0){
                        if (listener!=null){
                            listener.onSuccessed();
                        }
                    }else {
                        if (listener!=null){
                            listener.onFailed(errorCode,errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void registerAccount(final String account, final String password, final String rePassword, final Xinyd.XydLoginListener listener){

        if (TextUtils.isEmpty(account)){
            listener.onFail(1, LanguageSupport.getString(100));
            return;
        }
        String regex = "^[A-Za-z0-9]*$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(account);
        if (!m.matches()) {
            listener.onFail(1, LanguageSupport.getString(99));
            return;
        }
        if (!(account.length() >= 6 && account.length() <= 50)){
            listener.onFail(1, LanguageSupport.getString(100));
            return;
        }
        if (TextUtils.isEmpty(password)){
            listener.onFail(1, LanguageSupport.getString(103));
            return;
        }
        if (!(password.length() >= 6 && password.length() <= 15)) {
            listener.onFail(1, LanguageSupport.getString(103));
            return;
        }
        regex = "[A-Za-z0-9]{6,15}";
        p = Pattern.compile(regex);
        m = p.matcher(password);
        if (!m.matches()) {
            listener.onFail(1, LanguageSupport.getString(102));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login_email", account);
                params.put("password", password);
                params.put("repassword", password);
                Constant.CURRENT_USER.getSession().clearSession();
                try {
                    String registerPlatform = makeRequest(Constant.platformURL, params, "reg");
                    logE("register result: "+registerPlatform);
                    JSONObject registerObj = new JSONObject(registerPlatform);
                    int error_code = registerObj.getInt("error_code");
                    if (error_code == 0) {
                        String uid = registerObj.getString("uid");
                        XinydUser user = new XinydUser();
                        String register_email = registerObj.getString("login_email");
                        user.setUserId(uid);
                        XinydUser.UserSession session = user.getSession();
                        XinydUser.UserSession loginSession = getLoginSession(params, XinydMid.mid("register_platform"), 0);
                        session.setSID(loginSession.getSID());
                        session.setTOKEN(loginSession.getToken());
                        session.setUID(loginSession.getUID());
                        session.setUNAME(loginSession.getUNAME());
                        user.setUserType(3);
                        user.setEmail(register_email);
                        user.setVisiable(1);
                        user.setPassword(password);
                        user.setLastLoginTime(System.currentTimeMillis()/1000);
                        UserDBManager.insertUser(Constant.activity, user);
                        Constant.CURRENT_USER = user;
                        Constant.CURRENT_USER.setPassword("");
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            XinydTracking.registerTracking(user);
                        } catch (Exception e) {

                        }
                        listener.onComplete(new XinydResponse(0, null, null), user);
                    }else {
                        String errorMsg = registerObj.optString("error_msg");
                        listener.onComplete(new XinydResponse(error_code, errorMsg, null), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onException(new XinydLoginException(e.getMessage()));
                }
            }
        }).start();
    }

    public static void accountLogin(final String account, final String password, final Xinyd.XydLoginListener listener){
        logE("accountLogin, account:"+account);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Constant.CURRENT_USER.getSession().clearSession();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("login_email", account);
                    params.put("password", password);
                    String loginPlatform = makeRequest(Constant.platformURL,
                            params, XinydMid.mid("platform_user_login"));
                    logE("login result: "+loginPlatform);
                    JSONObject loginObj = new JSONObject(loginPlatform);
                    int error_code = loginObj.getInt("error_code");
                    String errorMsg = loginObj.optString("error_msg","");
                    if (error_code == 0) {
                        String uid = loginObj.getString("uid");
                        XinydUser user = new XinydUser();
                        XinydUser.UserSession loginSession = getLoginSession(params, XinydMid.mid("platform_user_login"), 0);
                        user.setUserType(3);
                        user.setEmail(account);
                        user.setPassword(password);
                        user.setUserId(uid);
                        XinydUser.UserSession session = user.getSession();
                        session.setSID(loginSession.getSID());
                        session.setTOKEN(loginSession.getToken());
                        session.setUID(loginSession.getUID());
                        session.setUNAME(loginSession.getUNAME());
                        user.setLastLoginTime(System.currentTimeMillis()/1000);
                        UserDBManager.insertUser(Constant.activity, user);
                        Constant.CURRENT_USER = user;
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            XinydTracking.loginTracking(user);
                        } catch (ClassNotFoundException e) {
                            XinydDebug.log("XinydUtils", "no com.appsflyer.AppsFlyerLib", 8);
                        }
                        listener.onComplete(new XinydResponse(0, null, null),
                                user);
                    }else {
                        if (listener!=null){
                            listener.onFail(error_code,errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener!=null){
                        listener.onFail(-1, "unknow error");
                    }
                }
            }
        }).start();
    }

    public static void bindRealName(final String realName, final String idNumber, final onBindRealNameListener listener) {
        if (TextUtils.isEmpty(realName)||TextUtils.isEmpty(idNumber)){
            if (listener!=null){
                listener.onFailed("姓名或身份证号码不可为空",0);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.CURRENT_USER.getUserId());
                    params.put("real_name", realName);
                    params.put("id_number", idNumber);
                    String realNameResult = makeRequest(Constant.platformURL, params, "real_name_bind");
                    logE("real_name_bind res: "+realNameResult);
                    JSONObject json = new JSONObject(realNameResult);
                    int errorCode = json.optInt("error_code", -1);
                    String errorMsg = json.optString("error_msg", "");
                    int errorNums = json.optInt("error_nums", 0);
                    if (errorCode != 0) {
                        if (listener!=null) {
                            listener.onFailed(errorMsg, errorNums);
                        }
                    } else {
                        int age = json.optInt("age", 0);
                        if (listener!=null) {
                            listener.onSuccessed(age);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (listener!=null) {
                        listener.onFailed("未知错误",0);
                    }
                }


            }
        }).start();
    }
    public interface onBindRealNameListener{
        void onSuccessed(int age);
        void onFailed(String msg, int error_nums);
    }

    public interface onGetTranslateFrontedListener{
        void onSuccess(String result);
        void onFailed(int result, String msg);
    }

    public static void getTranslateFrontend(final String msgID,final String time, final String sid, final String text, final String target, final String source, final String gameID, final onGetTranslateFrontedListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("msgID", msgID);
                    params.put("time", time);
                    params.put("sid", sid);
                    params.put("text", text);
                    params.put("target",target);
                    params.put("source",source);
                    params.put("game_id",String.valueOf(Constant.gameID));
                    String translateResult = makePostRequest(Constant.platformURL + "home_api/translate_frontend", params);
                    logE("get_translate_frontend: "+translateResult);

                    JSONObject json = new JSONObject(translateResult);
                    int errorCode = json.optInt("error", -1);
                    String errorDescription = json.optString("error_description", "");
                    if (errorCode == 0) {
                        JSONObject data = json.optJSONObject("data");
                        String string = data.toString();
                        if (listener!=null) {
                            listener.onSuccess(string);
                        }
                    } else {
                        if (listener!=null) {
                            listener.onFailed(errorCode,errorDescription);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void checkSpecialOrder(final String platformType, final String giftbgId, final String serverId, final String playerId, final String serverName, final Xinyd.onCheckSpecialOrderListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("package_name",Constant.packageName);
                    params.put("uid",Constant.CURRENT_USER.getUserId());
                    params.put("server_id",serverId);
                    params.put("giftbag_id",giftbgId);
                    if (Constant.isNewPay){
                        params.put("platform_type",platformType);
                    }else {
                        params.put("payment_id",Constant.googlePaymentId);
                        params.put("currency_name",Constant.googlePaymentCurrency);
                    }
                    String checkOrderRes = makeRequest(Constant.platformURL, params,"check_special_order");
                    logE("check_special_order: "+checkOrderRes);
                    JSONObject json = new JSONObject(checkOrderRes);
                    int errorCode = json.optInt("error_code", -1);
                    String orderSn = json.optString("order_sn", "");
                    String errorMsg = json.optString("error_msg", "");
                    int orderNums = json.optInt("order_nums", 0);
                    if (errorCode != 0) {
                        if (listener!=null){
                            listener.onFailed(errorMsg);
                        }
                    } else {
                        if (!TextUtils.isEmpty(orderSn)){
                            if (listener!=null){
                                listener.onSuccessed(giftbgId,orderSn,orderNums);
                            }
                        }else {
                            if (platformType.equals("google")){
                                buyGoogleGood(Constant.activity,false,playerId,serverId,"",giftbgId,serverName,"");
                            }else if (platformType.equals("amazon")){
                                AmazonPurchasing.amazonPay(serverId,giftbgId,playerId,serverName);
                            }
                            if (listener!=null){
                                listener.onSuccessed("","",0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void offerSpecialOrder(final String giftbgId, final String orderSN){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid",Constant.CURRENT_USER.getUserId());
                    params.put("giftbag_id",giftbgId);
                    params.put("order_sn",orderSN);
                    String offerSndialOrderRes = makeRequest(Constant.platformURL, params,"offer_special_order");
                    logE("offer_special_order: "+offerSndialOrderRes);
                    JSONObject jsonObject = new JSONObject(offerSndialOrderRes);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    String errorMsg = jsonObject.optString("error_msg", "");
                    if (errorCode != 0) {
                        XinydToastUtil.showMessage(Constant.activity,errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public interface OnInitialUniqueOrderListener {
        void onSuccess(String uniqueId);
        void onFailed(String errorMsg);
    }

    public interface OnGetGamePackageInfoListener {
        void onSuccess();
        void onFailed();
    }

    public interface onLoginByDatabaseListener {
        void onFailed(String msg);
        void onSuccessed(XinydUser currentUser);
        void onNoUser();
        void onCanceled();
    }

    public interface OnGetResultFromWeb {
        void onResult(String result);
    }

    public interface OnGetFBFanCountListener {
        void onSuccess(int fanCount);
        void onFailure(int code, String msg);
    }

    public interface onUpdateTpDataListener {
        void onSuccessed();
        void onFailed(int errorCode,String errorMsg);
    }

    public static void reportException(Exception e){

    }

    public static void doAfterLogin(){

    }

}
