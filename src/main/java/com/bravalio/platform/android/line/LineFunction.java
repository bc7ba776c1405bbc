/*
 * Runs LINE sign-in for one host Activity and turns the result into one of three platform calls,
 * chosen by the mode set just before the login starts. login, bind and checkInfo store a mode and
 * a listener, then start the LINE login activity, or reuse a cached successful result for plain
 * login. The host must pass the activity result to onActivityResult. That method either caches the
 * result and dispatches it, or reports cancel or failure to the listener that matches the current
 * mode. Each dispatched mode does its network calls on a new background thread and reports to its
 * listener from that thread. Shared state lives in Constant: the channel id, the platform URL and
 * CURRENT_USER, which the plain-login and bind paths replace or update.
 */
package com.bravalio.platform.android.line;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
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

public class LineFunction {

    /**
     * The values are compared against loginMode. Modes 0, 1 and 2 pick the plain-login, bind and
     * player-info paths respectively.
     */
    public class LineLoginMode {
        public static final int LOGIN_MODE_NOMAL = 0;
        public static final int LOGIN_MODE_BIND = 1;
        public static final int LOGIN_MODE_CHECK_INFO = 2;
    }

    private Xinyd.XydLoginListener onLineLoginListener;
    private Xinyd.TpBindListener onLineBindListener;
    private Xinyd.GetTpUserGameInfoListener onLineCheckInfoListener;
    /**
     * Starts at -1, which matches none of the modes, so no listener is notified until login, bind
     * or checkInfo sets a mode.
     */
    private int loginMode = -1;
    private String serverId = "";

    /**
     * Holds one instance per Activity. It is replaced whenever a different Activity asks, which
     * also drops the cached login result and the stored listeners.
     */
    private static LineFunction mLineFunction;

    private Activity mActivity;
    private Activity getActivity(){
        return mActivity;
    }

    public LineFunction(Activity mActivity){
        this.mActivity = mActivity;
    }
    /**
     * The activity is compared with equals against the stored one. If it differs, a fresh instance
     * is built, so callers must use the returned object rather than keep an older one.
     */
    public static LineFunction getInstance(Activity activity){
        if(mLineFunction == null){
            mLineFunction = new LineFunction(activity);
            return mLineFunction;
        }else if(activity.equals(mLineFunction.getActivity())){
            return mLineFunction;
        }else{
            mLineFunction = null;
            mLineFunction = new LineFunction(activity);
            return mLineFunction;
        }
    }

    /**
     * Holds the last successful LINE login. Once it is set, login skips the LINE screen, and bind
     * and checkInfo still relaunch it.
     */
    private LineLoginResult result;

    /**
     * The result comes back through the host Activity under request code 530. Any exception while
     * building or starting the intent is only printed, so no listener hears about it.
     */
    private void lineLogin(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent loginIntent = null;
            try {
                loginIntent = LineLoginApi.getLoginIntent(mActivity,Constant.lineChannelID);
                mActivity.startActivityForResult(loginIntent, 530);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Below API 15, the failure goes only to the listener whose mode matches loginMode. If
            // that listener is null, nobody is told.
            if(onLineLoginListener != null&&loginMode == 0){
                onLineLoginListener.onFail(-101,"Please upgrade your mobile phone system to more than Android 4.0");
            }else if(onLineBindListener != null&&loginMode == 1){
                onLineBindListener.onFailed(-101,"Please upgrade your mobile phone system to more than Android 4.0","");
            }else if(onLineCheckInfoListener != null&&loginMode == 2){
                onLineCheckInfoListener.onFailed("",-101,"Please upgrade your mobile phone system to more than Android 4.0");
            }
        }
    }

    /**
     * If a login already succeeded on this instance, the cached result is dispatched at once, even
     * when the mode passed here is not plain login.
     */
    public void login(int mode,Xinyd.XydLoginListener listener){
        this.loginMode = mode;
        this.onLineLoginListener = listener;
        if(result!=null){
            XinydUtils.logE("line login result is not null");
            handlerResultByLoginMode(result);
        }else{
            XinydUtils.logE("line login result is null");
            lineLogin();
        }
    }

    public void bind(int mode, Xinyd.TpBindListener listener){
        this.onLineBindListener = listener;
        this.loginMode = mode;
        lineLogin();
    }

    /**
     * The value "-1" for serverId means that the server filter is left out of the player-info
     * request.
     */
    public void checkInfo(String serverId,int mode,Xinyd.GetTpUserGameInfoListener listener){
        this.loginMode = mode;
        this.serverId = serverId;
        this.onLineCheckInfoListener = listener;
        lineLogin();
    }

