/*
 * Runs one of three Google account flows as an AsyncTask: sign in to the platform, bind Google to
 * the current user, or look up player info by Google id. The mode is fixed at construction.
 * doInBackground logs out of NewFBFunction and then only starts the flow. Without Google services
 * it falls back to a cached or browser login. Otherwise it reuses the last picked account or opens
 * the account chooser, whose result the host activity forwards to onActivityResult. When a profile
 * JSON and an email reach handleProfile, the matching method calls the platform server, and every
 * branch ends in stopRunningAndCallback. That method dismisses the shared static dialog, notifies
 * the listener and clears the static instance, so getNewInstance can hand out a new helper.
 */
package com.bravalio.platform.android.google.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.AccountPicker;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.fb.NewFBFunction;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydGoogleUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The task has no parameters, progress or result; every outcome reaches the caller through
 * GoogleLoginListener rather than onPostExecute.
 */
public class GoogleLoginHelper extends AsyncTask<Void, Void, Void> {
    public static final String MODE_LOGIN = "login";
    public final static String MODE_BIND = "bind";
    public final static String MODE_CHECK_INFO = "check_info";
    /**
     * The constructor always overwrites this default. A mode other than the three constants
     * matches no case, so handleProfile does nothing and stopRunningAndCallback only resets state.
     */
    private String mode = MODE_LOGIN;
    /**
     * Holds the most recently constructed helper, so code without a reference, such as activity
     * result routing, can reach it through getInstance. It is set back to null whenever a run
     * ends.
     */
    private static GoogleLoginHelper instance;
    private GoogleLoginListener listener = null;
    private Activity mActivity = null;
    /**
     * Static, so one dialog is shared by all helpers. It is created in onPreExecute, shown again
     * by googleLogin and googleCheckInfo, and dismissed in stopRunningAndCallback.
     */
    private static Dialog waitingDialog;
    /**
     * Becomes true only when doInBackground starts, so getNewInstance still allows a replacement
     * between construction and execution.
     */
    private boolean isRunning = false;
    /**
     * Filled from the chooser result or the last picked account, and reused when request codes
     * 4001 or 4002 come back.
     */
    private String email = "";
    /**
     * Read only in check-info mode: empty fails with -101 before any request, and "-1" leaves
     * server_id out of the query.
     */
    private String serverId = "";
    /**
     * Built by googleBind before the bind request and returned as the payload of the bind success
     * response.
     */
    private String bindInfo = "";

    /**
     * Registers itself as the static instance immediately, replacing any earlier helper even if
     * that one has not finished.
     */
    private GoogleLoginHelper(Activity activity, String mode, GoogleLoginListener listener) {
        this.mode = mode;
        this.mActivity = activity;
        this.listener = listener;
        instance = this;
    }

    /**
     * Call this before execute in check-info mode, because googleCheckInfo reads it and the
     * fallback path copies it into Constant.serverID.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * Returns null while the current helper is running, for example on a second tap while the
     * chooser is open, so callers must check for null.
     */
    public static GoogleLoginHelper getNewInstance(Activity activity, String mode, GoogleLoginListener listener) {
        if (instance != null && instance.isRunning)
            return null;
        return new GoogleLoginHelper(activity, mode, listener);
    }

    public static GoogleLoginHelper getInstance() {
        return instance;
    }

    @Override
    protected void onPreExecute() {
        //等待框
        waitingDialog = XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"));
        // The dialog is always created but stays hidden in "anonymous_only" mode, which matches
        // the toast suppression elsewhere.
        if (!Constant.mode.equals("anonymous_only")) waitingDialog.show();
        super.onPreExecute();
    }

