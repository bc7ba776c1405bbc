/*
 * Wraps Weibo SDK single sign-on and a follow-up user-profile request. getInstance(context) keeps
 * one shared instance tied to the last context passed in, and that context must be an Activity.
 * login hands an AuthListener to the SSO handler; the host Activity must forward its results
 * through onActivityResult so the SDK can finish and call that listener. The listener saves the
 * token with AccessTokenKeeper and relays the outcome to the caller's WBLoginListener.
 * getUserInfoByToken sends the saved or given token over HTTP on a new thread and reports the raw
 * JSON or the server's error pair through WBRequestListener.
 */
package com.bravalio.platform.android.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboFunction {

    private static String TAG = "WBLogin";

    // 应用的APP_KEY
    public static String APP_KEY = "";

    // 应用的回调页
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    // 应用申请的高级权限
    public static final String SCOPE = null;

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WbAuthListener {
        /**
         * Keeps the token on the instance and persists it under the shared static context, so the
         * no-token getUserInfoByToken overload can read it back later. The login listener field is
         * read when this runs, not when the request started.
         */
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            Log.d(TAG,"微博登录成功");
            mAccessToken = token;
            AccessTokenKeeper.writeAccessToken(wb_context, mAccessToken);
            mWBLoginListener.onSuccess(token);
        }

        @Override
        public void cancel() {
            Log.d(TAG,"微博登录取消");
            mWBLoginListener.onCancel();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            // The SDK's own error code is only logged; the caller always receives the fixed code
            // 769 together with the SDK message.
            Log.d(TAG,"微博登录失败，code:"+errorMessage.getErrorCode()+"message:"+errorMessage.getErrorMessage());
            mWBLoginListener.onFailed(769,errorMessage.getErrorMessage());
        }
    }

    //构造函数私有化
    private static WeiboFunction mWbLogin;
    /**
     * Static and shared by every instance; getInstance compares it by reference to decide whether
     * to rebuild.
     */
    private static Context wb_context;

    private WeiboFunction(Context context){
        wb_context = context;
        // The constructor is private, so instances come only from getInstance(context), which runs
        // this setup once per new context.
        initData();
    }

    public void initData(){
        // AuthInfo must exist before WbSdk.install registers it, and the SSO handler is created
        // last. The cast makes a non-Activity context fail here with ClassCastException.
        mAuthInfo = new AuthInfo(wb_context, APP_KEY, REDIRECT_URL, SCOPE);
        WbSdk.install(wb_context, mAuthInfo);
        mSsoHandler = new SsoHandler((Activity) wb_context);
    }

    static public WeiboFunction getInstance(Context context){
        // A different context object, such as a recreated Activity, causes a fresh instance to be
        // built. The previous instance, with its handler and listener, is then no longer returned.
        if(mWbLogin == null || wb_context != context){
            mWbLogin = new WeiboFunction(context);
        }

        return mWbLogin;
    }

    /**
     * Returns null until getInstance(context) has run at least once.
     */
    static public WeiboFunction getInstance(){
        return mWbLogin;
    }

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private WBLoginListener mWBLoginListener;

    public void login(WBLoginListener listener){
        if(mSsoHandler==null){
            initData();
        }
        // Overwrites any earlier listener, so a login still pending reports to the newest
        // listener.
        mWBLoginListener = listener;
        mSsoHandler.authorize(new AuthListener());
    }

    private Oauth2AccessToken mAccessToken;

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (mSsoHandler != null) {
            // Lets the SDK turn the Activity result into an AuthListener callback; without a
            // handler, the result is only logged.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        Log.d(TAG,"weibo onActivityResult");
    }

    /**
     * 用已保存的Token获取用户信息
     */
    public static void getUserInfoByToken(Activity activity,final WBRequestListener listener){
        final Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(activity);
        getUserInfoByToken(activity,token,listener);
    }

    public static void getUserInfoByToken(Activity activity,final Oauth2AccessToken token,final WBRequestListener listener){
        // All listener callbacks run on this worker thread, not the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    // Constant.weiboApiURL must end with a slash for the relative path to join
                    // correctly.
                    URL mURL = new URL(Constant.weiboApiURL + "2/users/show.json?access_token=" + token.getToken() + "&uid=" + token.getUid());
                    conn = (HttpURLConnection) mURL.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);// 读取超时 毫秒
                    // 当前的返回码如果是200，说明服务器已经成功接收了客户端请求，并反馈了数据
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line = null;// 读取br
                    String result = "";
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    result = sb.toString();
                    listener.onComplete(0, result);
                } catch (IOException e)
                {
                    // 连接失败时没有错误流
                    InputStream is = conn == null ? null : conn.getErrorStream();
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
                        br.close();
                    }catch (IOException e1){
                        listener.onException(e1.getMessage());
                        return;
                    }
                    result = sb.toString();

                    try {
                        // The error body must hold both error_code and error. If either is
                        // missing, the original IOException message is reported instead.
                        JSONObject ret_json = new JSONObject(result);
                        int error_code = ret_json.getInt("error_code");
                        String msg = ret_json.getString("error");

                        listener.onComplete(error_code,msg);
                    } catch (JSONException e2) {
                        listener.onException(e.getMessage());
                    }
                } finally {
                    // Runs on every path, including the early returns in the catch block.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    public interface WBLoginListener{
        void onSuccess(Oauth2AccessToken token);
        void onCancel();
        void onFailed(int code, String msg);
    }

    /**
     * On success, onComplete receives code 0 and the full body; for a parsed server error, it
     * receives the server's error_code and error text.
     */
    public interface WBRequestListener{
        void onComplete(int code,String jsonString);
        void onFailed(int code,String msg);
        void onException(String msg);
    }
}
