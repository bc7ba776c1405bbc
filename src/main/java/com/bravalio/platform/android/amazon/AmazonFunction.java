/*
 * Runs Login with Amazon authorization for one of three modes: signing in to the platform, binding
 * the Amazon account to the current platform user, or looking up the game player tied to an Amazon
 * user. initAmazon must run before login, bind or checkInfo, since it creates the RequestContext
 * and registers the one listener that receives every result. Those methods store the mode and
 * caller listener in shared fields, then authorize; success goes to fetchUserProfile, which sends
 * the matching server request on a new thread, while errors and cancellation reach the listener
 * for the stored mode. amazonResume belongs in the activity's onResume.
 */
package com.bravalio.platform.android.amazon;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AmazonFunction {

    /**
     * One instance per activity: getInstance replaces it when a different activity is passed.
     */
    private static AmazonFunction mAmazonFunction;
    private Activity mActivity;
    private RequestContext requestContext;
    /**
     * -1 matches no AmazonLoginMode constant, so results arriving before login, bind or checkInfo
     * reach no listener.
     */
    private int loginMode = -1;
    /**
     * Only used in check-info mode; the value "-1" means no server_id is sent.
     */
    private String serverId = "";
    private Xinyd.XydLoginListener onAmazonLoginListener;
    private Xinyd.GetTpUserGameInfoListener onAmazonCheckInfoListener;
    private Xinyd.TpBindListener onAmazonBindListener;
    /**
     * Last successful authorization, kept so login can skip a new authorization; it is only ever
     * overwritten, never cleared.
     */
    private AuthorizeResult result;

    private Activity getActivity() {
        return this.mActivity;
    }

    /**
     * A new instance starts without a RequestContext or cached result, so initAmazon must be
     * called again after the activity changes.
     */
    public static AmazonFunction getInstance(Activity activity) {
        if (mAmazonFunction == null) {
            mAmazonFunction = new AmazonFunction(activity);
            return mAmazonFunction;
        } else {
            if (activity.equals(mAmazonFunction.getActivity())) {
                return mAmazonFunction;
            } else {
                mAmazonFunction = null;
                mAmazonFunction = new AmazonFunction(activity);
                return mAmazonFunction;
            }
        }
    }

    public AmazonFunction(Activity activity) {
        super();
        this.mActivity = activity;
    }

    public void initAmazon() {
        // The single listener registered here serves all three modes, reading loginMode and the
        // listener fields when the result arrives, so a later call to login, bind or checkInfo
        // redirects a pending result.
        requestContext = RequestContext.create(mActivity);
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult authorizeResult) {
                // Caches the result before fetching so that later login calls can reuse it.
                result = authorizeResult;
                fetchUserProfile(authorizeResult);
            }

            @Override
            public void onError(AuthError ae) {
                XinydUtils.logE("amazon login" + " onError: " + ae.getMessage());
                // Authorization errors are reported with code -233 and the SDK message; the three
                // ifs test distinct modes, so at most one listener is called.
                if(loginMode == AmazonLoginMode.LOGIN_MODE_NOMAL){
                    if(onAmazonLoginListener!=null){
                        onAmazonLoginListener.onFail(-233,ae.getMessage());
                    }
                }
                if(loginMode == AmazonLoginMode.LOGIN_MODE_BIND) {
                    if (onAmazonBindListener != null) {
                        onAmazonBindListener.onFailed(-233, ae.getMessage(), "");
                    }

                }
                if(loginMode == AmazonLoginMode.LOGIN_MODE_CHECK_INFO) {
                    if (onAmazonCheckInfoListener != null) {
                        onAmazonCheckInfoListener.onFailed(null, -233, ae.getMessage());
                    }
                }
            }

            @Override
            public void onCancel(AuthCancellation authCancellation) {
                XinydUtils.logE("amazon login" +" onCancel");
                // Cancellation uses code -5001 with the cancellation description, routed the same
                // way as errors.
                if(loginMode == AmazonLoginMode.LOGIN_MODE_NOMAL){
                    if(onAmazonLoginListener!=null){
                        onAmazonLoginListener.onFail(-5001,authCancellation.getDescription());
                    }
                }
                if(loginMode == AmazonLoginMode.LOGIN_MODE_BIND) {
                    if (onAmazonBindListener != null) {
                        onAmazonBindListener.onFailed(-5001, authCancellation.getDescription(), "");
                    }

                }
                if(loginMode == AmazonLoginMode.LOGIN_MODE_CHECK_INFO) {
                    if (onAmazonCheckInfoListener != null) {
                        onAmazonCheckInfoListener.onFailed(null, -5001, authCancellation.getDescription());
                    }
                }
            }
        });
    }

    /**
     * Requests only the profile scope, which supplies the user id, name and email read in
     * fetchUserProfile.
     */
    private void amazonLogin(){
        AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                .addScopes(new Scope[]{ProfileScope.profile()})
                .build());
    }

    private void fetchUserProfile(AuthorizeResult authorizeResult) {
        final String tpUserId  = authorizeResult.getUser().getUserId();
        final String name  = authorizeResult.getUser().getUserName();
        final String email  = authorizeResult.getUser().getUserEmail();
        final String accessToken  = authorizeResult.getAccessToken();
        XinydUtils.logE("tpUserId: "+tpUserId);
        XinydUtils.logE("name: "+name);
        XinydUtils.logE("email: "+email);
        // Each branch does its network work on a new thread, so every listener callback below runs
        // off the main thread.
        switch (loginMode){
            case AmazonLoginMode.LOGIN_MODE_NOMAL:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject tp_data = new JSONObject();
                            tp_data.put("name", name);
                            tp_data.put("email", email);
                            tp_data.put("gender", "");
                            Map<String, String> params = new HashMap<String, java.lang.String>();
                            params.put("tp_code", "amazon");
                            params.put("tp_data", tp_data.toString());
                            params.put("tp_user_id", tpUserId);
                            params.put("access_token", accessToken);
                            // Clears the current user's session before the request; this expects
                            // CURRENT_USER to be non-null, and a null user ends in the catch with
                            // -101.
                            Constant.CURRENT_USER.getSession().clearSession();
                            String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_login"));
                            XinydUtils.logE("tp_user_login res: " + result);
                            JSONObject json = new JSONObject(result);
                            int code = json.optInt("error_code", -1);
                            // On error_code 0 a fresh XinydUser replaces CURRENT_USER, is stored
                            // in the database and tracked as a registration when is_reg is 1,
                            // otherwise as a login.
                            if (code == 0) {
                                String userId = json.getString("uid");
                                XinydUser user = new XinydUser();
                                user.setUserId(userId);
                                user.setSession(XinydUtils.getLoginSession(params, XinydMid.mid("tp_user_login"), 0));
                                user.setLastLoginTime(System.currentTimeMillis() / 1000);
                                user.setUserType(XinydUser.XinydUserType.TYPE_AMAZON);
                                user.addTpUser(XinydUser.XinydUserType.TYPE_AMAZON, tpUserId, tp_data.toString());
                                Constant.CURRENT_USER = user;
                                UserDBManager.insertUser(mActivity, user);
                                if(json.optInt("is_reg", -1) == 1) {
                                    XinydTracking.registerTracking(user);
                                }else{
                                    XinydTracking.loginTracking(user);
                                }
                                if(onAmazonLoginListener!=null){
                                    // The response code packs the method id into the upper 16 bits
                                    // with 0 below; a mid of 5 gives 5 << 16 | 0 = 327680.
                                    onAmazonLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login") << 16 | 0, "login success", null),Constant.CURRENT_USER);
                                }
                            } else {
                                // A non-zero error_code is reported as -101 with the server's
                                // error_msg, and any thrown exception, such as bad JSON or a
                                // missing uid, as -101 with a fixed message.
                                if(onAmazonLoginListener!=null){
                                    onAmazonLoginListener.onFail(-101,json.optString("error_msg", "amazon login failed"));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            if(onAmazonLoginListener!=null){
                                onAmazonLoginListener.onFail(-101,"amazon login failed");
                            }
                        }
                    }
                }).start();

                break;
            case AmazonLoginMode.LOGIN_MODE_BIND:
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Binding needs a registered account; without a uid the bind fails at once
                        // with -3001 and no request is made.
                        if (TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
                            // 账号未注册完成
                            if (onAmazonBindListener != null) {
                                onAmazonBindListener.onFailed(-3001, "uid not exist", "");
                            }
                            return;
                        }

                        //  绑定亚马逊
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("uid", Constant.CURRENT_USER.getUserId());
                        params.put("tp_code", "amazon");
                        try {

                            // Unlike login, the bind tp_data has no gender field.
                            JSONObject tp_data = new JSONObject();
                            tp_data.put("name", name);
                            tp_data.put("email", email);

                            // First fetches the user's third-party info. Only when that returns
                            // error_code 0 is the bind request sent, and only when the bind
                            // succeeds is the Amazon account added locally.
                            String res0 = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_user_tp_info"));

                            JSONObject json0 = new JSONObject(res0);
                            int code0 = json0.optInt("error_code", -1);
                            if (code0 == 0) {
                                //  绑定
                                params = new HashMap<String, String>();
                                params.put("access_token", accessToken);
                                params.put("uid", Constant.CURRENT_USER.getUserId());
                                params.put("tp_code", "amazon");
                                params.put("tp_data", tp_data.toString());
                                params.put("tp_user_id", tpUserId);

                                String bindRes = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("tp_user_bind"));
                                XinydUtils.logE("bindRes: "+ bindRes);
                                JSONObject json = new JSONObject(bindRes);
                                int code = json.optInt("error_code", -1);

                                if (code == 0) {

                                    // Only after the server accepts the bind is the Amazon account
                                    // added to CURRENT_USER and written to the database, and the
                                    // caller receives tp_user_id, tp_code and tp_nickname as a
                                    // JSON string.
                                    Constant.CURRENT_USER.addTpUser(XinydUser.XinydUserType.TYPE_AMAZON, tpUserId, tp_data.toString());
                                    UserDBManager.updateUserTpAccount(mActivity, Constant.CURRENT_USER.getUserId(), String.valueOf(XinydUser.XinydUserType.TYPE_AMAZON), Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_AMAZON));
                                    Constant.CURRENT_USER.show();
                                    JSONObject result = new JSONObject();
                                    result.put("tp_user_id", tpUserId);
                                    result.put("tp_code", "amazon");
                                    result.put("tp_nickname", name);
                                    if (onAmazonBindListener != null) {
                                        onAmazonBindListener.onComplete(result.toString());
                                    }

                                } else {
                                    // A refused bind passes the server's player_info to the
                                    // caller, while a failed info request below passes an empty
                                    // string.
                                    if (onAmazonBindListener != null) {
                                        onAmazonBindListener.onFailed(-101, json.optString("error_msg", "Line bind failed"), json.optString("player_info", ""));
                                    }
                                }
                            } else {
                                if (onAmazonBindListener != null) {
                                    onAmazonBindListener.onFailed(-101, json0.optString("error_msg", "Line bind failed"), "");
                                }
                            }


                        } catch (Exception e) {
                            // Any exception, such as an unparseable response, goes to onException
                            // with -101 instead of onFailed.
                            e.printStackTrace();
                            if (onAmazonBindListener != null) {
                                onAmazonBindListener.onException(-101, e);
                            }
                        }
                    }
                }).start();
                break;
            case AmazonLoginMode.LOGIN_MODE_CHECK_INFO:
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("tp_code", "amazon");
                            if(!serverId.equals("-1")) {
                                params.put("server_id", serverId);
                            }
                            params.put("tp_user_id", tpUserId);
                            String result = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("get_player_info_by_tp_user_id"), false);
                            XinydUtils.logE("get_player_info_by_tp_user_id : " + result);
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("error_code", -1);
                            // error_code 0 gives success with player_info; 9 fails but still
                            // passes player_info; any other code fails with null player info, so
                            // {"error_code":9,"player_info":"p"} calls onFailed("p", 9,
                            // error_msg).
                            if (code == 0) {
                                String playInfo = jsonObject.optString("player_info", "");
                                if (onAmazonCheckInfoListener != null) {
                                    onAmazonCheckInfoListener.onSuccess(playInfo);
                                }
                            } else if (code == 9) {
                                String playInfo = jsonObject.optString("player_info", "");
                                String em = jsonObject.optString("error_msg", "");
                                if (onAmazonCheckInfoListener != null) {
                                    onAmazonCheckInfoListener.onFailed(playInfo, code, em);
                                }
                            } else {
                                String em = jsonObject.optString("error_msg", "");
                                if (onAmazonCheckInfoListener != null) {
                                    onAmazonCheckInfoListener.onFailed(null, code, em);
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions, including unparseable JSON, go to onException without a
                            // code.
                            if (onAmazonCheckInfoListener != null) {
                                onAmazonCheckInfoListener.onException(e);
                            }
                        }

                    }
                }).start();
                break;
        }
    }

    /**
     * When an earlier authorization is cached, login reuses its user and access token and skips
     * the Amazon prompt; bind and checkInfo always authorize again.
     */
    public void login(int loginMode, Xinyd.XydLoginListener l) {
        this.loginMode = loginMode;
        this.onAmazonLoginListener = l;
        if(result != null){
            fetchUserProfile(result);
        }else{
            amazonLogin();
        }
    }

    /**
     * Mode and listener are stored before amazonLogin because the shared listener reads them when
     * the result arrives.
     */
    public void bind(int loginMode, Xinyd.TpBindListener l) {
        this.onAmazonBindListener = l;
        this.loginMode = loginMode;
        amazonLogin();
    }

    public void checkInfo(String serverId, int loginMode, Xinyd.GetTpUserGameInfoListener l) {
        this.loginMode = loginMode;
        this.serverId = serverId;
        this.onAmazonCheckInfoListener = l;
        amazonLogin();
    }

    /**
     * Requires initAmazon to have run on this instance, since requestContext is only created
     * there.
     */
    public void amazonResume(){
        XinydUtils.logE("amazon resume");
        requestContext.onResume();
    }

    /**
     * Values stored in loginMode and matched by the listener and fetchUserProfile; any other value
     * leaves authorization results unanswered.
     */
    public class AmazonLoginMode{
        public static final int LOGIN_MODE_NOMAL = 0;
        public static final int LOGIN_MODE_BIND = 1;
        public static final int LOGIN_MODE_CHECK_INFO = 2;
    }
}
