/*
 * Wraps the Facebook Android SDK for the game platform: logging in, binding a Facebook account to
 * the current platform user, looking up player info by Facebook id, sending a fresh token to the
 * platform server, inviting friends and sharing links. Each public entry point stores a mode in
 * loginMode and a listener in a static field, then starts the SDK login. The callbacks registered
 * once in initFacebookSDK route the result through loginOnSuccess, loginOnError or loginOnCancel,
 * which switch on that mode. Server calls run on new threads through XinydUtils.makeRequest and
 * usually report to the stored listener from that thread. State is shared through the instance
 * held by getInstance and static fields of Constant such as CURRENT_USER, fbAccessToken,
 * callbackManager and fbShareDialog, so initFacebookSDK must have run before login, share or
 * invite results can reach any listener.
 */
package com.bravalio.platform.android.fb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK callbacks call mNewFBFunction, not the object that started a flow, so an instance made
 * with the public constructor and not stored by getInstance never receives its own results.
 */
public class NewFBFunction {

    /**
     * Static, so a newer listener replaces any earlier one even across instances; it is read from
     * background threads and from Graph request callbacks.
     */
    public static FacebookInterface.FbLoginListener fbLoginListener;
    /**
     * Instance returned by getInstance; the SDK callbacks dereference it, so it must be non-null
     * when any login or share result arrives.
     */
    private static NewFBFunction mNewFBFunction;
    /**
     * Like fbLoginListener, each listener below is static and holds the last one passed to its
     * entry point; a result arriving later reaches whichever listener was stored most recently.
     */
    private static FacebookInterface.OnBindCompleteListener fbBindListener;
    private static FacebookInterface.OnCheckInfoListener fbCheckInfoListener;
    private static FacebookInterface.OnUpdateTokenListener fbUpdateTokenListener;
    private static Xinyd.OnFbInviteFriendsListener fbInviteFriendsListener;
    private static Xinyd.OnFbShareWithHashTagListener fbShareListener;
    public static String TAG = "NewFacebookFunction";
    private Context mContext;
    /**
     * Loading dialog shared by bind(Profile), bind() and the private checkInfo; the bind flows
     * create it, while checkInfo only shows one that already exists.
     */
    private Dialog waitingDialog = null;
    /**
     * Set by share from its actionType and fromWhere arguments, and read by the share callbacks
     * when they record share data.
     */
    private String playerId;
    private String type;
    /**
     * Selects which branch of loginOnSuccess, loginOnError and loginOnCancel handles the next SDK
     * login result; -1 matches no NewFBFunctionMode value, so results before any entry point has
     * run fall to the default branch and are dropped.
     */
    private int loginMode = -1;
    /**
     * Set by the public checkInfo; the value "-1" makes the private checkInfo leave server_id out
     * of its request.
     */
    private String serverId;
    /**
     * JSON text with tp_user_id, tp_code and tp_nickname, built by bind(Profile); bind() sends it
     * as the data of its success response, and it keeps its last value when building fails.
     */
    private String bindInfo = "";

    /**
     * The context is used for dialogs, the user database and the Activity casts in the bind and
     * checkInfo flows, so it must be an Activity for those flows.
     */
    public NewFBFunction(Context context) {
        mContext = context;
    }

    /**
     * Runs only while Constant.callbackManager is null, so the login and share callbacks are
     * registered once per process. They call back into the current instance (mNewFBFunction), and
     * read its loginMode, playerId and type. isFacebookSdkInited turns true only after the
     * posted runnable has run on the UI thread.
     */
    public void initFacebookSDK() {
        if (Constant.callbackManager == null) {
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FacebookSdk.sdkInitialize(Constant.activity);

                    // 新的callBackManager
                    Constant.callbackManager = CallbackManager.Factory.create();
                    //获取facebook授权信息回调

                    LoginManager.getInstance().registerCallback(Constant.callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    XinydUtils.logE("LoginManager onSuccess");
                                    // Goes to the current singleton, not the instance that called
                                    // initFacebookSDK, so a replacement made later by getInstance
                                    // still receives login results.
                                    mNewFBFunction.loginOnSuccess(loginResult);
                                }

                                @Override
                                public void onCancel() {
                                    XinydUtils.logE("LoginManager onCancel");
                                    mNewFBFunction.loginOnCancel();
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    XinydUtils.logE("LoginManager onError");
                                    mNewFBFunction.loginOnError(exception);
                                }
                            });

                    // 新的分享
                    Constant.fbShareDialog = new ShareDialog(Constant.activity);
                    // The share callback is registered on the one ShareDialog kept in
                    // Constant.fbShareDialog, which share reuses for every post.
                    Constant.fbShareDialog.registerCallback(
                            Constant.callbackManager,
                            new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    XinydUtils.logE("fb share success , getPostId: " + result.getPostId());
                                    // The listener runs before the share is recorded;
                                    // recordShareData gets true here and false on error, while a
                                    // cancel records nothing.
                                    if (fbShareListener != null) {
                                        fbShareListener.onSuccess();
                                    }
                                    // 是否用户点了分享按钮
                                    XinydUtils.recordShareData(true, mNewFBFunction.playerId, mNewFBFunction.type);
                                }