    /**
     * Does not wait for the login to finish: it only launches the chooser, the cached login or the
     * browser login, and results arrive later.
     */
    @Override
    protected Void doInBackground(Void... params) {
        isRunning=true;
        //GP登陆不是用Facebook，要先退一下登录
        NewFBFunction.getInstance(mActivity).logout();
        //先检测有没有谷歌的服务
        if (!XinydGoogleUtils.checkGoogleService(mActivity, false)) {
            if (waitingDialog != null || waitingDialog.isShowing())
                waitingDialog.dismiss();

            // On the fallback path no reference to this helper is handed on, so mode, server id
            // and listener are published through Constant for the cached or browser login to use.
            Constant.googleMode = mode;
            Constant.serverID = serverId;
            Constant.onGoogleLoginListener = listener;

            // 本地有缓存的谷歌账号则用缓存登录
            if(!TextUtils.isEmpty(Constant.googleID) && !TextUtils.isEmpty(Constant.googleName) && mode.equals(MODE_LOGIN)){
                XinydUtils.logE("有谷歌账号缓存");
                SDKLog.writeLogTOFile("no google service, google login by cache", 0);
                XinydGoogleUtils.googleLoginByCache(listener);

            }else{
                SDKLog.writeLogTOFile("no google service, google login by browser", 0);
                XinydGoogleUtils.googleLoginByBrowser(mActivity);
            }
            // Ends this helper at once: the fallback now owns the flow, and clearing instance lets
            // getNewInstance create a new helper.
            cancel(true);
            isRunning=false;
            instance = null;
        } else {
            // In "anonymous_only" login mode, the last picked account skips the chooser unless
            // gameID is 113 or 115. Every other combination shows the chooser.
            if(Constant.mode.equals("anonymous_only") && mode.equals(MODE_LOGIN)){
                if(!TextUtils.isEmpty(Constant.lastPickedGoogleAccount) && Constant.gameID!=113 && Constant.gameID!=115){
                    SDKLog.writeLogTOFile("has google service, google login by last pickedGoogleAccount", 0);
                    email = Constant.lastPickedGoogleAccount;
                    XinydUtils.logE("anonymous login email:"+email);
                    // Starts the name lookup with the stored email, the listener and the
                    // userinfo.profile OAuth scope.
                    new GetNameInForeground(mActivity, listener, email,
                            "oauth2:https://www.googleapis.com/auth/userinfo.profile")
                            .execute();
                }else {
                    SDKLog.writeLogTOFile("has google service, google login by pick account", 0);
                    pickUserAccount();
                }
            }else{
                SDKLog.writeLogTOFile("has google service, google login by pick account", 0);
                pickUserAccount();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Nothing to do here, since doInBackground returns as soon as it has launched the flow.
        super.onPostExecute(result);
    }

    //针对不同的mode做不同的处理
    public void handleProfile(String profile, String email) {
        // Callers pass the Google profile as a JSON string; each target method reads its "id",
        // "name" and "gender" keys, and every path in those methods ends in
        // stopRunningAndCallback.
        switch (mode) {
            case MODE_LOGIN:
                googleLogin(profile, email);
                break;
            case MODE_BIND:
                googleBind(profile, email);
                break;
            case MODE_CHECK_INFO:
                googleCheckInfo(profile, email);
                break;
        }
    }

    public void stopRunningAndCallback(boolean isSuc, int errorCode, String errorMsg, Exception e) {
        // Used for outcomes that carry no server response and no user; both are passed as null.
        stopRunningAndCallback(isSuc, errorCode, errorMsg, e, null, null);
    }

    /**
     * The shared exit for every flow. It dismisses the dialog, calls the listener on the calling
     * thread, and only then resets isRunning and instance. Toasts are posted with runOnUiThread
     * because this can be reached off the UI thread.
     */
    public void stopRunningAndCallback(final boolean isSuc, final int errorCode, final String errorMsg, final Exception e, XinydResponse response, XinydUser user) {
        if (waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.dismiss();
        if (listener != null) {
            switch (mode) {
                case MODE_LOGIN: //google登陆回调
                    if (isSuc) {
                        XinydUtils.logE("google login success");
                        listener.onComplete(response, user);
                    } else {
                        SDKLog.writeLogTOFile("google login failed, errorCode: " + errorCode, 0);
                        listener.onFailed(errorCode, errorMsg, e);
                        // A toast appears only when there is a message, an activity and a mode
                        // other than "anonymous_only". Empty messages, such as the -401 from
                        // googleLogin, stay silent.
                        if (!TextUtils.isEmpty(errorMsg) && mActivity != null && !Constant.mode.equals("anonymous_only"))
                            mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XinydToastUtil.showMessage(mActivity, errorMsg);
                                    }

                            });
                    }
                    break;
                case MODE_BIND: //绑谷歌账号回调
                    if (isSuc) {
                        XinydUtils.logE("google bind success");
                        //绑定之后更新数据库中的用户类型
                        if(Constant.gameID ==109 || Constant.mode.equals("normal")){
                            XinydUtils.logE("bind success: update user table");
                            UserDBManager.updateUserType(Constant.activity, Constant.CURRENT_USER.getUserId(), XinydUser.XinydUserType.TYPE_GOOGLE);
                        }
                        // The success code is the tp_user_bind mid shifted left 16 bits, for
                        // example a mid of 7 gives 458752, and bindInfo is the payload.
                        listener.onComplete(new XinydResponse(XinydMid.mid("tp_user_bind") << 16, "bind success", bindInfo), null);
                    } else {
                        //绑定失败，根据是否有response判断是SDK返回还是游戏服务器返回的错误
                        if (response == null) {
                            SDKLog.writeLogTOFile("google bind failed, errorCode: " + errorCode, 0);
                            //SDK返回的错误
                            XinydUtils.logE("ggBind failed:" + errorCode + ", " + errorMsg);
                            listener.onFailed(errorCode, errorMsg, e);
                            if (!TextUtils.isEmpty(errorMsg) && mActivity != null && !Constant.mode.equals("anonymous_only"))
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XinydToastUtil.showMessage(mActivity, errorMsg);
                                    }
                                });
                        } else {
                            SDKLog.writeLogTOFile("google bind failed, errorCode: " + errorCode, 0);
                            //游戏服务器返回的错误
                            XinydUtils.logE("ggBind failed:" + errorCode + ", " + errorMsg);
                            listener.onComplete(response, null);
                            if (!TextUtils.isEmpty(errorMsg) && mActivity != null && !Constant.mode.equals("anonymous_only"))
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XinydToastUtil.showMessage(mActivity, errorMsg);
                                    }
                                });
                        }

                    }
                    break;
                case MODE_CHECK_INFO: //谷歌检查信息回调
                    // Accepts only the exact success shape googleCheckInfo builds: success, code
                    // 0, empty message, no exception, no user and a response.
                    if (isSuc && errorCode == 0 && TextUtils.isEmpty(errorMsg) && e == null && user == null && response != null) {
                        XinydUtils.logE("google check info success");
                        listener.onComplete(response, user);
                    } else if (!isSuc && errorCode != 0 && !TextUtils.isEmpty(errorMsg) && e == null && user == null && response != null) {
                        XinydUtils.logE("google check info kick out");
                        listener.onComplete(response, user);
                    } else {
                        SDKLog.writeLogTOFile("google check info failed, errorCode: " + errorCode, 0);
                        listener.onFailed(errorCode, errorMsg, e);
                        if (!TextUtils.isEmpty(errorMsg) && mActivity != null && !Constant.mode.equals("anonymous_only"))
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XinydToastUtil.showMessage(mActivity, errorMsg);
                                }
                            });
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs for every mode, even when no listener is set, so isRunning() reports false and
        // getNewInstance works again.
        cancel(true);
        isRunning=false;
        instance = null;
        XinydUtils.logE("google login helper stop running.");
    }

    public static Dialog getWaitingDialog() {
        // Null until the first onPreExecute; it keeps the last created dialog after a run ends.
        return waitingDialog;
    }

    public static boolean isRunning() {
        // Reports false when no helper is registered, including right after any run has ended.
        return instance == null ? false : instance.isRunning;
    }

    //google谷歌账号登陆
    private void googleLogin(final String profileStr, final String email) {
        // Dialog.show has to run on the UI thread, so the show is posted there. It is skipped if
        // the dialog is already visible.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((waitingDialog != null) && (!waitingDialog.isShowing()) && !Constant.mode.equals("anonymous_only"))
                    waitingDialog.show();
            }
        });

        //清gamesession,防止不同账号之间串号
        Constant.CURRENT_USER.getSession().clearSession();

        try {
            JSONObject profileJSON = new JSONObject(profileStr);

            // optString returns "" for a missing key, so a profile without "id" still sends an
            // empty tp_user_id instead of throwing.
            String tp_user_id = profileJSON.optString("id");//google用户id
            String name = profileJSON.optString("name");//google用户名字
            String gender = profileJSON.optString("gender");//google用户性别

            JSONObject tp_data_json = new JSONObject();
            tp_data_json.put("tp_user_id", tp_user_id);
            tp_data_json.put("name", name);
            tp_data_json.put("gender", gender);

            //第三方账号登录接口
            Map<String, String> params = new HashMap<String, String>();
            params.put("tp_code", "google");
            params.put("tp_data", tp_data_json.toString());
            params.put("tp_user_id", tp_user_id);
            params.put("game_id", String.valueOf(Constant.gameID));

            String result = XinydUtils.makeRequest(Constant.platformURL, params,
                    XinydMid.mid("tp_user_login"));
            JSONObject resultJSON = new JSONObject(result);
            // getInt throws when error_code is missing, so such a reply ends in the catch below
            // with -401.
            int errorCode = resultJSON.getInt("error_code");

            if (errorCode == 0) {
                SDKLog.writeLogTOFile("GoogleLoginHelper googleLogin(final String profileStr,final String email) success, result: " + resultJSON.toString(), 0);
                String uid = resultJSON.getString("uid");

                // If the Google name is empty and the server returns a nickname, the locally
                // stored tp data uses the nickname; the params already sent are unchanged.
                if (TextUtils.isEmpty(tp_data_json.getString("name")) && !TextUtils.isEmpty(resultJSON.optString("nickname"))) {
                    tp_data_json.remove("name");
                    tp_data_json.put("name", resultJSON.optString("nickname"));
                }
                XinydUser user = new XinydUser();
                user.setUserId(uid);
                // The session is derived from the same params and tp_user_login mid that were used
                // for the request.
                user.setSession(XinydUtils.getLoginSession(params, XinydMid.mid("tp_user_login"),
                        0));
                user.setUserType(XinydUser.XinydUserType.TYPE_GOOGLE);
                user.addTpUser(XinydUser.XinydUserType.TYPE_GOOGLE, tp_user_id, tp_data_json.toString());
                // Stored in seconds, for example 1700000000123 ms becomes 1700000000.
                user.setLastLoginTime(System.currentTimeMillis() / 1000);
                // The global user is replaced before the database insert and the callback, so the
                // listener already sees the new user in Constant.
                Constant.CURRENT_USER = user;
                UserDBManager.insertUser(mActivity, user);

                XinydResponse response = new XinydResponse(XinydMid.mid("tp_user_login") << 16,
                        XinydUtils.getWords("success"), null);
                // The listener is notified before tracking runs. An is_reg of 1 records a
                // registration, while a missing value (-1) or any other value records a login.
                stopRunningAndCallback(true, errorCode, "", null, response, user);
                if (resultJSON.optInt("is_reg", -1) == 1) {
                    XinydTracking.registerTracking(user);
                } else {
                    XinydTracking.loginTracking(user);
                }
            } else {
                SDKLog.writeLogTOFile("GoogleLoginHelper googleLogin(final String profileStr,final String email) failed, result: " + resultJSON.toString(), 0);
                XinydUtils.logE("google login failed: error_code != 0");
                stopRunningAndCallback(false, errorCode, resultJSON.optString("error_msg"), null);
            }
        } catch (Exception e) {
            SDKLog.writeLogTOFile("GoogleLoginHelper googleLogin(final String profileStr,final String email) failed exception", 0);
            XinydUtils.logE("google login failed: network error");
            // Any failure, including unparsable JSON or a missing field, ends with -401 and an
            // empty message, so no toast is shown.
            stopRunningAndCallback(false, -401, "", e);
        }
    }

    //google谷歌账号绑定
    private void googleBind(final String profileStr, final String email) {
        // Binding needs a logged-in user with an id; otherwise it stops with -3001 and sends no
        // request.
        if (Constant.CURRENT_USER == null || TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
            SDKLog.writeLogTOFile("GoogleLoginHelper googleBind(final String profileStr,final String email) failed: no login user", 0);
            XinydUtils.logE("google bind failed: no login user");
            stopRunningAndCallback(false, -3001, XinydUtils.getWords("exception"), null);
            return;
        }

        //user_tp_info by tp_code
        Map<String, String> userTpInfoParams = new HashMap<String, String>();
        userTpInfoParams.put("uid", Constant.CURRENT_USER.getUserId());
        userTpInfoParams.put("tp_code", "google");
        userTpInfoParams.put("tp_app_id", "");
        try {
            //调用
            String userTpInfoResult = XinydUtils.makeRequest(Constant.platformURL, userTpInfoParams, XinydMid.mid("get_user_tp_info"));
            JSONObject userTpInfoResultJSON = new JSONObject(userTpInfoResult);
            // optInt defaults to -1, so a reply without error_code counts as a failure rather than
            // a success.
            int errorCode = userTpInfoResultJSON.optInt("error_code", -1);
            // Only the error_code of get_user_tp_info decides whether binding continues.
            if (errorCode == 0) {
                SDKLog.writeLogTOFile("GoogleLoginHelper googleBind(final String profileStr,final String email) get_user_tp_info success, result: " + userTpInfoResult, 0);
                JSONObject profile = new JSONObject(profileStr);
                String tp_user_id = profile.optString("id");
                String name = profile.optString("name");//google用户名字
                String gender = profile.optString("gender");//google用户性别

                // Unlike login, the bind tp_data holds the email and leaves tp_user_id out; the id
                // is sent as its own parameter instead.
                JSONObject tp_data_json = new JSONObject();
                tp_data_json.put("name", name);
                tp_data_json.put("email", email);
                tp_data_json.put("gender", gender);

                //绑定成功后返回给游戏的第三方账号信息
                JSONObject bindInfoJSON = new JSONObject();
                bindInfoJSON.put("tp_user_id", tp_user_id);
                bindInfoJSON.put("tp_code", "google");
                bindInfoJSON.put("tp_nickname", name);
                // Assigned before the bind request, so it is set even when binding fails, but it
                // reaches the listener only on success.
                bindInfo = bindInfoJSON.toString();
                XinydUtils.logE("gg bindInfoJSON: " + bindInfo);

                //调用tp_user_bind Begin
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", Constant.CURRENT_USER.getUserId());
                params.put("tp_code", "google"); //绑定类型
                params.put("access_token", "");
                params.put("tp_data", tp_data_json.toString());
                params.put("tp_user_id", tp_user_id);
                params.put("tp_app_id", "");
                //调用
                String bindResultInfo = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_bind"));
                JSONObject bindResult = new JSONObject(bindResultInfo);
                errorCode = bindResult.optInt("error_code", -1);
                //tp_user_bind
                if (errorCode == 0) {
                    SDKLog.writeLogTOFile("GoogleLoginHelper googleBind(final String profileStr,final String email) tp_user_bind success, result: " + bindResultInfo, 0);
                    //本地记录谷歌账号信息
                    Constant.CURRENT_USER.addTpUser(XinydUser.XinydUserType.TYPE_GOOGLE, tp_user_id, tp_data_json.toString());
                    UserDBManager.updateUserTpAccount(Constant.activity, Constant.CURRENT_USER.getUserId(),
                            String.valueOf(XinydUser.XinydUserType.TYPE_GOOGLE), Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_GOOGLE));
                    stopRunningAndCallback(true, errorCode, "", null);
                } else {
                    SDKLog.writeLogTOFile("GoogleLoginHelper googleBind(final String profileStr,final String email) tp_user_bind failed, result: " + bindResultInfo, 0);
                    String errorMsg = bindResult.optString("error_msg");
                    XinydUtils.logE("google bind failed: error_code != 0");
                    // A non-empty player_info marks a game-server refusal. That case gets a
                    // response whose code is the mid shifted 16 bits with 0x1000 set, for example
                    // mid 7 gives 458752 | 4096 = 462848.
                    if (TextUtils.isEmpty(bindResult.optString("player_info", ""))) {
                        stopRunningAndCallback(false, errorCode, errorMsg, null);
                    } else {
                        //游戏服务器错误
                        stopRunningAndCallback(false, errorCode, errorMsg, null,
                                new XinydResponse(XinydMid.mid("tp_user_bind") << 16 |
                                        0x1000, "bind failed", bindResult.optString("player_info", "")), null);
                    }
                }
            } else {
                SDKLog.writeLogTOFile("GoogleLoginHelper googleBind(final String profileStr,final String email) get_user_tp_info failed, result: " + userTpInfoResult, 0);
                String errorMsg = userTpInfoResultJSON.optString("error_msg");
                XinydUtils.logE("get user google info failed: error_code != 0");
                stopRunningAndCallback(false, errorCode, errorMsg, null);
            }
        } catch (Exception e) {
            SDKLog.writeLogTOFile("GoogleLoginHelper googleBind(final String profileStr,final String email) get_user_tp_info failed exception", 0);
            XinydUtils.logE("google bind failed: network error");
            // Unlike login, the network failure here carries the localized "networkerror" text, so
            // a toast is shown outside "anonymous_only" mode.
            stopRunningAndCallback(false, -401, XinydUtils.getWords("networkerror"), e);
        }
    }

    private void googleCheckInfo(final String profileStr, final String email) {
        // Without a server id the lookup fails with -101 and no request is made.
        if (TextUtils.isEmpty(serverId)) {
            SDKLog.writeLogTOFile("GoogleLoginHelper googleCheckInfo(final String profileStr,final String email) failed: server_id is null", 0);
            XinydUtils.logE("google check info failed: server_id is null");
            stopRunningAndCallback(false, -101, "", null);
        } else {
            try {
                final JSONObject profileJSON = new JSONObject(profileStr);

                //防卡
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (waitingDialog != null && !waitingDialog.isShowing() && !Constant.mode.equals("anonymous_only"))
                            waitingDialog.show();
                    }
                });

                //按第三方账号查询玩家信息
                Map<String, String> params = new HashMap<String, String>();
                params.put("tp_code", "google");
                // "-1" means the query covers all servers, so server_id is left out entirely.
                if (!serverId.equals("-1"))
                    params.put("server_id", serverId);
                params.put("tp_user_id", profileJSON.optString("id", ""));

                String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_player_info_by_tp_user_id"), false);
                JSONObject resultJSON = new JSONObject(result);
                int errorCode = resultJSON.optInt("error_code", -1);

                if (errorCode == 0) {
                    SDKLog.writeLogTOFile("GoogleLoginHelper googleCheckInfo(final String profileStr,final String email) success result: " + result, 0);
                    String ret = resultJSON.optString("player_info", "");
                    // A success response has code 0 and an empty message, and carries the raw
                    // player_info string as its payload.
                    XinydResponse response = new XinydResponse(0,
                            "", ret);
                    stopRunningAndCallback(true, errorCode, "", null, response, null);
                } else if (errorCode == 9) {
                    //踢玩家下线
                    SDKLog.writeLogTOFile("GoogleLoginHelper googleCheckInfo(final String profileStr,final String email) failed result: " + result, 0);
                    XinydUtils.logE("google check info failed: kick out");
                    // Error code 9 asks for the player to be kicked. The code, message and
                    // player_info go out through a failure-shaped call that stopRunningAndCallback
                    // turns into onComplete.
                    String ret = resultJSON.optString("player_info", "");
                    String errorMsg = resultJSON.optString("error_msg", "");
                    XinydResponse response = new XinydResponse(errorCode,
                            errorMsg, ret);
                    stopRunningAndCallback(false, errorCode, errorMsg, null, response, null);
                } else {
                    SDKLog.writeLogTOFile("GoogleLoginHelper googleCheckInfo(final String profileStr,final String email) failed result: " + result, 0);
                    XinydUtils.logE("google check info failed: error_code != 0");
                    stopRunningAndCallback(false, errorCode, resultJSON.optString("error_msg", ""), null);
                }
            } catch (Exception e) {
                SDKLog.writeLogTOFile("GoogleLoginHelper googleCheckInfo(final String profileStr,final String email) failed exception", 0);
                XinydUtils.logE("google check info failed: get Exception");
                // Parse and request exceptions use -101, the same code as a missing server id.
                stopRunningAndCallback(false, -101, "", e);
            }
        }
    }

    /**
     * onComplete covers successes, and also bind refusals from the game server and check-info
     * kick-outs; onFailed gets the error code, message and any exception.
     */
    public interface GoogleLoginListener {
        void onFailed(int errorCode, String errorMsg, Exception e);

        void onComplete(XinydResponse result, XinydUser user);
    }

    //弹出谷歌账号的选择列表
    private void pickUserAccount() {
        // Restricts the chooser to Google accounts.
        String[] accountTypes = new String[]{"com.google"};
        //高版本账号选择升级
        Intent intent;
        // API 26 and later use the platform AccountManager chooser, and older versions use the
        // Play services AccountPicker. Both get the same arguments and open with request code
        // 4000, which onActivityResult matches.
        if (Build.VERSION.SDK_INT >= 26) {   //Build.VERSION_CODES.O
            intent = AccountManager.newChooseAccountIntent(null, null, accountTypes,
                    false, null, null, null, null);
        } else {
            intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes,
                    false, null, null, null, null);
        }

        // 使用startActivityForResult打开谷歌登陆选择界面
        mActivity.startActivityForResult(intent, 4000);
    }

    // 需要监听onActivityResult的requestCode
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity has to forward its results here; every call is logged, including
        // whether data is null.
        SDKLog.writeLogTOFile("googleLoginHelper onActivityReuslt-[requestCode:" + requestCode + " ,resultCode:" + resultCode + "], data: " + (data == null ? "NULL" : data.toString()), 0);
        XinydUtils.logE("googleLoginHelper requestCode: " + requestCode + ", resultCode: " + resultCode);

        // 根据requestCode分别对应不同的操作
        if (requestCode == 4000) {
            // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. Any other result code leaves the
            // helper running without a callback.
            if (resultCode == -1) {
                // On OK, data is read without a null check.
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                email = accountName;
                // Remembered so a later "anonymous_only" login can skip the chooser.
                Constant.lastPickedGoogleAccount =  accountName;
                new GetNameInForeground(mActivity, listener, accountName,
                        "oauth2:https://www.googleapis.com/auth/userinfo.profile")
                        .execute();
            } else if (resultCode == 0) {
                stopRunningAndCallback(false, -5001, "", null);
            }
        } else if (requestCode == 4001 || requestCode == 4002) {
            // An OK result restarts the name lookup with the previously stored email, and a null
            // data ends the run with -401.
            if (resultCode == -1) {
                if (data == null) {
                    stopRunningAndCallback(false, -401, "", null);
                } else {
                    if (resultCode == -1) {
                        new GetNameInForeground(mActivity, listener, email,
                                "oauth2:https://www.googleapis.com/auth/userinfo.profile")
                                .execute();
                    } else if (resultCode == 0) {
                        stopRunningAndCallback(false, -5001, "", null);
                    } else {
                        XinydToastUtil.showMessage(mActivity, "Unknown error, click the button again");
                    }
                }
            } else if (requestCode == 4002 && resultCode == 0) {
                // A cancel ends the run with -5001 only for request code 4002.
                stopRunningAndCallback(false, -5001, "", null);
            }
        } else if (requestCode == 1001) {
            //用户取消登录
            stopRunningAndCallback(false, -5001, "", null);
        } else if (requestCode == 1002) {
            // Result codes 2001 and 2002 only show the "oauthCancel" toast and leave the helper
            // running. 2003 reports success with CURRENT_USER and a tp_user_login response code.
            if (resultCode == 2001) {
                XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("oauthCancel"));
            } else if (resultCode == 2002) {
                XinydToastUtil.showMessage(mActivity, XinydUtils.getWords("oauthCancel"));
            } else if (resultCode == 2003) {
                stopRunningAndCallback(true, 0, "", null, new XinydResponse(XinydMid.mid("tp_user_login") << 16, "success", null), Constant.CURRENT_USER);
            }
        }
    }
}
