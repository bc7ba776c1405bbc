/*
 * Signs a user in to Twitter through the Twitter SDK, then uses the resulting session for one of
 * four flows chosen by a mode field: platform login, binding Twitter to the current platform user,
 * looking up player info by Twitter user id, or opening the tweet composer. Each public entry
 * point stores its mode, listener and inputs in instance fields. It then either starts
 * authorization or reuses a cached result. The auth callback saves the session and result and
 * passes them to handlerResultByLoginMode. Server requests run on new threads, and their listeners
 * are called from those threads. The host activity must forward onActivityResult so that
 * authorization can finish.
 */
package com.bravalio.platform.android.twitter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TwitterFunction {

    /**
     * Created anew on each twitterLogin call. It stays null until the first attempt, and until
     * then onActivityResult ignores every result.
     */
    private TwitterAuthClient mTwitterAuthClient;
    private Activity mActivity;
    /**
     * Shared instance handed out by getInstance. It is replaced whenever a different activity is
     * passed in.
     */
    private static TwitterFunction mTwitterFunction;

    /**
     * There is one listener per mode. The failure paths pick the listener whose mode matches
     * loginMode and which is non-null.
     */
    private Xinyd.XydLoginListener onTwitterLoginListener;
    private Xinyd.TpBindListener onTwitterBindListener;
    private Xinyd.GetTpUserGameInfoListener onTwitterCheckInfoListener;

    /**
     * -1 matches no case in handlerResultByLoginMode, so nothing is routed until a public entry
     * point sets a mode.
     */
    private int loginMode = -1;
    /**
     * The value "-1" makes the check-info request leave out server_id. checkInfo turns null into
     * "", and "" is still sent.
     */
    private String serverId = "";

    /** twitter share **/
    private String message;
    private String imgUri;
    private String hashTag;
    /**
     * Set when authorization succeeds and again by the public twitterShare. The composer uses it
     * as the posting session.
     */
    private TwitterSession session;

    /**
     * Cached after the first successful authorization, and nothing in this class resets it. Later
     * login calls reuse it without signing in again. bind and checkInfo always authorize again and
     * overwrite it.
     */
    private Result<TwitterSession> result;

    /**
     * The values must match the case labels in handlerResultByLoginMode and the checks in
     * twitterLogin's failure paths.
     */
    public class TwitterLoginMode{
        public static final int LOGIN_MODE_NOMAL = 0;
        public static final int LOGIN_MODE_BIND = 1;
        public static final int LOGIN_MODE_CHECK_INFO = 2;
        public static final int LOGIN_MODE_SHARE = 3;
    }


    public TwitterFunction(Activity activity) {
        mActivity = activity;
    }


    private Activity getActivity() {
        return mActivity;
    }


    /**
     * Reuses the instance only for an equal activity. If a different activity is passed, a fresh
     * instance replaces it, and the stored listeners, cached result, session and share inputs are
     * dropped with the old one. Once an instance exists, activity must not be null, because equals
     * is called on it.
     */
    public static TwitterFunction getInstance(Activity activity) {
        if (null == mTwitterFunction) {
            mTwitterFunction = new TwitterFunction(activity);
        } else {
            if (!activity.equals(mTwitterFunction.getActivity())) {
                mTwitterFunction = null;
                mTwitterFunction = new TwitterFunction(activity);
            }
        }
        return mTwitterFunction;
    }

    /**
     * 初始化twitter
     * @param act
     */
    public static void initTwitter(Activity act) {
        // Below API level 15 nothing is initialized. twitterLogin makes the same check and reports
        // failure, so the SDK is never touched on those devices.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 15) {
            TwitterAuthConfig mTwitterAuthConfig = new TwitterAuthConfig(Constant.twitterAppKey, Constant.twitterAppSecret);
            // Must run before any login or share, because TwitterAuthClient and TwitterCore depend
            // on the initialized Twitter singleton. SDK logging and debug mode are switched on
            // here.
            Twitter.initialize(new TwitterConfig.Builder(act)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(mTwitterAuthConfig)
                    .debug(true)
                    .build());
        }
    }


    /**
     * Starts Twitter authorization and hands a success to handlerResultByLoginMode. Failures, and
     * devices below API 15, go to the listener for the current mode with code -101.
     */
    private void twitterLogin() {
        int sdkInt = Build.VERSION.SDK_INT;
        if(sdkInt >= 15) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new client is built for each attempt. onActivityResult uses this field, so
                    // an older client stops getting results once a newer attempt begins.
                    mTwitterAuthClient = new TwitterAuthClient();
                    mTwitterAuthClient.authorize(mActivity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                        @Override
                        public void success(Result<TwitterSession> result) {
                            // The session is read from the SDK's session manager, not from
                            // result.data. The share flow later passes it to the composer.
                            session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                            TwitterFunction.this.result = result;
                            handlerResultByLoginMode(result);
                        }

                        @Override
                        public void failure(TwitterException e) {
                            XinydUtils.logE("twitter exception: " + e.getMessage());
                            // Share mode has no branch here, so a failed authorization in share
                            // mode reaches no listener.
                            if(onTwitterLoginListener != null && loginMode == TwitterFunction.TwitterLoginMode.LOGIN_MODE_NOMAL) {
                                onTwitterLoginListener.onFail(-101, XinydUtils.getWords("exception"));
                            } else if(onTwitterBindListener != null && loginMode == TwitterFunction.TwitterLoginMode.LOGIN_MODE_BIND) {
                                onTwitterBindListener.onFailed(-101, XinydUtils.getWords("exception"), "");
                            } else if(onTwitterCheckInfoListener != null && loginMode == TwitterFunction.TwitterLoginMode.LOGIN_MODE_CHECK_INFO) {
                                onTwitterCheckInfoListener.onFailed("", -101, XinydUtils.getWords("exception"));
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Same mode-based routing as the auth failure path, but with a fixed upgrade message
            // in place of the localized "exception" text.
            if(onTwitterLoginListener != null && loginMode == TwitterFunction.TwitterLoginMode.LOGIN_MODE_NOMAL) {
                onTwitterLoginListener.onFail(-101, "Please upgrade your mobile phone system to more than Android 4.0");
            } else if(onTwitterBindListener != null && loginMode == TwitterFunction.TwitterLoginMode.LOGIN_MODE_BIND) {
                onTwitterBindListener.onFailed(-101, "Please upgrade your mobile phone system to more than Android 4.0", "");
            } else if(onTwitterCheckInfoListener != null && loginMode == TwitterFunction.TwitterLoginMode.LOGIN_MODE_CHECK_INFO) {
                onTwitterCheckInfoListener.onFailed("", -101, "Please upgrade your mobile phone system to more than Android 4.0");
            }
        }
    }


    /**
     * Reads the Twitter name, numeric user id and OAuth token, then dispatches on loginMode. For
     * example, user id 12345 becomes the string "12345" for tp_user_id. An unknown mode, including
     * the initial -1, falls through without doing anything.
     */
    private void handlerResultByLoginMode(Result<TwitterSession> result) {
        final String name = result.data.getUserName();
        final String tp_user_id = String.valueOf(result.data.getUserId());
        final String access_token = result.data.getAuthToken().token;

        switch (loginMode) {
            case TwitterFunction.TwitterLoginMode.LOGIN_MODE_NOMAL:
                // Platform login: sends the Twitter identity to tp_user_login. On success it makes
                // the returned uid the global current user.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject tpData = new JSONObject();
                            tpData.put("name", name);
                            tpData.put("email", "");
                            tpData.put("gender", "");
                            //登录sdk服务器
                            Map<String, String> params2 = new HashMap<String, String>();
                            params2.put("access_token", access_token);
                            params2.put("tp_user_id", tp_user_id);
                            params2.put("tp_code", "twitter");
                            params2.put("tp_data", tpData.toString());
                            params2.put("tp_app_id", Constant.twitterAppKey);
                            // Clears the session held by the current global user before the
                            // request, so Constant.CURRENT_USER must be non-null at this point.
                            Constant.CURRENT_USER.getSession().clearSession();
                            String sdkserverres = XinydUtils.makeRequest(Constant.platformURL, params2, XinydMid.mid("tp_user_login"));
                            XinydUtils.logE("tp_user_login res: " + sdkserverres);

                            JSONObject sdkSjon = new JSONObject(sdkserverres);
                            // A missing error_code reads as -1 and is treated as a failure, the
                            // same as any non-zero code.
                            if(sdkSjon.optInt("error_code", -1) == 0) {
                                String uid = sdkSjon.getString("uid");
                                XinydUser xinydUser = new XinydUser();
                                xinydUser.setUserId(uid);
                                // The login session is derived from the same params and request id
                                // that were just sent.
                                xinydUser.setSession(XinydUtils.getLoginSession(params2, XinydMid.mid("tp_user_login"), 0));
                                // The time is stored in whole seconds, not milliseconds.
                                xinydUser.setLastLoginTime(System.currentTimeMillis() / 1000);
                                xinydUser.setUserType(XinydUser.XinydUserType.TYPE_TWITTER);
                                xinydUser.addTpUser(XinydUser.XinydUserType.TYPE_TWITTER, tp_user_id, tpData.toString());
                                // Replaces the global current user and then persists the record,
                                // in that order.
                                Constant.CURRENT_USER = xinydUser;
                                UserDBManager.insertUser(mActivity, xinydUser);
                                // Only is_reg equal to 1 counts as a registration. A missing field
                                // or any other value is tracked as a login.
                                if (sdkSjon.optInt("is_reg", -1) == 1) {
                                    XinydTracking.registerTracking(xinydUser);
                                } else {
                                    XinydTracking.loginTracking(xinydUser);
                                }

                                if(onTwitterLoginListener != null) {
                                    // << binds tighter than |, so the code is (mid << 16) | 0,
                                    // with the request id in the upper 16 bits and 0 below. If mid
                                    // were 5, the code would be 327680.
                                    onTwitterLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login") << 16 | 0, "login success", null), Constant.CURRENT_USER);
                                }

                            }
                            else{
                                if(onTwitterLoginListener != null) {
                                    onTwitterLoginListener.onFail(-101, sdkSjon.optString("error_msg", "Twitter login failed"));
                                }
                            }

                        } catch (Exception e){
                            if (onTwitterLoginListener != null) {
                                // Any failure in the block, such as a network error or unparsable
                                // JSON, is reported as -233 with a fixed message.
                                onTwitterLoginListener.onFail(-233, "twitter login exception");
                            }
                        }
                    }
                }).start();

                break;
            case TwitterFunction.TwitterLoginMode.LOGIN_MODE_BIND:
                // Bind flow: needs a logged-in platform uid, checks it with get_user_tp_info, then
                // binds the Twitter account with tp_user_bind.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With no current uid, the flow reports -3001 and stops before any
                            // request is made.
                            if(TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())){
                                if(onTwitterBindListener != null){
                                    onTwitterBindListener.onFailed(-3001, "uid not exist", "");
                                }
                                return;
                            }

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("uid", Constant.CURRENT_USER.getUserId());
                            params.put("tp_code", "twitter");
                            params.put("tp_app_id", Constant.twitterAppKey);

                            JSONObject tpData = new JSONObject();
                            tpData.put("name", name);
                            tpData.put("email", "");
                            tpData.put("gender", "");

                            // Only the error_code of this response is used. Code 0 allows the bind
                            // request to go ahead, and any other code ends the flow.
                            String result = XinydUtils.makeRequest(Constant.platformURL, params,
                                    XinydMid.mid("get_user_tp_info"));
                            JSONObject res = new JSONObject(result);

                            // The local user record and the database get the Twitter entry only
                            // after tp_user_bind succeeds.
                            if(res.optInt("error_code", -1) == 0){
                                Map<String, String> params1 = new HashMap<String, String>();
                                params1.put("access_token", access_token);
                                params1.put("uid", Constant.CURRENT_USER.getUserId());
                                params1.put("tp_code", "twitter");
                                params1.put("tp_data", tpData.toString());
                                params1.put("tp_user_id", tp_user_id);
                                params1.put("tp_app_id", Constant.twitterAppKey);
                                String bindRes = XinydUtils.makeRequest(Constant.platformURL, params1,  XinydMid.mid("tp_user_bind"));
                                XinydUtils.logE("bindRes: " + bindRes);

                                JSONObject bindResObj = new JSONObject(bindRes);
                                if(bindResObj.optInt("error_code", -1) == 0){
                                    // The Twitter entry is added to the in-memory user first, then
                                    // written to the database from that user's stored entry.
                                    Constant.CURRENT_USER.addTpUser(XinydUser.XinydUserType.TYPE_TWITTER, tp_user_id, tpData.toString());
                                    UserDBManager.updateUserTpAccount(mActivity, Constant.CURRENT_USER.getUserId(), String.valueOf(XinydUser.XinydUserType.TYPE_TWITTER), Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_TWITTER));
                                    Constant.CURRENT_USER.show();
                                    // The success payload is a JSON string holding tp_user_id,
                                    // tp_code and tp_nickname.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("tp_user_id", tp_user_id);
                                    jsonObject.put("tp_code", "twitter");
                                    jsonObject.put("tp_nickname", name);
                                    if(onTwitterBindListener != null){
                                        onTwitterBindListener.onComplete(jsonObject.toString());
                                    }
                                } else {
                                    if(onTwitterBindListener != null){
                                        // Passes on the response's player_info, or "" when it is
                                        // absent, along with the server message or a default text.
                                        onTwitterBindListener.onFailed(-101, bindResObj.optString("error_msg", "Twitter bind failed"), bindResObj.optString("player_info", ""));
                                    }
                                }

                            } else {
                                if(onTwitterBindListener != null){
                                    onTwitterBindListener.onFailed(-101, res.optString("error_msg", "Twitter bind failed"), "");
                                }
                            }

                        } catch (Exception e){
                            if(onTwitterBindListener != null){
                                // Unlike the login flow, exceptions here go to onException with
                                // the exception itself and code -101.
                                onTwitterBindListener.onException(-101, e);
                            }
                        }
                    }
                }).start();
                break;
            case TwitterFunction.TwitterLoginMode.LOGIN_MODE_CHECK_INFO:
                // Check-info flow: asks the server for player info linked to this Twitter user id,
                // scoped to serverId unless it is "-1".
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<String, String>();
                        try{
                            params.put("tp_code", "twitter");
                            if(!serverId.equals("-1")){
                                params.put("server_id", serverId);
                            }
                            params.put("tp_user_id", tp_user_id);

                            String result = XinydUtils.makeRequest(Constant.platformURL, params,  XinydMid.mid("get_player_info_by_tp_user_id"), false);
                            XinydUtils.logE("get_player_info_by_tp_user_id : " +  result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("error_code", -1);
                            // Code 0 means success and yields player_info. Code 9 is a failure
                            // that still carries player_info. Any other code fails with null
                            // player info and the server message.
                            if(code == 0){
                                String playerInfo = jsonObject.optString("player_info", "");
                                if(onTwitterCheckInfoListener != null){
                                    onTwitterCheckInfoListener.onSuccess(playerInfo);
                                }
                            } else if(code == 9){
                                String playerInfo = jsonObject.optString("player_info", "");
                                String errorMsg = jsonObject.optString("error_msg", "");
                                if(onTwitterCheckInfoListener != null){
                                    onTwitterCheckInfoListener.onFailed(playerInfo, code, errorMsg);
                                }
                            } else {
                                if(onTwitterCheckInfoListener != null){
                                    onTwitterCheckInfoListener.onFailed(null, code, jsonObject.optString("error_msg", ""));
                                }
                            }
                        } catch (Exception e){
                            if(onTwitterCheckInfoListener != null){
                                onTwitterCheckInfoListener.onException(e);
                            }
                        }
                    }
                }).start();
                break;
            case TwitterFunction.TwitterLoginMode.LOGIN_MODE_SHARE:
                // Share mode: once authorization succeeds, the composer opens using the share
                // inputs saved earlier.
                twitterShare();
                break;
        }
    }


    /**
     * Reuses a cached authorization if one exists, so the second and later calls skip Twitter
     * sign-in and go straight to the platform request.
     */
    public void login( int loginMode,final Xinyd.XydLoginListener onTwitterLoginListener) {
        this.loginMode = loginMode;
        this.onTwitterLoginListener = onTwitterLoginListener;
        if(result == null){
            twitterLogin();
        } else {
            handlerResultByLoginMode(result);
        }
        
    }

    /**
     * Always authorizes again. The new result also replaces the cached one that login reuses.
     */
    public void bind(int loginMode, Xinyd.TpBindListener onTwitterBindListener){
        this.loginMode = loginMode;
        this.onTwitterBindListener = onTwitterBindListener;

        twitterLogin();
    }

    /**
     * Mapping null to "" keeps the later equals("-1") check from throwing.
     */
    public void checkInfo(String serverId, int loginMode, Xinyd.GetTpUserGameInfoListener onTwitterCheckInfoListener) {
        this.serverId = serverId == null ? "" : serverId;
        this.loginMode = loginMode;
        this.onTwitterCheckInfoListener = onTwitterCheckInfoListener;

        twitterLogin();
    }

    /**
     * The share listener goes into a global Constant field, not into this instance. If the SDK has
     * no active session, authorization runs first, and its success reaches the private
     * twitterShare through LOGIN_MODE_SHARE.
     */
    public void twitterShare(int loginMode, String message, String imgUri, String hashTag, Xinyd.OnTwitterShareListener onTwitterShareListener) {
        this.loginMode = loginMode;
        Constant.onTwitterShareListener = onTwitterShareListener;
        session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        this.message = message;
        this.imgUri = imgUri;
        this.hashTag = hashTag;
        if (session == null) {
            twitterLogin();
        } else {
            twitterShare();
        }
    }

    /**
     * Checks the storage permission on a new thread. If it is granted, the method builds a content
     * URI for the image and launches the composer. If it was never requested, it asks and runs the
     * whole check again after the user grants it. If it was refused, a toast is shown.
     */
    private void twitterShare(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Xinyd.checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new Xinyd.OnCheckPermissionListener() {
                    @Override
                    public void onHasPermission() {
                        // imgUri must be a non-null path, since new File(null) throws
                        // NullPointerException. The composer reads it through the FileProvider.
                        Uri imageUri = FileProvider.getUriForFile(mActivity, Constant.packageName + ".fileprovider", new File(imgUri));
                        Intent intent = new ComposerActivity.Builder(mActivity)
                                .session(session)
                                .text(message)
                                .image(imageUri)
                                .hashtags(hashTag)
                                .createIntent();
                        mActivity.startActivity(intent);
                    }

                    @Override
                    public void onNotRequest() {
                        Xinyd.requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.REQUEST_CODE_ALL, new Xinyd.OnRequestPermissionListener() {
                            @Override
                            public void onSuccess() {
                                // Runs the full share again, which checks the permission once more
                                // before launching.
                                TwitterFunction.this.twitterShare();
                            }

                            @Override
                            public void onFailed(int code) {

                            }
                        });
                    }

                    @Override
                    public void onRefusedOnce() {
                        // The toast is shown on Constant.activity, not on this instance's
                        // mActivity.
                        XinydToastUtil.showMessage(Constant.activity, "No WRITE_EXTERNAL_STORAGE permission");
                    }

                    @Override
                    public void onNoTips() {
                        XinydToastUtil.showMessage(Constant.activity, "No WRITE_EXTERNAL_STORAGE permission");
                    }
                });
            }
        }).start();

    }

    /**
     * The host activity must call this from its own onActivityResult. Only results carrying the
     * auth client's request code are passed on, and nothing happens before the first login attempt
     * has created the client.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (mTwitterAuthClient != null && requestCode == mTwitterAuthClient.getRequestCode()) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

}