                                @Override
                                public void onCancel() {
                                    if (fbShareListener != null) {
                                        fbShareListener.onCancel();
                                    }
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    XinydUtils.logE("onError: " + error.getMessage());
                                    if (fbShareListener != null) {
                                        fbShareListener.onFailed();
                                    }
                                    XinydUtils.recordShareData(false, mNewFBFunction.playerId, mNewFBFunction.type);
                                }
                            });

                    Constant.isFacebookSdkInited = true;
                }
            });
        }
    }

    /**
     * Runs for every successful SDK login and dispatches on loginMode; the first four modes need a
     * Profile, taken from the SDK cache or fetched with getProfile, before their server step, and
     * each reports a null profile to its own listener with its own code.
     */
    private void loginOnSuccess(LoginResult loginResult) {

        // Every login stores its new token in Constant.fbAccessToken, and the SDK's current token
        // is set from it.
        Constant.fbAccessToken = loginResult.getAccessToken();
        AccessToken.setCurrentAccessToken(Constant.fbAccessToken);
        AccessToken.refreshCurrentAccessTokenAsync();
        // The cached Profile can be null right after login, so each mode below falls back to
        // getProfile with the new token.
        Profile profile = Profile.getCurrentProfile();

        switch (loginMode) {
            case NewFBFunctionMode.LOGIN_MODE_NORMAL:
                if (profile != null) {
                    login(profile);
                } else {
                    getProfile(loginResult.getAccessToken(), new onGetProfileListener() {
                        @Override
                        public void onSuccess(Profile profile) {
                            if (profile != null) {
                                login(profile);
                            } else {
                                XinydUtils.logE("profile is null");
                                if (fbLoginListener != null) {
                                    // The code packs the id from XinydMid.mid in the high bits and
                                    // a low code in the bottom 16 bits; if mid returned 2, the
                                    // value is 2<<16|4383 = 131072 + 4383 = 135455.
                                    fbLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login")<<16|4383,"no profile response",null));
                                }
                            }
                        }
                    });
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_BIND:
                if (profile != null) {
                    bind(profile);
                } else {
                    getProfile(loginResult.getAccessToken(), new onGetProfileListener() {
                        @Override
                        public void onSuccess(Profile profile) {
                            XinydUtils.logE("getProfile profile is null --> " + (profile == null));
                            if (profile != null) {
                                bind(profile);
                            } else {
                                XinydUtils.logE("fb bind failed: profile is null");
                                if (fbBindListener != null) {
                                    fbBindListener.onComplete(new XinydResponse(XinydMid.mid("get_user_tp_info") << 16 | 8496, "facebook id not exist", null));
                                }
                            }
                        }
                    });
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_CHECK_INFO:
                if (profile != null) {
                    checkInfo(profile);
                } else {
                    getProfile(loginResult.getAccessToken(), new onGetProfileListener() {
                        @Override
                        public void onSuccess(Profile profile) {
                            XinydUtils.logE("getProfile profile is null --> " + (profile == null));
                            if (profile != null) {
                                checkInfo(profile);
                            } else {
                                XinydUtils.logE("check info failed: profile is null");
                                if (fbCheckInfoListener != null) {
                                    // Check-info failures pass a null response, with the text
                                    // second and the code third.
                                    fbCheckInfoListener.onComplete(null, "profile is null", -3001, null);
                                }
                            }
                        }
                    });
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_UPDATE_TOKEN:
                if (profile != null) {
                    updateToken(profile);
                } else {
                    getProfile(loginResult.getAccessToken(), new onGetProfileListener() {
                        @Override
                        public void onSuccess(Profile profile) {
                            XinydUtils.logE("getProfile profile is null --> " + (profile == null));
                            if (profile != null) {
                                updateToken(profile);
                            } else {
                                XinydUtils.logE("update token failed: profile is null");
                                if (fbUpdateTokenListener != null) {
                                    // A missing profile in update-token mode goes through onError
                                    // with the same text as a cancel.
                                    fbUpdateTokenListener.onError(-5001, XinydUtils.getWords("cancel"));
                                }
                            }
                        }
                    });
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_INVITE:
                // Invite mode calls no listener here; Constant.fbAccessToken was already set
                // above, which ends the polling loop in fbInviteFriends, and the token is also
                // handed to FacebookUtils.
                FacebookUtils.updateFbToken(loginResult.getAccessToken());
                break;
            // LOGIN_MODE_SHARE and the initial -1 land here, and the login result is dropped.
            default:
                break;
        }
    }

    /**
     * Mirrors the switch in loginOnSuccess for SDK login errors, writing the exception message to
     * the log file in the first four modes and giving each listener its own code.
     */
    private void loginOnError(FacebookException exception) {

        switch (loginMode) {
            case NewFBFunctionMode.LOGIN_MODE_NORMAL:
                XinydUtils.logE("fb login failed:login failed: " + exception.getMessage());
                SDKLog.writeLogTOFile("new facebook login failed: " + exception.getMessage(), 0);
                if (fbLoginListener != null) {
                    fbLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login")<<16|4381, XinydUtils.getWords("exception"),null));
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_BIND:
                XinydUtils.logE("fb bind failed:login failed");
                SDKLog.writeLogTOFile("new facebook bind failed: " + exception.getMessage(), 0);
                if (fbBindListener != null) {
                    fbBindListener.onComplete(new XinydResponse(XinydMid.mid("get_user_tp_info") << 16 | 4413,XinydUtils.getWords("exception"),null));
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_CHECK_INFO:
                SDKLog.writeLogTOFile("new facebook check info failed: " + exception.getMessage(), 0);
                XinydUtils.logE("check facebook info failed:login failed");
                if (fbCheckInfoListener != null) {
                    fbCheckInfoListener.onComplete(null, XinydUtils.getWords("exception"), -101, null);
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_UPDATE_TOKEN:
                SDKLog.writeLogTOFile("new facebook update token failed: " + exception.getMessage(),0);
                XinydUtils.logE("update facebook token failed: login failed");
                if (fbUpdateTokenListener != null) {
                    fbUpdateTokenListener.onError(-101, XinydUtils.getWords("exception"));
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_INVITE:
                Constant.isUpdateFbTokenFailed = true;
                // Stored with the failure flag so fbInviteFriends can report this text with code
                // -4005 once its polling loop sees the flag.
                Constant.updateFbTokenMessage = exception.getMessage().toString();
                XinydUtils.logE("invite facebook friend failed: login failed");
                if (fbInviteFriendsListener != null) {
                    fbInviteFriendsListener.onFailed(-233, XinydUtils.getWords("exception"));
                }
                break;

            default:
                break;
        }

    }

    /**
     * Cancels report code 10 for login, bind and invite; check info gets a response with code 10
     * but -5001 as its code argument, and update token calls onCancel instead of onError.
     */
    private void loginOnCancel() {

        switch (loginMode) {
            case NewFBFunctionMode.LOGIN_MODE_NORMAL:
                XinydUtils.logE("fb login failed:login cancel");
                if (fbLoginListener != null) {
                    fbLoginListener.onComplete(new XinydResponse(10,XinydUtils.getWords("cancel"),null));
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_BIND:
                XinydUtils.logE("fb bind failed:login cancel");
                if (fbBindListener != null) {
                    fbBindListener.onComplete(new XinydResponse(10,XinydUtils.getWords("cancel"),null));
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_CHECK_INFO:
                XinydUtils.logE("fb check info failed:login cancel");
                if (fbCheckInfoListener != null) {
                    fbCheckInfoListener.onComplete(new XinydResponse(10, XinydUtils.getWords("cancel"), null), XinydUtils.getWords("cancel"), -5001, null);
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_UPDATE_TOKEN:
                XinydUtils.logE("fb update token failed:login cancel");
                if (fbUpdateTokenListener != null) {
                    fbUpdateTokenListener.onCancel();
                }
                break;
            case NewFBFunctionMode.LOGIN_MODE_INVITE:
                // Setting the failure flag is what ends the polling loop in fbInviteFriends when
                // the user backs out of the login.
                Constant.isUpdateFbTokenFailed = true;
                Constant.updateFbTokenMessage = "user cancel";
                XinydUtils.logE("fb invite friends failed:login cancel");
                if (fbInviteFriendsListener != null) {
                    fbInviteFriendsListener.onFailed(10, XinydUtils.getWords("cancel"));
                }
                break;

            default:
                break;
        }

    }

    /**
     * Keeps one instance per context: the same context returns the stored instance, while a
     * different one first logs out and replaces it, so switching Activity drops the stored token
     * and the SDK session. The context must be non-null once an instance exists, since equals is
     * called on it.
     */
    public static NewFBFunction getInstance(Context context) {
        if (mNewFBFunction == null) {
            mNewFBFunction = new NewFBFunction(context);
            return mNewFBFunction;
        } else if (context.equals(mNewFBFunction.getContext())) {
            return mNewFBFunction;
        } else {
            mNewFBFunction.logout();
            mNewFBFunction = null;
            mNewFBFunction = new NewFBFunction(context);
            return mNewFBFunction;
        }
    }

    /**
     * Clears the platform copy of the token and asks the SDK to log out only when it holds a
     * current token; CURRENT_USER and its session are left as they are.
     */
    public void logout() {
        if (Constant.fbAccessToken != null) {
            Constant.fbAccessToken = null;
        }

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Starts the SDK login only when the SDK has no current token; with a token it skips the login
     * screen and goes to login(Profile), fetching the profile first if none is cached. On that
     * path Constant.fbAccessToken is not updated, so login(Profile) may fall back to the SDK
     * token.
     */
    public void login(int LoginMode, FacebookInterface.FbLoginListener listener) {
        loginMode = LoginMode;
        fbLoginListener = listener;

        if (AccessToken.getCurrentAccessToken() == null) {
            // public_profile and email are the only read permissions asked for here and in bind,
            // checkInfo and updateToken.
            LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile", "email"));
        } else {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                login(profile);
            } else {
                getProfile(AccessToken.getCurrentAccessToken(), new onGetProfileListener() {
                    @Override
                    public void onSuccess(Profile profile) {
                        XinydUtils.logE("getProfile profile is null --> " + (profile == null));
                        if (profile != null) {
                            login(profile);
                        } else {
                            XinydUtils.logE("profile is null");
                            if (fbLoginListener != null) {
                                fbLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login")<<16|4383,"no profile response",null));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Signs the Facebook user in to the platform on a new thread: it sends tp_user_login, and on
     * error_code 0 builds a new XinydUser, stores it as CURRENT_USER and in the user database,
     * then records a registration or a login. The listener is called from this thread, not the UI
     * thread.
     */
    public void login(final Profile profile) {
        final String id = profile.getId();
        final String username = profile.getName();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // tp_data carries only the Facebook name; email and gender are sent as empty
                    // strings.
                    JSONObject tp_data_json = new JSONObject();
                    tp_data_json.put("name", username);
                    tp_data_json.put("email", "");
                    tp_data_json.put("gender", "");

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("tp_code", "fb");
                    params.put("tp_data", tp_data_json.toString());
                    params.put("tp_user_id", id);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("tp_app_id", Constant.fbAppID);
                    // The stored token's string is used when the stored token and its string are
                    // non-null; otherwise the SDK's current token is used instead.
                    final String access_token = Constant.fbAccessToken == null || Constant.fbAccessToken.getToken() == null ? AccessToken.getCurrentAccessToken().getToken() : Constant.fbAccessToken.getToken();
                    params.put("access_token", access_token);

                    // 切换账户，清空session
                    Constant.CURRENT_USER.getSession().clearSession();
                    // CURRENT_USER's session was cleared just above, whatever the result of this
                    // request.
                    String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_login"));
                    XinydUtils.logE("tp_user_login res: " + result);
                    JSONObject result_json = new JSONObject(result);
                    // getInt throws when error_code is missing, which lands in the catch below and
                    // reports the exception code instead of the server failure code.
                    if (result_json.getInt("error_code") == 0) {
                        SDKLog.writeLogTOFile("new facebook login success, result: " + result_json.toString(), 0);
                        XinydDebug.log(TAG, "facebook normal login success", 2);
                        String uid = result_json.getString("uid");
                        XinydUser xinydUser = new XinydUser();
                        xinydUser.setUserId(uid);

                        // 玩家token
                        xinydUser.setSession(XinydUtils.getLoginSession(params, XinydMid.mid("tp_user_login"), 0));
                        // Seconds since the epoch: the millisecond clock is divided by 1000 and
                        // truncated, so 12,345 ms is stored as 12.
                        xinydUser.setLastLoginTime(System.currentTimeMillis() / 1000L);
                        xinydUser.setUserType(XinydUser.XinydUserType.TYPE_FACEBOOK);
                        xinydUser.addTpUser(XinydUser.XinydUserType.TYPE_FACEBOOK, id, tp_data_json.toString());

                        // The new user replaces CURRENT_USER before the database insert and
                        // tracking, so later bind and updateToken calls use this uid.
                        Constant.CURRENT_USER = xinydUser;
                        UserDBManager.insertUser(mContext, xinydUser);
                        // Only is_reg equal to 1 counts as a registration; a missing is_reg
                        // defaults to -1 and is tracked as a login.
                        if (result_json.optInt("is_reg", -1) == 1) {
                            XinydTracking.registerTracking(xinydUser);
                        } else {
                            XinydTracking.loginTracking(xinydUser);
                        }
                        if (fbLoginListener != null) {
                            // The success code has the id from XinydMid.mid in the high 16 bits
                            // and 0 in the low bits.
                            fbLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login")<<16|0,"login success",null));
                        }
                    } else {
                        SDKLog.writeLogTOFile("new facebook login failed, result: " + result_json.toString(), 0);
                        XinydUtils.logE("fb login error_code != 0");
                        // The server's error_msg becomes the response text, with "login fail" when
                        // it is absent.
                        String reason = result_json.optString("error_msg", "login fail");
                        XinydDebug.log(TAG, "error_code != 0", 2);
                        if (fbLoginListener != null) {
                            fbLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login")<<16|283,reason,null));
                        }
                    }

                } catch (Exception ee) {
                    // JSON errors, network errors from makeRequest and a missing uid all end here
                    // with the same code.
                    SDKLog.writeLogTOFile("new facebook login failed exception", 0);
                    if (fbLoginListener != null) {
                        fbLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login")<<16|4382,XinydUtils.getWords("exception"),null));
                    }
                }
            }
        }).start();
    }

    /**
     * Unlike login, this always shows the SDK login, even when a token exists; loginOnSuccess then
     * calls bind(Profile) with the resulting profile.
     */
    public void bind(final int LoginMode, final FacebookInterface.OnBindCompleteListener listener) {

        loginMode = LoginMode;
        fbBindListener = listener;

        LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * First step of binding: it records bindInfo, then on a new thread checks with
     * get_user_tp_info that CURRENT_USER's uid exists on the server; on success it adds the
     * Facebook account to CURRENT_USER and the database and posts bind() to the UI thread, which
     * sends the actual bind request.
     */
    private void bind(final Profile profile) {
        final String id = profile.getId();
        final String username = profile.getName();

        try {
            // A failure building this JSON is only printed, and bindInfo keeps its previous value.
            JSONObject bindInfoJSON = new JSONObject();
            bindInfoJSON.put("tp_user_id", id);
            bindInfoJSON.put("tp_code", "fb");
            bindInfoJSON.put("tp_nickname", username);
            bindInfo = bindInfoJSON.toString();
            XinydUtils.logE("fb bindInfoJSON: " + bindInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String user_app_id = id;
        XinydUtils.logE("fb bind id: " + user_app_id + ", name: " + username);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 首先获取用户信息，检查是否已经绑定
                // 正常绑定，不管是基于原始账户还是匿名账户
                try {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Created on the UI thread because Android dialogs need it; this
                                // is posted and not awaited, so the request below can start before
                                // the dialog shows.
                                waitingDialog = XinydUtils.createLoadingDialog(mContext, XinydUtils.getWords("loading"));
                                // 现实加载动画
                                if (waitingDialog != null
                                        && !waitingDialog.isShowing()) {
                                    waitingDialog.show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                } catch (Exception e) {

                }

                // An empty uid means no platform user is signed in, and binding fails at once with
                // the same code as an unknown uid.
                if (!Constant.CURRENT_USER.getUserId().equals("")) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", Constant.CURRENT_USER.getUserId());
                    params.put("tp_code", "fb");
                    params.put("tp_app_id", Constant.fbAppID);
                    try {
                        // This tp_data is not sent with get_user_tp_info; it is stored on
                        // CURRENT_USER only when the server confirms the uid, and bind() later
                        // sends it.
                        JSONObject tp_data_json = new JSONObject();
                        tp_data_json.put("name", username);
                        tp_data_json.put("email", "");
                        tp_data_json.put("gender", "");

                        String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_user_tp_info"));
                        XinydUtils.logE("get_user_tp_info result: " + result);
                        JSONObject result_json = new JSONObject(result);
                        if (result_json.getInt("error_code") == 0) {
                            SDKLog.writeLogTOFile("new facebook get_user_tp_info success, result: " + result_json.toString(), 0);
                            XinydDebug.log(TAG, "用户账户正确，准备绑定", 2);
                            // addTpUser sets the Facebook id that bind() reads with
                            // getFacebookUserId, so it must run before bind() is posted.
                            Constant.CURRENT_USER.addTpUser(XinydUser.XinydUserType.TYPE_FACEBOOK, id, tp_data_json.toString());
                            UserDBManager.updateUserTpAccount(mContext, Constant.CURRENT_USER.getUserId(),
                                    String.valueOf(XinydUser.XinydUserType.TYPE_FACEBOOK), Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_FACEBOOK));

                            Constant.CURRENT_USER.show();
                            if (waitingDialog != null
                                    && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                // bind() is posted to the UI thread because it creates and shows a
                                // new loading dialog before starting its own thread.
                                public void run() {
                                    bind();
                                }
                            });

                        } else {
                            SDKLog.writeLogTOFile("new facebook get_user_tp_info failed, result: " + result_json.toString(), 0);
                            String msg = result_json.optString("error_msg", "user not exists");
                            XinydDebug.log(TAG, "用户uid不存在", 2);
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                            XinydUtils.logE("fb bind failed: uid not exist");
                            if (null != fbBindListener) {
                                // Here the failure data is an empty string, while the branch for
                                // an empty uid passes null.
                                fbBindListener.onComplete(new XinydResponse(XinydMid.mid("get_user_tp_info")<<16|8496,msg,""));
                            }
                        }
                    } catch (JSONException e) {
                        SDKLog.writeLogTOFile("new facebook get_user_tp_info failed json exception", 0);
                        XinydDebug.log(TAG, "facebook bind get a exception", 2);
                        if (fbBindListener != null) {
                            fbBindListener.onComplete(new XinydResponse(XinydMid.mid("get_user_tp_info")<<16|4414, XinydUtils.getWords("exception"),null));
                        }
                        e.printStackTrace();
                    } catch (Exception e) {
                        SDKLog.writeLogTOFile("new facebook get_user_tp_info failed io exception", 0);
                        XinydDebug.log(TAG, "facebook bind get a exception", 2);
                        if (fbBindListener != null) {
                            fbBindListener.onComplete(new XinydResponse(XinydMid.mid("get_user_tp_info")<<16|4414, XinydUtils.getWords("exception"),null));
                        }
                        e.printStackTrace();
                    } finally {
                        // The finally block closes the dialog after every outcome of this request,
                        // if it is still showing by then.
                        if (waitingDialog != null
                                && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }
                    }

                } else {
                    SDKLog.writeLogTOFile("new facebook get_user_tp_info failed: uid not exist", 0);
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    XinydUtils.logE("fb bind failed: uid not exist");
                    if (null != fbBindListener) {
                        fbBindListener.onComplete(new XinydResponse(XinydMid.mid("get_user_tp_info")<<16|8496,"uid not exist",null));
                    }
                }
            }
        }).start();
    }

    /**
     * Sends tp_user_bind for CURRENT_USER's uid with its stored Facebook id and tp_data and the
     * latest token; it is called on the UI thread by bind(Profile), since it creates a dialog
     * there. Success returns bindInfo as data, and a server error returns error_msg and
     * player_info.
     */
    public void bind() {
        XinydDebug.log(TAG, "bind 操作开始", 2);
        Constant.CURRENT_USER.show();
        final String user_app_id = Constant.CURRENT_USER.getFacebookUserId();
        // Fails early when bind(Profile) has not stored a Facebook account on CURRENT_USER.
        if (null == user_app_id || "".equals(user_app_id)) {
            SDKLog.writeLogTOFile("new facebook bind failed: user has no app id", 0);
            XinydDebug.log(TAG, "user app id 为空！！", 2);
            XinydUtils.logE("fb bind failed: user has no app id");
            if (fbBindListener != null) {
                fbBindListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_bind")<<16|4414,XinydUtils.getWords("exception"),null));
            }
            return;
        }

        waitingDialog = XinydUtils.createLoadingDialog(mContext, XinydUtils.getWords("loading"));
        // 现实加载动画
        if (waitingDialog != null
                && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        new Thread(new Runnable() {
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                Constant.CURRENT_USER.getUserType();
                // 不管是基于原始账户还是匿名账户，都进行绑定操作
                try {
                    // Nested form of the token choice in login(Profile), with the same result for
                    // every combination of nulls.
                    final String access_token = Constant.fbAccessToken == null ? AccessToken.getCurrentAccessToken().getToken() : Constant.fbAccessToken.getToken() == null ? AccessToken.getCurrentAccessToken().getToken() : Constant.fbAccessToken.getToken();
                    params.put("access_token", access_token);
                    params.put("uid", Constant.CURRENT_USER.getUserId());
                    params.put("tp_code", "fb");
                    // getTpUser must return the account added in bind(Profile); its tp_data holds
                    // the name with empty email and gender.
                    String tp_data = Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_FACEBOOK).getTpData();
                    params.put("tp_data", tp_data);
                    params.put("tp_user_id", user_app_id);
                    params.put("tp_app_id", Constant.fbAppID);
                    XinydDebug.log(TAG, "tp_data:" + tp_data, 1);

                    String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_bind"));
                    XinydDebug.log(TAG, "reponsefrom server:" + result,
                            1);
                    JSONObject result_json = new JSONObject(result);
                    int error_code = result_json.getInt("error_code");
                    if (error_code == 0) {
                        SDKLog.writeLogTOFile("new facebook bind success, result: " + result_json.toString(), 0);
                        if (fbBindListener != null) {
                            XinydUtils.logE("facebook bind success");
                            fbBindListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_bind")<<16|0,"bind success",bindInfo));
                        }
                    } else {
                        SDKLog.writeLogTOFile("new facebook bind failed, result: " + result_json.toString(), 0);
                        String error_msg = result_json.optString("error_msg");
                        XinydUtils.logE("fb bind failed: error_code != 0");
                        // 回调绑定失败，返回 error_msg 和 player_info
                        if (fbBindListener != null) {
                            // player_info defaults to an empty string and is passed as the
                            // response data, with error_msg as the text.
                            String player_info = result_json.optString("player_info", "");
                            fbBindListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_bind")<<16|315,error_msg,player_info));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    SDKLog.writeLogTOFile("new facebook bind failed json exception", 0);
                    XinydUtils.logE("fb bind failed: network error");
                    if (fbBindListener != null) {
                        fbBindListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_bind")<<16|4414,XinydUtils.getWords("exception"),null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SDKLog.writeLogTOFile("new facebook bind failed io exception", 0);
                    XinydUtils.logE("fb bind failed: network error");
                    if (fbBindListener != null) {
                        fbBindListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_bind")<<16|4414,XinydUtils.getWords("exception"),null));
                    }
                } finally {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                }
            }
        }).start();
    }

    /**
     * Stores server id, mode and listener, then starts the SDK login; loginOnSuccess hands the
     * profile to the private checkInfo. A null or empty server_id fails at once with code -1 and
     * no login.
     */
    public void checkInfo(String server_id, int LoginMode, FacebookInterface.OnCheckInfoListener listener) {

        serverId = server_id;
        loginMode = LoginMode;
        fbCheckInfoListener = listener;

        if (!TextUtils.isEmpty(server_id)) {
            LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile", "email"));
        } else {
            XinydUtils.logE("check facebook info failed: serverId is null");
            if (fbCheckInfoListener != null) {
                fbCheckInfoListener.onComplete(null, "check facebook info failed: serverId is null", -1, null);
            }
        }
    }

    /**
     * Looks up platform player info for the Facebook id with get_player_info_by_tp_user_id on a
     * new thread; error_code 0 and 9 both pass player_info inside a response, other codes pass a
     * null response, and exceptions pass -1 with the exception itself.
     */
    private void checkInfo(final Profile profile) {
        final String tp_user_id = profile.getId();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // 现实加载动画
                            if (waitingDialog != null
                                    && !waitingDialog.isShowing()
                                    && !Constant.mode.equals("anonymous_only")) {
                                waitingDialog.show();
                            }
                        }
                    });

                    Map<String, String> params = new HashMap<>();
                    params.put("tp_code", "fb");
                    // serverId is non-empty here, since the public checkInfo starts login only
                    // then; "-1" leaves server_id out of the request.
                    if (!serverId.equals("-1")){
                        params.put("server_id", serverId);
                    }
                    params.put("tp_user_id", tp_user_id);
                    params.put("tp_app_id", Constant.fbAppID);

                    String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_player_info_by_tp_user_id"), false);
                    XinydUtils.logE("get_player_info_by_tp_user_id : " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields -1 when error_code is missing or not a number, which takes the
                    // last branch.
                    int error_code = jsonObject.optInt("error_code", -1);
                    if (error_code == 0) {

                        SDKLog.writeLogTOFile("new facebook check info success, result: " + result, 0);
                        String player_info = jsonObject.optString("player_info", "");

                        XinydUtils.logE("facebook check info success");
                        if (fbCheckInfoListener != null) {
                            fbCheckInfoListener.onComplete(new XinydResponse(error_code,"",player_info), "check info success", error_code, null);
                        }
                    } else if (error_code == 9) {
                        SDKLog.writeLogTOFile("new facebook check info failed, result: " + result, 0);
                        String player_info = jsonObject.optString("player_info", "");
                        String error_msg = jsonObject.optString("error_msg", "");

                        if (fbCheckInfoListener != null) {
                            fbCheckInfoListener.onComplete(new XinydResponse(error_code,error_msg,player_info), error_msg, error_code, null);
                        }

                    } else {
                        SDKLog.writeLogTOFile("new facebook check info failed, result: " + result, 0);
                        XinydUtils.logE("getTpUserGameInfo failed, errorCode ！= 0");
                        if (fbCheckInfoListener != null) {
                            String msg = jsonObject.optString("error_msg", "");
                            fbCheckInfoListener.onComplete(null, msg, error_code, null);
                        }
                    }
                } catch (Exception e) {
                    SDKLog.writeLogTOFile("new facebook check info failed, exception", 0);
                    XinydUtils.logE("getTpUserGameInfo failed, Exception");
                    if (fbCheckInfoListener != null) {
                        fbCheckInfoListener.onComplete(null, "check info failed", -1, e);
                    }
                    e.printStackTrace();
                } finally {
                    // Dismissal is posted to the UI thread after every outcome, exceptions
                    // included.
                    Constant.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (waitingDialog != null && waitingDialog.isShowing()) {
                                waitingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Always shows the SDK login; loginOnSuccess then calls the private updateToken, which sends
     * the new token to the platform for CURRENT_USER's uid.
     */
    public void updateToken(int LoginMode, FacebookInterface.OnUpdateTokenListener listener) {

        loginMode = LoginMode;
        fbUpdateTokenListener = listener;

        LoginManager.getInstance().logInWithReadPermissions(Constant.activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Sends update_third_token on a new thread; success calls onSuccess, a server error logs out
     * of Facebook before onError with the server's code and message, and an exception reports
     * -101.
     */
    private void updateToken(final Profile profile) {

        final String tp_user_id = profile.getId();
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", Constant.CURRENT_USER.getUserId());
                params.put("tp_user_id", tp_user_id);
                params.put("tp_app_id", Constant.fbAppID);
                params.put("tp_code", "fb");

                // Constant.fbAccessToken must be set, and its null token string falls back to the
                // SDK's current token.
                final String access_token = Constant.fbAccessToken.getToken() == null ? AccessToken.getCurrentAccessToken().getToken() : Constant.fbAccessToken.getToken();
                params.put("access_token", access_token);

                try {
                    String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("update_third_token"));
                    XinydUtils.logE("update fb token res:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int error_code = jsonObject.optInt("error_code", -1);
                    if (error_code == 0) {
                        SDKLog.writeLogTOFile("new facebook update token success, result: " + result, 0);
                        if (fbUpdateTokenListener != null) {
                            fbUpdateTokenListener.onSuccess();
                        }
                    } else {
                        SDKLog.writeLogTOFile("new facebook update token failed, result: " + result, 0);
                        String message = jsonObject.optString("error_msg", "unknown error");

                        // 更新失败，退出登录
                        logout();

                        // By this point logout has cleared the stored token and, when the SDK had
                        // one, its session, before the listener runs.
                        if (fbUpdateTokenListener != null) {
                            fbUpdateTokenListener.onError(error_code, message);
                        }
                    }
                } catch (Exception e) {
                    SDKLog.writeLogTOFile("new facebook update token failed, exception", 0);
                    if (fbUpdateTokenListener != null) {
                        fbUpdateTokenListener.onError(-101, XinydUtils.getWords("exception"));
                    }
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Stores invite mode and listener, so a login failure or cancel in loginOnError or
     * loginOnCancel reaches this listener, then starts fbInviteFriends.
     */
    public void inivteFriends(int LoginMode, final String inviteNote, final String appLinkUrl, final Xinyd.OnFbInviteFriendsListener listener) {

        loginMode = LoginMode;
        fbInviteFriendsListener = listener;

        fbInviteFriends(inviteNote, appLinkUrl, listener);
    }

    public void fbInviteFriends(final String inviteNote, final String appLinkUrl, final Xinyd.OnFbInviteFriendsListener listener) {

        // Without a stored token, asks FacebookUtils for one and polls on a new thread until
        // Constant.fbAccessToken is set or Constant.isUpdateFbTokenFailed is true, then either
        // reports -4005 with the stored message or calls this method again, now taking the dialog
        // branch.
        if (Constant.fbAccessToken == null) {
            FacebookUtils.getFbTokenFromServer();

            new Thread() {
                @Override
                public void run() {
                    // The do-while sleeps 500 ms before its first check, so at least one wait
                    // always passes, and the loop has no limit on its number of rounds.
                    do {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (Constant.fbAccessToken == null && !Constant.isUpdateFbTokenFailed);

                    // The failure flag is checked first, so if a token and the flag are both set,
                    // the invite still fails.
                    if (Constant.isUpdateFbTokenFailed) {
                        if (listener != null) {
                            listener.onFailed(-4005, Constant.updateFbTokenMessage);
                        }
                    } else {
                        fbInviteFriends(inviteNote, appLinkUrl, listener);
                    }
                }
            }.start();
        } else {
            Constant.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The stored token becomes the SDK's current token before the dialog opens on
                    // the UI thread.
                    AccessToken.setCurrentAccessToken(Constant.fbAccessToken);
                    AccessToken.refreshCurrentAccessTokenAsync();
                    //加载邀请message
                    GameRequestContent content = new GameRequestContent.Builder()
                            .setMessage(inviteNote)
                            .setTo(appLinkUrl)
                            .build();

                    // A new GameRequestDialog is made for each invite, but its callback is
                    // registered on the shared Constant.callbackManager used by logins and shares.
                    GameRequestDialog requestDialog = new GameRequestDialog(Constant.activity);
                    requestDialog.registerCallback(Constant.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (listener != null) {
                                // Errors report -233 and cancels -5001 to the listener passed to
                                // this call, not to the static fbInviteFriendsListener.
                                listener.onFailed(-233, "unknow error");
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (listener != null) {
                                listener.onFailed(-5001, "user cancel");
                            }
                        }

                    });
                    requestDialog.show(content);
                }
            });
        }
    }

    /**
     * Builds a link post and opens the shared ShareDialog; the result comes back through the
     * callback registered in initFacebookSDK, which uses the listener, playerId and type stored
     * here, with actionType stored as playerId and fromWhere as type.
     */
    public void share(boolean useAppLink, String url, String title, String redirectUrl, String description, String imgUrl, String hashtag, String quote, String actionType, String fromWhere, Xinyd.OnFbShareWithHashTagListener listener) {

        fbShareListener = listener;
        playerId = actionType;
        type = fromWhere;
        // 可以自定义分享内容
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try {
                ShareLinkContent.Builder shareLinkContentBuilder;
                shareLinkContentBuilder = new ShareLinkContent.Builder();

                String contentUrlStr = "";
                if (TextUtils.isEmpty(url)) {
                    // With no url, the platform URL itself is shared, and title, description,
                    // image and redirect are not sent.
                    contentUrlStr = Constant.platformURL;
                } else {
                    // url is used as a prefix with no separator added, so for url "base/",
                    // useAppLink true and title "A B", the result starts
                    // base/fb_share.php?use_app_link=1&title=A+B.
                    StringBuilder urlSb = new StringBuilder();
                    urlSb.append(url);
                    urlSb.append("fb_share.php");
                    urlSb.append("?use_app_link=");
                    urlSb.append(useAppLink ? 1 : 0);
                    // 标题
                    urlSb.append("&title=");
                    // Each value is form-encoded as UTF-8, so a space becomes + and & becomes %26;
                    // a null value makes URLEncoder throw, the catch below prints it, and no
                    // listener callback follows.
                    urlSb.append(URLEncoder.encode(title, "utf-8"));
                    // 描述
                    urlSb.append("&description=");
                    urlSb.append(URLEncoder.encode(description, "utf-8"));
                    // 图片
                    urlSb.append("&image=");
                    urlSb.append(URLEncoder.encode(imgUrl, "utf-8"));
                    // appId
                    urlSb.append("&app_id=");
                    urlSb.append(URLEncoder.encode(Constant.fbAppID, "utf-8"));
                    urlSb.append("&redirect_url=");
                    urlSb.append(URLEncoder.encode(redirectUrl, "utf-8"));
                    contentUrlStr = urlSb.toString();
                }

                XinydUtils.logE("contentUrl: " + contentUrlStr);
                shareLinkContentBuilder.setContentUrl(Uri.parse(contentUrlStr));

                // Hashtag and quote are added only when non-empty.
                if (!TextUtils.isEmpty(hashtag)) {
                    ShareHashtag.Builder shareHashtagBuilder = new ShareHashtag.Builder();
                    shareHashtagBuilder.setHashtag(hashtag);
                    shareLinkContentBuilder.setShareHashtag(shareHashtagBuilder.build());
                }

                if (!TextUtils.isEmpty(quote)) {
                    shareLinkContentBuilder.setQuote(quote);
                }

                ShareLinkContent shareLinkContent = shareLinkContentBuilder.build();
                // show opens the dialog, and success, cancel or error then reach fbShareListener
                // through the callback from initFacebookSDK.
                Constant.fbShareDialog.show(shareLinkContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When the dialog cannot show link content, the listener is called directly, so it
            // must be non-null on this path.
            listener.onFailed();
        }
    }

    /**
     * Single callback for getProfile; a missing profile arrives as onSuccess(null), not through a
     * separate failure method.
     */
    public interface onGetProfileListener {
        void onSuccess(Profile profile);
    }

    /**
     * Requests the user's own node with fields id and name for the given token and builds a
     * Profile with only id and name set. The result also becomes the SDK's current profile, so a
     * null result clears it. The listener runs when the asynchronous Graph request completes.
     */
    public void getProfile(AccessToken accessToken, final onGetProfileListener listener) {

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            // A null object gives an empty id and name; for example, an object
                            // with id "42" and name "N" gives a Profile with id 42 and name N,
                            // while an object with only a name gives null.
                            String id = object == null ? "" : object.optString("id", "");
                            String name = object == null ? "" : object.optString("name", "");
                            Profile resultProfile = null;

                            if (!TextUtils.isEmpty(id)) {
                                resultProfile = new Profile(id, "", "", "", name, null);
                            }

                            Profile.setCurrentProfile(resultProfile);
                            listener.onSuccess(resultProfile);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Used by getInstance to decide whether the stored instance belongs to the caller's context.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Values stored in loginMode; LOGIN_MODE_SHARE has no case in the login switches, so a login
     * result in that mode is ignored.
     */
    public class NewFBFunctionMode {
        public static final int LOGIN_MODE_NORMAL = 0; //普通登录
        public static final int LOGIN_MODE_BIND = 1; //绑定
        public static final int LOGIN_MODE_CHECK_INFO = 2; //检查信息
        public static final int LOGIN_MODE_UPDATE_TOKEN = 3; //更新Token
        public static final int LOGIN_MODE_INVITE = 4;
        public static final int LOGIN_MODE_SHARE = 5;
    }
}
