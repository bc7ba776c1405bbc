package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.jrtt.TeaAgentHelper;
import com.bravalio.platform.android.model.XinydUser;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class XinydUtils {

    // tp handle
    public static XinydUser tpLogin(final String tp_code,
                                    final String tp_data, final String tp_id, final String access_token,
                                    final Xinyd.XydLoginListener lis) {
        new Thread(new Runnable() {

            public void run() {
                try {
                    HashMap<String, String> pairs = new HashMap<String, String>();
                    pairs.put("tp_code", tp_code);
                    pairs.put("tp_data", tp_data);
                    pairs.put("tp_user_id", tp_id);
                    pairs.put("access_token", access_token);

                    String ret = makeRequest(Constant.platformURL, pairs, "tp_login");
                    JSONObject js = new JSONObject(ret);
                    int error_code = js.getInt("error_code");
                    if (error_code != 0) {
                        lis.onComplete(new XinydResponse(error_code,
                                js.optString("error_msg"), null), null);
                    } else {
                        String server_id = js.getString("uid");
                        XinydUser temp = new XinydUser();
                        temp.setUserId(server_id);
                        if (tp_code.equals("mobile")) {
                            temp.setUserType(10);
                            if (Constant.CURRENT_USER != null)
                                temp.setSession(getLoginSession(pairs, XinydMid.mid("anony_login"), 0));
                            temp.addTpUser(10,
                                    tp_id.substring(6),
                                    js.optString("nickname"));
                        } else if (tp_code.equals("wb")) {
                            temp.setUserType(4);
                            JSONObject login_token = new JSONObject();
                            login_token.put("name", js.optString("nickname"));
                            login_token.put("access_token", access_token);
                            if (Constant.CURRENT_USER != null)
                                temp.setSession(getLoginSession(pairs, XinydMid.mid("anony_login"), 0));
                            temp.addTpUser(4,
                                    tp_id,
                                    login_token.toString());
                        } else if(tp_code.equals("wx")){
                            temp.setUserType(5);
                            JSONObject login_token = new JSONObject();
                            login_token.put("name", js.optString("nickname"));
                            login_token.put("access_token", access_token);
                            if (Constant.CURRENT_USER != null)
                                temp.setSession(getLoginSession(pairs, XinydMid.mid("anony_login"), 0));
                            temp.addTpUser(5,
                                    tp_id,
                                    login_token.toString());
                        }
                        temp.setLastLoginTime(System.currentTimeMillis() / 1000);
                        Constant.CURRENT_USER = temp;
                        UserDBManager.insertUser(Constant.activity, temp);
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            // set tracking user info
                            if (js.optInt("is_reg", -1) == 1) {
                                XinydTracking.registerTracking(temp);
                            } else {
                                XinydTracking.loginTracking(temp);
                            }
                        }catch(ClassNotFoundException e){
                            XinydDebug.log(XinydUtils.class.getSimpleName(),"no com.appsflyer.AppsFlyerLib",8);
                        }
                        try{
                            Class.forName("com.ss.android.common.applog.TeaAgent");
                            if (js.optInt("is_reg",-1) == 1){
                                TeaAgentHelper.trackRegister(tp_code,true);
                            }else{
                                TeaAgentHelper.trackLogin(tp_code,true);
                            }
                        }catch(ClassNotFoundException e){
                            e.printStackTrace();
                        }
                        if (Constant.mode.equals("cn")) {
                            String real_name = js.optString("real_name", "");
                            String id_number = js.optString("id_number", "");
                            if (TextUtils.isEmpty(real_name) && TextUtils.isEmpty(id_number)) {
                                Constant.isShowCheckRealNameWindow = true;
                            }
                        }

                        lis.onComplete(new XinydResponse(error_code, null, null), temp);
                    }
                } catch (Exception e) {
                    lis.onException(new XinydLoginException(e.getMessage()));
                }
            }

        }).start();
        return null;
    }

    public static String getWords(String name) {
        // falls back to the key itself when the lookup fails
        String rst = name;
        try {
            String word = Constant.words.get(Constant.language).get(name);
            if(TextUtils.isEmpty(word)){
                word = Constant.words.get("en_EN").get(name);
            }
            rst = word;
        } catch (Exception e) {
        }
        return rst;
    }

    public static void logE(String data) {
        if (Constant.isDebugMode) {
            String msg = "xydSDK";
            String text = data;
            if (TextUtils.isEmpty(text)) {
                text = "Log message is empty";
            }
            Log.e(msg, text);
            addDebugLogAndShow(data);
        }
    }

    public static String makePostRequest(String url, Map<String, String> pairs) throws IOException {
        List<NameValuePair> ls = new ArrayList<NameValuePair>();
        Set<String> keys = pairs.keySet();
        Object[] keyArr = keys.toArray();
        Arrays.sort(keyArr);
        for (Object key : keyArr) {
            ls.add(new BasicNameValuePair(String.valueOf(key), pairs.get(key)));
        }

        JSONObject payload = new JSONObject();
        try {
            for (String key : keys) {
                payload.put(key, pairs.get(key));
            }
            logE("post payload:" + payload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonsend = String.valueOf(payload);
        HttpURLConnection urlConnection =
                (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setConnectTimeout(10*1000);
        urlConnection.setReadTimeout(100*1000);
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");

        //connect
        urlConnection.connect();

        //posts
        BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
        os.write(jsonsend.getBytes("UTF-8"));
        os.flush();
        os.close();
        InputStream is = urlConnection.getInputStream();
        //result
        String content = read(is);
        logE("post response:" + content);
        return content;
    }

    public static String makeRequest(String url,
                                     Map<String, String> pairs,
                                     int mid) {
        return makeRequest(url, pairs, String.valueOf(mid));
    }

    public static String makeRequest(String url,
                                     Map<String, String> pairs,
                                     int mid, boolean isMobileApi) {
        return makeRequest(url, pairs, String.valueOf(mid));
    }

    public static String makeRequest(String url,
                                     Map<String, String> pairs,
                                     String mid) {
        return makeRequest(url, pairs, mid, true,1);
    }

    public static String makeCustomerRequest(String url,
                                             Map<String, String> pairs,
                                             String mid){
        return makeRequest(url, pairs, mid, false,2);
    }

    public static String makeRequest(String url,
                                     Map<String, String> pairs,
                                     String mid, boolean isMobileApi, int urlType) {

        String result = makeRequest(url, pairs, mid, isMobileApi, false, urlType);

        if (result.equals("root") &&
                !TextUtils.isEmpty(Constant.rootPlatformURL)) {
            result = makeRequest(Constant.rootPlatformURL, pairs, mid, isMobileApi, true, urlType);
            if(result.equals("root")){
                Constant.platformURL = Constant.dnsURL;
                result = makeRequest(Constant.dnsURL, pairs, mid, isMobileApi, true, urlType);
            }
        }

        return result;
    }

    public static String makeRequest(String url,
                                      Map<String, String> pairs,
                                      String mid, boolean isMobileApi, boolean is_root,int urlType) {
        String result = null;

        logE("makerequest url: " + url);
        logE("mid: "+ mid);

        HttpURLConnection urlConnection = null;
        if (!pairs.containsKey("client_secret"))
            pairs.put("client_secret", Constant.clientSecret);
        if (!pairs.containsKey("client_id"))
            pairs.put("client_id", Constant.clientID);
        if (!pairs.containsKey("device_id"))
            pairs.put("device_id", Constant.deviceID);
        if (!pairs.containsKey("game_id"))
            pairs.put("game_id", String.valueOf(Constant.gameID));
        if (!pairs.containsKey("lang"))
            pairs.put("lang", Constant.language);
        if (!pairs.containsKey("sdk_version"))
            pairs.put("sdk_version", "1.201207.1");
        if (!pairs.containsKey("attribute_lang") && !TextUtils.isEmpty(Constant.AttributeLang))
            pairs.put("attribute_lang", Constant.AttributeLang);
        if (!pairs.containsKey("package_name"))
            pairs.put("package_name", Constant.packageName);
        if(urlType == 2) {
            if (!pairs.containsKey("uid"))
                pairs.put("uid", Constant.CURRENT_USER.getUserId());
            if (!pairs.containsKey("server_id"))
                pairs.put("server_id", Constant.CURRENT_SERVER);
            if (!pairs.containsKey("os_type"))
                pairs.put("os_type", "android");
        }

        List<NameValuePair> ls = new ArrayList<NameValuePair>();
        Set<String> keys = pairs.keySet();
        Object[] keyArr = keys.toArray();
        Arrays.sort(keyArr);
        for (Object key : keyArr) {
            ls.add(new BasicNameValuePair(String.valueOf(key), pairs.get(key)));
        }

        String sig;

        CookieManager manager = new CookieManager();
        CookieHandler.setDefault(manager);

        // sign over the sorted, url-decoded parameters (client_secret included)
        String srcStr = URLEncodedUtils.format(ls, "utf-8");
        srcStr = URLDecoder.decode(srcStr);
        sig = md5(srcStr);
        pairs.remove("client_secret");

        JSONObject payload = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            for (String key : keys) {
                payload.put(key, pairs.get(key));
            }
            payload.put("sign", sig);
            request.put("mid", mid);
            request.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonsend = String.valueOf(request);
        if(Constant.isDebugMode){
            XinydDebug.log(XinydUtils.class.getSimpleName(),jsonsend,-3);
        }
        String content = "";
        InputStream in = null;
        try {
            if(urlType == 1) { // mobile api
                urlConnection =
                        (HttpURLConnection) new URL(url+"server/mobile_api_new/").openConnection();
            }else if(urlType == 2){ // customer api
                urlConnection =
                        (HttpURLConnection) new URL(url+"server/customer_api/").openConnection();
            }else{
                urlConnection =
                        (HttpURLConnection) new URL(url).openConnection();
            }

            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(100 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            //send session if login
            String userSession = "";
            if (Constant.CURRENT_USER != null) {
                //set session
                XinydUser.UserSession session = Constant.CURRENT_USER.getSession();
                Constant.CURRENT_USER.show();
                if (!TextUtils.isEmpty(session.getSID()) && !TextUtils.isEmpty(session.getToken()) &&
                        !TextUtils.isEmpty(session.getUID()) && !TextUtils.isEmpty(session.getUNAME())){
                    //make cookie
                    userSession = "QQWSID=" + session.getSID() +
                            ";QQWTOKEN=" + session.getToken() +
                            ";QQWUID=" + session.getUID() +
                            ";QQWUNAME="+session.getUNAME();
                }
            }
            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "send session:" + (userSession == null ? "null" : userSession), -3);
            }
            urlConnection.setRequestProperty("Cookie", userSession);

            //connect
            urlConnection.connect();

            //posts
            BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            os.write(jsonsend.getBytes("UTF-8"));
            os.flush();
            os.close();

            try {
                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                Set<String> headerKey = headerFields.keySet();
                for(String key :headerKey){
                    if(Constant.isDebugMode){
                        XinydDebug.log(XinydUtils.class.getSimpleName(), "http Key: "+key+" / values:"+headerFields.get(key), 7);
                    }
                }
            }catch (Exception e){
                SDKLog.writeLogToFile("makeRequest connection getHeaderFields exception",2,e);
            }
            //get cookies
            List<HttpCookie> cookies = manager.getCookieStore().getCookies();
            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "cookies size:" + cookies.size(), -3);
            }
            if(isMobileApi) {
                for (HttpCookie cookie : cookies) {
                    setCookie(cookie.toString());
                    if (Constant.isDebugMode) {
                        XinydDebug.log(XinydUtils.class.getSimpleName(), "get session:" + (cookie.toString() == null ? "null" : cookie.toString()), -3);
                    }
                }
            }
            in = urlConnection.getInputStream();
            //result
            content = read(in);
            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "response:" + (content == null ? "null" : content), -3);
            }
            result = content;
        } catch (MalformedURLException e) {
            logE(e.getMessage() + " in makeRequest. mid : " + mid);

            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "response:" + (content != null ? content : "null"), -3);
            }

            result = content;
        } catch (SSLHandshakeException ssl) {
            logE("ssl handshake failed ---> url: " + url);
            result = content;

        } catch (IOException e) {

            logE(e.getMessage() + " in makeRequest. mid : " + mid);

            String response = "";
            if (!TextUtils.isEmpty(Constant.rootPlatformURL) &&
                    !is_root) {
                logE("visit root url: " + Constant.rootPlatformURL);
                response = content;
                if (urlConnection != null) {
                    try {
                        if (urlConnection.getResponseCode() != 502) {
                            response = "root";
                        }
                    } catch (Exception e1) {
                        return "root";
                    }

                }
            }

            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "response:" + (response == null ? "null" : response), -3);
            }
            result = "root";
        }
        return result;
    }


    public static String replaceQuestionMark(String source, String[] params) {
        if (TextUtils.isEmpty(source) || params == null || params.length < 1) {
            return source;
        }
        if (!source.contains("?")) {
            return source;
        }
        String result = "";
        try {
            String[] arr = source.split("\\?");
            if (arr != null && arr.length >= 1) {
                if (arr.length == (params.length + 1)) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < arr.length - 1; i++) {
                        sb.append(arr[i]).append(params[i]);
                    }
                    sb.append(arr[arr.length - 1]);
                    result = sb.toString();
                } else {
                    result = source;
                }

            } else {
                result = source;
            }


        } catch (Exception e) {
            return result;
        }
        return result;
    }


    public static void selectServer(int server_id, String playerId) {
        Map<String, String> pairs = new HashMap<String, String>();
        pairs.put("server_internal_id", String.valueOf(server_id));
        pairs.put("uid", Constant.CURRENT_USER.getUserId());
        if(!TextUtils.isEmpty(playerId)) {
            pairs.put("player_id", playerId);
        }
        try {
            makeRequest(Constant.platformURL, pairs, XinydMid.mid("update_played_server"));
            Constant.CURRENT_SERVER = String.valueOf(server_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setActivity(Activity activity){
        Constant.activity = activity;
    }

}