    /**
     * requestCode is not checked, so the host should forward only results for request code 530.
     * The response code decides between caching and dispatching, a cancel code of -5001, and a
     * generic -101 failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);
        switch (loginResult.getResponseCode()) {
            case SUCCESS:
                // Only successful results are cached, so a cancel or error keeps any earlier
                // success available to login.
                result = loginResult;
                handlerResultByLoginMode(loginResult);
                break;

            case CANCEL:
                if(onLineLoginListener != null&&loginMode == 0){
                    onLineLoginListener.onFail(-5001,"cancel");
                }else if(onLineBindListener != null&&loginMode == 1){
                    onLineBindListener.onFailed(-5001,"cancel","");
                }else if(onLineCheckInfoListener != null&&loginMode == 2){
                    onLineCheckInfoListener.onFailed("",-5001,"cancel");
                }
                break;

            default:
                if(onLineLoginListener != null&&loginMode == 0){
                    onLineLoginListener.onFail(-101,  XinydUtils.getWords("exception"));
                }else if(onLineBindListener != null&&loginMode == 1){
                    onLineBindListener.onFailed(-101,XinydUtils.getWords("exception"),"");
                }else if(onLineCheckInfoListener != null&&loginMode == 2){
                    onLineCheckInfoListener.onFailed("",-101,  XinydUtils.getWords("exception"));
                }
                break;
        }
    }

    /**
     * User id, display name and access token are read on the calling thread before any worker
     * starts. If loginMode is none of the three modes, no branch runs and no listener is called.
     */
    private void handlerResultByLoginMode(final LineLoginResult loginResult){
       final String tp_user_id = loginResult.getLineProfile().getUserId();
       final String name = loginResult.getLineProfile().getDisplayName();
       final String access_token = loginResult.getLineCredential().getAccessToken().getAccessToken();
        switch (loginMode){
            case LineLoginMode.LOGIN_MODE_NOMAL:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject tpDataJson = new JSONObject();
                            tpDataJson.put("name",name);
                            tpDataJson.put("email","");
                            tpDataJson.put("gender","");

                            Map<String,String> data = new HashMap<String,String>();
                            data.put("tp_code","line");
                            data.put("tp_data",tpDataJson.toString());
                            data.put("tp_user_id",tp_user_id);
                            data.put("tp_app_id",Constant.lineChannelID);
                            data.put("access_token",access_token);
                            // The current session is cleared before the login request. This means
                            // the request, and any failure after it, leaves CURRENT_USER without
                            // its previous session.
                            Constant.CURRENT_USER.getSession().clearSession();
                            String res = XinydUtils.makeRequest(Constant.platformURL,data,XinydMid.mid("tp_user_login"));
                            XinydUtils.logE("tp_user_login res: "+ res);
                            JSONObject response = new JSONObject(res);
                            int error_code = response.optInt("error_code",-1);
                            if(error_code == 0){
                                String uid = response.getString("uid");
                                XinydUser currentUser = new XinydUser();
                                currentUser.setUserId(uid);
                                // The session comes from the same request map and method id used
                                // for the login call. The last login time is stored in seconds, so
                                // a clock value of 1,700,000,000,500 ms becomes 1,700,000,000.
                                currentUser.setSession(XinydUtils.getLoginSession(data,XinydMid.mid("tp_user_login"),0));
                                long current = System.currentTimeMillis() / 1000;
                                currentUser.setLastLoginTime(current);
                                currentUser.setUserType(XinydUser.XinydUserType.TYPE_LINE);
                                currentUser.addTpUser(XinydUser.XinydUserType.TYPE_LINE,tp_user_id,tpDataJson.toString());
                                // The new user replaces the global current user before it is saved
                                // to the local database and tracked. An is_reg value of 1 counts
                                // as a registration, and any other value counts as a login.
                                Constant.CURRENT_USER = currentUser;
                                UserDBManager.insertUser(mActivity,currentUser);
                                if(response.optInt("is_reg",-1) == 1){
                                    XinydTracking.registerTracking(currentUser);
                                }else{
                                    XinydTracking.loginTracking(currentUser);
                                }
                                if(onLineLoginListener != null){
                                    // The response code packs the method id into the high 16 bits
                                    // with 0 below. For a method id of 7, that is 7<<16 | 0 =
                                    // 458752.
                                    onLineLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login")<<16|
                                            0,"login success",null),
                                            Constant.CURRENT_USER);
                                }
                            }else{
                                if(onLineLoginListener != null){
                                    onLineLoginListener.onFail(-101,response.optString("error_msg","line login failed"));
                                }
                            }
                        }catch (Exception e){
                            // Any failure in this path, including a malformed response or a
                            // missing uid, reaches the listener as -233.
                            if(onLineLoginListener != null){
                                onLineLoginListener.onFail(-233,"line login exception");
                            }
                        }
                    }
                }).start();
                break;
            case LineLoginMode.LOGIN_MODE_BIND:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Binding needs a platform user id already present on CURRENT_USER.
                        // Without one it fails with -3001 before any request is sent.
                        if(TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())){
                            if(onLineBindListener != null){
                                onLineBindListener.onFailed(-3001,"uid not exist","");
                            }
                            return;
                        }
                        Map<String,String> data = new HashMap<String, String>();
                        data.put("uid", Constant.CURRENT_USER.getUserId());
                        data.put("tp_code","line");
                        data.put("tp_app_id", Constant.lineChannelID);
                        try {

                            JSONObject tpDataJson = new JSONObject();
                            tpDataJson.put("name",name);
                            tpDataJson.put("email","");
                            tpDataJson.put("gender","");
                            // The bind takes two requests. get_user_tp_info must return error_code
                            // 0 before tp_user_bind is sent, and any other code ends the bind with
                            // -101 and that response's message.
                            String res = XinydUtils.makeRequest(Constant.platformURL,data,XinydMid.mid("get_user_tp_info"));
                            JSONObject response = new JSONObject(res);
                            int error_code = response.optInt("error_code",-1);
                            if(error_code == 0){
                                Map<String,String> param = new HashMap<String, String>();
                                param.put("access_token", access_token);
                                param.put("uid", Constant.CURRENT_USER.getUserId());
                                param.put("tp_code","line");
                                param.put("tp_data",tpDataJson.toString());
                                param.put("tp_user_id",tp_user_id);
                                param.put("tp_app_id", Constant.lineChannelID);
                                String bindRes = XinydUtils.makeRequest(Constant.platformURL,param,XinydMid.mid("tp_user_bind"));
                                XinydUtils.logE("bindRes: " + bindRes);
                                JSONObject bindResponse = new JSONObject(bindRes);
                                int bindErrorCode = bindResponse.optInt("error_code",-1);
                                if(bindErrorCode == 0){
                                    // The in-memory user is updated first. The database is then
                                    // given that user's LINE entry as read back from it, so both
                                    // hold the same value.
                                    Constant.CURRENT_USER.addTpUser(XinydUser.XinydUserType.TYPE_LINE,tp_user_id,tpDataJson.toString());
                                    UserDBManager.updateUserTpAccount(mActivity,Constant.CURRENT_USER.getUserId(),String.valueOf(XinydUser.XinydUserType.TYPE_LINE),
                                            Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_LINE));
                                    Constant.CURRENT_USER.show();
                                    JSONObject result = new JSONObject();
                                    result.put("tp_user_id",tp_user_id);
                                    result.put("tp_code","line");
                                    result.put("tp_nickname",name);
                                    if(onLineBindListener != null){
                                        onLineBindListener.onComplete(result.toString());
                                    }
                                }else{
                                    if(onLineBindListener != null){
                                        // On a rejected bind, the server's player_info goes to the
                                        // listener as the third argument, with an empty string if
                                        // it is absent.
                                        onLineBindListener.onFailed(-101,bindResponse.optString("error_msg","Line bind failed"),
                                                bindResponse.optString("player_info",""));
                                    }
                                }
                            }else{
                                if(onLineBindListener != null){
                                    onLineBindListener.onFailed(-101,response.optString("error_msg","Line bind failed"),"");
                                }
                            }
                        } catch (Exception e) {
                            if(onLineBindListener != null){
                                onLineBindListener.onException(-101,e);
                            }
                        }
                    }
                }).start();
                break;
            case LineLoginMode.LOGIN_MODE_CHECK_INFO:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String,String> param = new HashMap<String,String>();
                            param.put("tp_code","line");
                            if(!serverId.equals("-1")){
                                param.put("server_id", serverId);
                            }
                            param.put("tp_user_id", tp_user_id);
                            // This is the only request here that passes the extra false argument
                            // to makeRequest.
                            String checkUserInfoRes = XinydUtils.makeRequest(Constant.platformURL,param,XinydMid.mid("get_player_info_by_tp_user_id"),
                                    false);
                            XinydUtils.logE("get_player_info_by_tp_user_id : " + checkUserInfoRes);
                            JSONObject jsonObject = new JSONObject(checkUserInfoRes);
                            int errorCode = jsonObject.optInt("error_code",-1);
                            if(errorCode == 0){
                                String player_info = jsonObject.optString("player_info","");
                                if(onLineCheckInfoListener != null){
                                    onLineCheckInfoListener.onSuccess(player_info);
                                }
                            }else if(errorCode == 9){
                                String player_info = jsonObject.optString("player_info","");
                                String msg = jsonObject.optString("error_msg","");
                                if(onLineCheckInfoListener != null){
                                    onLineCheckInfoListener.onFailed(player_info, errorCode, msg);
                                }
                            }else{
                                if (onLineCheckInfoListener != null) {
                                    onLineCheckInfoListener.onFailed(null, errorCode, jsonObject.optString("error_msg", ""));
                                }
                            }
                        } catch (Exception e) {
                            if(onLineCheckInfoListener != null){
                                onLineCheckInfoListener.onException(e);
                            }
                        }
                    }
                }).start();
                break;
        }
    }
}
