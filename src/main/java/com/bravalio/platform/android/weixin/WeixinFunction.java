/*
 * Wraps WeChat OpenSDK login in three steps driven by the caller. First, getInstance(context)
 * builds or replaces a shared instance whose SDK handle is registered under APP_ID. Next, login
 * checks that the WeChat app is installed and sends it an authorization request; the returned code
 * must be handed to getAccessToken. That call exchanges the code for an access token and openid on
 * a worker thread and reports through the static login listener. Finally, getUserInfo uses that
 * pair to fetch the profile, adds the token to the profile JSON, and reports through
 * WXRequestListener, again off the UI thread.
 */
package com.bravalio.platform.android.weixin;

import android.app.Dialog;
import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinFunction {

    // 微信开放平台申请到的app_secret
    public static String APP_SECRET = "";

    private static String TAG = "WXLogin";

    // 微信开放平台申请到的app_id
    public static String APP_ID = "";

    private IWXAPI wxAPI;
    private static WeixinFunction mWxLogin;
    private static Context wx_context;
    public static Dialog waitDialog;

    /**
     * Public but does not update mWxLogin; it only replaces the static context that getInstance
     * compares by reference.
     */
    public WeixinFunction(Context context){
        wx_context = context;
        initData();
    }

    private void initData(){
        // The handle is created and then registered with the same APP_ID; the order is kept so
        // that sendReq targets the registered app.
        wxAPI = WXAPIFactory.createWXAPI(wx_context, APP_ID);
        wxAPI.registerApp(APP_ID);
    }

    static public WeixinFunction getInstance(Context context){
        // A new context object gives a fresh instance and a newly registered SDK handle.
        if(mWxLogin == null || wx_context != context){
            mWxLogin = new WeixinFunction(context);
        }
        return mWxLogin;
    }
    static public WeixinFunction getInstance(){
        return mWxLogin;
    }

    /**
     * Static and public, so it can be reached without an instance; getAccessToken reports through
     * it, so login must have set it first.
     */
    public static WXLoginListener mWXLoginListener;
    public void login(WXLoginListener listener){
        XinydUtils.logE("in to wx login");
        if(wxAPI==null){
            initData();
        }

        mWXLoginListener = listener;
        // Without the WeChat app installed, the listener gets onError and no request is sent.
        if(!wxAPI.isWXAppInstalled()){
            mWXLoginListener.onError("没有微信客户端");
            return;
        }
        
        SendAuth.Req req = new SendAuth.Req();
        // This scope asks for the profile permission that the later sns/userinfo call needs; state
        // is a fixed constant sent with every request.
        req.scope = "snsapi_userinfo";
        req.state = STATE;
        wxAPI.sendReq(req);
    }

    private static final String URL_GET_TOKEN = Constant.weixinApiURL + "sns/oauth2/access_token?";
    private static final String URL_USER_INFO = Constant.weixinApiURL + "sns/userinfo?";
    private static final String STATE = "com.example.app";
    /**
     * 取得Token，结果通过登录回调返回
     * @param code
     */
    public void getAccessToken(final String code){

        // Parameters are concatenated as given, without URL encoding.
        final String url = URL_GET_TOKEN + "appid=" + APP_ID + "&secret="
                + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        XinydUtils.logE("wx start get token!");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String resp = XinydUtils.urlGet(url);

                    JSONObject obj = new JSONObject(resp);
                    // optInt defaults to 0, so a success body with no errcode passes. For example,
                    // {"errcode":5,"errmsg":"x"} gives onFailed(5, "x").
                    if (obj.optInt("errcode", 0) != 0) {
                        mWXLoginListener.onFailed(obj.getInt("errcode"), obj.optString("errmsg"));
                        return;
                    }
                    String accessToken = obj.getString("access_token");
                    String openId = obj.getString("openid");
                    XinydUtils.logE("wx get token success!");
                    mWXLoginListener.onSuccess(accessToken,openId);
                }catch (Exception e){
                    mWXLoginListener.onError("网络连接错误");
                }
            }
        }).start();

    }

    public void getUserInfo(final String accessToken,final String openId,final WXRequestListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = URL_USER_INFO + "access_token=" + accessToken + "&openid=" + openId;
                HttpURLConnection conn = null;
                try {
                    URL mURL = new URL(url);
                    conn = (HttpURLConnection) mURL.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // 当前的返回码如果是200，说明服务器已经成功接收了客户端请求，并反馈了数据
                    InputStream is = conn.getInputStream();
                    XinydUtils.logE("wx get user info success!");
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line = null;// 读取br
                    String result = "";
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    result = sb.toString();
                    JSONObject r_obj = new JSONObject(result);
                    // Adding the token lets the listener receive the profile and token in one
                    // string; a non-JSON 200 body throws here and falls into the catch below.
                    r_obj.put("access_token",accessToken);

                    listener.onComplete(0, r_obj.toString());
                }catch (Exception e)
                {
                    // 连接失败时没有错误流
                    InputStream is = conn == null ? null : conn.getErrorStream();
                    // The catch takes any Exception, so a JSON failure on a 200 response also
                    // lands here; since no error stream exists then, only the message is reported.
                    if (is == null) {
                        listener.onException(e.getMessage());
                        return;
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String line = null;
                    String result = "";
                    StringBuilder sb = new StringBuilder();
                    try {
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    }catch (IOException e1){
                        listener.onException(e1.getMessage());
                    }

                    result = sb.toString();

                    try {
                        // The error body must contain both error_code and error; otherwise the
                        // original exception's message is reported.
                        JSONObject ret_json = new JSONObject(result);
                        int error_code = ret_json.getInt("error_code");
                        String msg = ret_json.getString("error");

                        listener.onComplete(error_code,msg);
                    } catch (JSONException e2) {
                        listener.onException(e.getMessage());
                    }
                } finally {
                    // Disconnects on every path, including the early return.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * In this class, onSuccess is called from getAccessToken, onFailed for a nonzero errcode, and
     * onError for a missing app or any exception.
     */
    public interface WXLoginListener{
        void onSuccess(String accessToken, String openid);
        void onCancel();
        void onError(String errorString);
        void onFailed(int code, String msg);
    }

    public interface WXRequestListener{
        void onComplete(int code,String jsonString);
        void onFailed(int code,String msg);
        void onException(String msg);
    }
}
