/*
 * Wraps the VK SDK to sign a user in and then run one follow-up action: platform login, account
 * bind, player lookup, share or friends list. Each public entry point stores a mode in loginMode
 * plus its listener, then either starts VK login or, when a session or cached user data exists,
 * runs the action directly. After login, onActivityResult fetches the VK user, caches it in
 * userInfo and calls handlerResultByLoginMode, which picks the action from loginMode; failures go
 * to handlerErrorByLoginMode, which picks the listener the same way. Platform requests run on new
 * threads, so listeners may be called off the UI thread.
 */
package com.bravalio.platform.android.vk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login results reach the pending action only through onActivityResult, which the hosting Activity
 * has to call with its own result arguments.
 */
public class VKFunction {


    /**
     * singleton Object
     */
    private static VKFunction mVKFunction = null;

    private Activity mActivity;
    /**
     * Selects which action follows a VK login, one of the VKLoginMode values; -1 matches no case,
     * so a login result before any entry point call triggers neither an action nor an error
     * callback.
     */
    private int loginMode = -1;

    /**
     * Listeners are kept across calls and never cleared here; in handlerResultByLoginMode and
     * handlerErrorByLoginMode, loginMode and not which listener is set decides which one is
     * called.
     */
    private Xinyd.XydLoginListener onVKLoginListener;
    private Xinyd.TpBindListener onVKBindListener;
    private Xinyd.GetTpUserGameInfoListener onVKCheckInfoListener;
    private Xinyd.OnVKShareListener onVKShareListener;
    private Xinyd.OnGetVKFriendsListListener onGetVKFriendsListListener;

    /**
     * First entry of the users.get response, cached after a successful VK login; once set, login()
     * skips VK and reuses it, and nothing in this class clears it.
     */
    private JSONObject userInfo;
    /**
     * Changed only by checkInfo with a non-null argument; the value "-1" keeps server_id out of
     * the lookup request.
     */
    private String serverId = "";
    /**
     * image, message, link_title and link_url hold the share content so vkShare() can still post
     * it after a login round trip; image is null when the picture path could not be decoded.
     */
    private Bitmap image = null;
    private String message;//分享的信息

    private String link_title;//分享的标题
    private String link_url;//分享的链接

    /**
     * Permissions requested from VK on every login.
     */
    private static final String[] sMyScope = new String[]{
            "friends",
            "wall",
            "photos",
            "docs"
    };

    /**
     * Returns the cached instance unless it was built for a different Activity, in which case a
     * fresh one replaces it, so cached userInfo, listeners and share data start empty again.
     */
    public static VKFunction getInstance(Activity activity) {
        if (mVKFunction == null) {
            mVKFunction = new VKFunction(activity);
        } else if (!activity.equals(mVKFunction.getActivity())) {
            mVKFunction = null;
            mVKFunction = new VKFunction(activity);
        }
        return mVKFunction;
    }

    private Activity getActivity() {
        return mActivity;
    }

    public VKFunction(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Delegates to VKSdk.initialize with the given context and touches no instance state.
     */
    public static void initVK(Context ctx) {
        VKSdk.initialize(ctx);
    }

    /**
     * vk登录系统
     */
    private void vkLogin() {
        VKSdk.login(mActivity, sMyScope);
    }

    /**
     * VK 登录
     *
     * @param loginMode
     * @param listener
     */
    public void login(int loginMode, Xinyd.XydLoginListener listener) {
        // With cached userInfo the platform login starts at once without opening VK; otherwise the
        // result arrives later through onActivityResult.
        this.loginMode = loginMode;
        this.onVKLoginListener = listener;
        // 若userInfo已经拿到,则直接开始登录
        if (userInfo == null) {
            vkLogin();
        } else {
            handlerResultByLoginMode(userInfo);
        }
    }

    /**
     * VK account Bind
     *
     * @param loginMode
     * @param tpBindListener
     */
    public void bind(int loginMode, Xinyd.TpBindListener tpBindListener) {
        // Unlike login(), always goes through VK login, so the bind works from freshly fetched
        // user data.
        this.loginMode = loginMode;
        this.onVKBindListener = tpBindListener;
        vkLogin();
    }

    /**
     * Check VK Info
     *
     * @param serverId
     * @param loginMode
     * @param getTpUserGameInfoListener
     */
    public void checkInfo(String serverId, int loginMode, Xinyd.GetTpUserGameInfoListener getTpUserGameInfoListener) {
        // A null serverId keeps the value from an earlier call; the lookup itself runs after VK
        // login in the LOGIN_MODE_CHECK_INFO case.
        if (serverId != null) {
            this.serverId = serverId;
        }
        this.loginMode = loginMode;
        this.onVKCheckInfoListener = getTpUserGameInfoListener;
        vkLogin();
    }

    /**
     * VK Share
     *
     * @param loginMode
     * @param message
     * @param link_name
     * @param linkInfoUrl
     * @param link_picture
     * @param onVKShareListener
     */
    public void vkShare(int loginMode, String message, String link_name, String linkInfoUrl, String link_picture, Xinyd.OnVKShareListener onVKShareListener) {
        // Stores the post content and listener first, then shares at once if VKSdk reports a
        // session, or logs in and reaches vkShare() from handlerResultByLoginMode when loginMode
        // is LOGIN_MODE_SHARE. BitmapFactory returns null for a path it cannot decode, and the
        // post then goes out without an image.
        this.loginMode = loginMode;
        this.message = message;
        this.link_title = link_name;
        this.link_url = linkInfoUrl;
        this.image = BitmapFactory.decodeFile(link_picture);
        this.onVKShareListener = onVKShareListener;
        if (VKSdk.isLoggedIn()) {
            vkShare();
        } else {
            vkLogin();
        }
    }

    private void vkShare() {
        // Builds the share dialog from the stored fields and shows it on the activity's fragment
        // manager under the tag SHARE; complete, cancel and error map to onSuccess, onCancel and
        // onFailure, and the post id is not passed on.
        new VKShareDialogBuilder()
                .setText(message)
                .setAttachmentLink(link_title, link_url)
                .setAttachmentImages(image != null ? new VKUploadImage[]{
                        new VKUploadImage(image, VKImageParameters.pngImage())
                } : null)
                .setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                    @Override
                    public void onVkShareComplete(int postId) {
                        if (onVKShareListener != null) {
                            onVKShareListener.onSuccess();
                        }
                    }

                    @Override
                    public void onVkShareCancel() {
                        if (onVKShareListener != null) {
                            onVKShareListener.onCancel();
                        }
                    }

                    @Override
                    public void onVkShareError(VKError error) {
                        if (onVKShareListener != null) {
                            onVKShareListener.onFailure();
                        }
                    }
                }).show(mActivity.getFragmentManager(), "SHARE");
    }

    /**
     * get VK friendList
     *
     * @param loginMode
     * @param onGetVKFriendsListListener
     */
    public void getVKFriendsList(int loginMode, final Xinyd.OnGetVKFriendsListListener onGetVKFriendsListListener) {
        // Same pattern as vkShare: fetch at once when a VK session exists, otherwise log in and
        // continue from handlerResultByLoginMode when loginMode is LOGIN_MODE_GET_FRIENDS_LIST.
        this.loginMode = loginMode;
        this.onGetVKFriendsListListener = onGetVKFriendsListListener;
        if (VKSdk.isLoggedIn()) {
            getVKFriendsList();
        } else {
            vkLogin();
        }
    }

    private void getVKFriendsList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Asks friends.get for the id, first_name, last_name and photo_50 fields of each
                // friend.
                VKRequest request = VKApi.friends().get(VKParameters.from("fields", "id ,first_name,last_name,photo_50"));
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        XinydUtils.logE("response --> " + response.json.toString());

                        ArrayList<VKFriend> frientList = new ArrayList<>();
                        try {
                            JSONObject jsonObject = response.json.getJSONObject("response");
                            JSONArray jsonArray = jsonObject.getJSONArray("items");
                            int friendCount = jsonArray.length();
                            // An empty items array is reported as a failure with the message "no
                            // friends", not as an empty list.
                            if (friendCount == 0) {
                                if (onGetVKFriendsListListener != null) {
                                    onGetVKFriendsListListener.onFailure("no friends");
                                }
                            } else {

                                // Each item becomes a VKFriend: name is first and last name joined
                                // by a space, vkId the id as text, imgUrl the photo_50 value.
                                // Example: first_name "A" and last_name "B" give the name "A B".
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    VKApiUser user = new VKApiUser(jsonArray.getJSONObject(i));
                                    VKFriend friend = new VKFriend();
                                    friend.setName(user.first_name + " " + user.last_name);
                                    friend.setVkId(String.valueOf(user.id));
                                    friend.setImgUrl(user.photo_50);
                                    frientList.add(friend);
                                }
                                if (onGetVKFriendsListListener != null) {
                                    onGetVKFriendsListListener.onComplete(frientList);
                                }
                            }
                        } catch (Exception e) {
                            // A missing response or items key lands here: the exception is printed
                            // and no listener is called.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VKError error) {
                        // The VK error's own message is passed through to the listener.
                        super.onError(error);
                        if (onGetVKFriendsListListener != null) {
                            onGetVKFriendsListListener.onFailure(error.errorMessage);
                        }
                    }
                });
            }
        }).start();
    }

    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Hands the activity result to VKSdk, which calls back with a token or an error. With a
        // token, users.get runs on a new thread; its first entry is cached in userInfo and passed
        // to handlerResultByLoginMode, while an empty array, a parsing exception, a request error
        // or a failed attempt each go to handlerErrorByLoginMode.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                final String accessToken = res.accessToken;
                // An empty access token stops here: neither the result path nor the error path
                // runs.
                if (!TextUtils.isEmpty(accessToken)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            VKRequest request = VKApi.users().get(VKParameters.from("fields", "id, first_name, last_name"));
                            request.executeWithListener(new VKRequest.VKRequestListener() {
                                @Override
                                public void onComplete(VKResponse response) {
                                    try {
                                        JSONObject resJSONObject = response.json;
                                        XinydUtils.logE("resJSONObject: " + resJSONObject.toString());
                                        JSONArray resJSONArray = resJSONObject.optJSONArray("response");
                                        XinydUtils.logE("resJSONArray: " + resJSONArray.toString());
                                        // optJSONArray gives null when response is missing or not
                                        // an array; the exception that follows is caught below and
                                        // reported as an error.
                                        if (resJSONArray.length() > 0) {
                                            userInfo = resJSONArray.getJSONObject(0);
                                            XinydUtils.logE("userInfo: " + userInfo.toString());
                                            handlerResultByLoginMode(userInfo);
                                        } else {
                                            //出错
                                            handlerErrorByLoginMode();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handlerErrorByLoginMode();
                                    }
                                }

                                @Override
                                public void onError(VKError error) {
                                    //出错
                                    handlerErrorByLoginMode();
                                }

                                // Each reported failed attempt is treated like a final error and
                                // calls handlerErrorByLoginMode.
                                @Override
                                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                                    //出错
                                    handlerErrorByLoginMode();
                                }
                            });
                        }
                    }).start();
                }
            }

            // VK login errors take the same route as request errors.
            @Override
            public void onError(VKError error) {
                //出错
                handlerErrorByLoginMode();
            }
        });
    }

    /**
     * Notifies at most one listener, the one whose mode equals loginMode, and only if it is
     * non-null; where the listener takes them it gets code -101 and the text from
     * XinydUtils.getWords("exception"), while share failure carries no details. With no listener
     * for the current mode nothing is reported.
     */
    private void handlerErrorByLoginMode() {
        if (onVKLoginListener != null && loginMode == VKLoginMode.LOGIN_MODE_NOMAL) {
            onVKLoginListener.onFail(-101, XinydUtils.getWords("exception"));
        } else if (onVKBindListener != null && loginMode == VKLoginMode.LOGIN_MODE_BIND) {
            onVKBindListener.onFailed(-101, XinydUtils.getWords("exception"), "");
        } else if (onVKCheckInfoListener != null && loginMode == VKLoginMode.LOGIN_MODE_CHECK_INFO) {
            onVKCheckInfoListener.onFailed("", -101, XinydUtils.getWords("exception"));
        } else if (onVKShareListener != null && loginMode == VKLoginMode.LOGIN_MODE_SHARE) {
            onVKShareListener.onFailure();
        } else if (onGetVKFriendsListListener != null && loginMode == VKLoginMode.LOGIN_MODE_GET_FRIENDS_LIST) {
            onGetVKFriendsListListener.onFailure(XinydUtils.getWords("exception"));
        }
    }

    /**
     * Builds the VK name as first_name, a space and last_name, each empty when missing, takes id
     * as tp_user_id, then dispatches on loginMode. Example: only first_name "A" present gives the
     * name "A " with a trailing space and an empty id.
     */
    private void handlerResultByLoginMode(final JSONObject userInfo) {

        String name = userInfo.optString("first_name", "") + " " + userInfo.optString("last_name", "");
        final String userId = userInfo.optString("id", "");
        XinydUtils.logE("name: " + name + " ,userId: " + userId);

        final String tp_user_id = userId;
        final String tp_nickname = name;

        // Platform requests run on new threads; share and friends list run on the calling thread,
        // and LOGIN_MODE_INVITE_FRIEND does nothing.
        switch (loginMode) {
            case VKLoginMode.LOGIN_MODE_NOMAL:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty VK id fails with -3001 before any network call.
                        if (TextUtils.isEmpty(tp_user_id)) {
                            if (onVKLoginListener != null) {
                                onVKLoginListener.onFail(-3001, "vk login failed");
                            }
                            return;
                        }
                        try {
                            JSONObject tp_data = new JSONObject();
                            tp_data.put("name", tp_nickname);
                            tp_data.put("email", "");
                            tp_data.put("gender", "");


                            Map<String, String> parameters = new HashMap<>();
                            parameters.put("tp_code", "vk");
                            parameters.put("tp_data", tp_data.toString());
                            parameters.put("tp_user_id", tp_user_id);
                            parameters.put("tp_app_id", Constant.VKChannelID);
                            // clearSession is called before the request, so it happens whether or
                            // not the login then succeeds.
                            Constant.CURRENT_USER.getSession().clearSession();
                            String res = XinydUtils.makeRequest(Constant.platformURL, parameters, XinydMid.mid("tp_user_login"));
                            XinydUtils.logE("tp_user_login res: " + res);
                            JSONObject jsonObject = new JSONObject(res);

                            // A missing error_code counts as -1, a failure; only 0 is success.
                            int errcode = jsonObject.optInt("error_code", -1);
                            if (errcode == 0) {
                                // getString throws if uid is missing, which sends the flow to
                                // handlerErrorByLoginMode rather than onFail.
                                String uid = jsonObject.getString("uid");

                                // A new XinydUser replaces Constant.CURRENT_USER with type
                                // TYPE_VK, the VK id and tp_data recorded and the last login time
                                // in whole seconds, and is then stored through UserDBManager.
                                XinydUser current_user = new XinydUser();
                                current_user.setUserId(uid);
                                current_user.setSession(XinydUtils.getLoginSession(parameters, XinydMid.mid("tp_user_login"), 0));
                                current_user.setLastLoginTime(System.currentTimeMillis() / 1000);
                                current_user.setUserType(XinydUser.XinydUserType.TYPE_VK);
                                current_user.addTpUser(XinydUser.XinydUserType.TYPE_VK, tp_user_id, tp_data.toString());
                                Constant.CURRENT_USER = current_user;

                                UserDBManager.insertUser(mActivity, current_user);

                                // is_reg equal to 1 is tracked as a registration; any other value,
                                // a missing one included, as a login.
                                int is_reg = jsonObject.optInt("is_reg", -1);
                                if (is_reg == 1) {
                                    XinydTracking.registerTracking(current_user);
                                } else {
                                    XinydTracking.loginTracking(current_user);
                                }
                                if (onVKLoginListener != null) {
                                    // The response code puts the tp_user_login mid in the upper
                                    // bits: << binds tighter than |, so a mid of 3 gives 3 << 16 |
                                    // 0 = 196608, with the low 16 bits zero.
                                    onVKLoginListener.onComplete(new XinydResponse(XinydMid.mid("tp_user_login") << 16 | 0, "login success", null), Constant.CURRENT_USER);
                                }
                            } else {
                                if (onVKLoginListener != null) {
                                    // Server errors report -101 with the reply's error_msg, or the
                                    // fixed text when it is absent.
                                    onVKLoginListener.onFail(-101, jsonObject.optString("error_msg", "VK login failed"));
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, a non-JSON reply included, goes to
                            // handlerErrorByLoginMode, which picks its listener from loginMode as
                            // it stands when it runs.
                            handlerErrorByLoginMode();
                        }
                    }
                }).start();
                break;

            //绑定逻辑
            case VKLoginMode.LOGIN_MODE_BIND:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Binding needs both a VK id and a platform user id; either one empty
                        // fails with -3001 before any request.
                        if (TextUtils.isEmpty(tp_user_id) || TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
                            if (onVKBindListener != null) {
                                onVKBindListener.onFailed(-3001, "vk login failed", "");
                            }
                            return;
                        }
                        try {
                            Map<String, String> parameter = new HashMap<>();
                            parameter.put("uid", Constant.CURRENT_USER.getUserId());
                            parameter.put("tp_code", "vk");
                            parameter.put("tp_app_id", Constant.VKChannelID);

                            JSONObject tp_data = new JSONObject();
                            tp_data.put("name", tp_nickname);
                            tp_data.put("email", "");
                            tp_data.put("gender", "");


                            // Two requests in order: get_user_tp_info for the current uid must
                            // return error_code 0 before tp_user_bind is sent; the first reply is
                            // used only for that check.
                            String res = XinydUtils.makeRequest(Constant.platformURL, parameter, XinydMid.mid("get_user_tp_info"));
                            JSONObject resJSONObject = new JSONObject(res);
                            int error_code = resJSONObject.optInt("error_code", -1);

                            if (error_code == 0) {

                                //绑定tp_user
                                Map<String, String> parametersBind = new HashMap<>();
                                parametersBind.put("uid", Constant.CURRENT_USER.getUserId());
                                parametersBind.put("tp_code", "vk");
                                parametersBind.put("tp_data", tp_data.toString());
                                parametersBind.put("tp_user_id", tp_user_id);
                                parametersBind.put("tp_app_id", Constant.VKChannelID);
                                String bindRes = XinydUtils.makeRequest(Constant.platformURL, parametersBind, XinydMid.mid("tp_user_bind"));
                                XinydUtils.logE("bindRes: " + bindRes);
                                JSONObject bindJSONObject = new JSONObject(bindRes);
                                int bindErrCode = bindJSONObject.optInt("error_code", -1);
                                if (bindErrCode == 0) {
                                    // On a successful bind the VK account is added to the
                                    // in-memory user and saved to the database under that uid, and
                                    // the listener receives a JSON string with tp_user_id, tp_code
                                    // "vk" and tp_nickname.
                                    Constant.CURRENT_USER.addTpUser(XinydUser.XinydUserType.TYPE_VK, tp_user_id, tp_data.toString());
                                    UserDBManager.updateUserTpAccount(mActivity, Constant.CURRENT_USER.getUserId(), String.valueOf(XinydUser.XinydUserType.TYPE_VK), Constant.CURRENT_USER.getTpUser(XinydUser.XinydUserType.TYPE_VK));
                                    Constant.CURRENT_USER.show();
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("tp_user_id", tp_user_id);
                                    jsonObject.put("tp_code", "vk");
                                    jsonObject.put("tp_nickname", tp_nickname);
                                    if (onVKBindListener != null) {
                                        onVKBindListener.onComplete(jsonObject.toString());
                                    }
                                } else {
                                    String msg = bindJSONObject.optString("error_msg", "Line bind failed");
                                    // player_info from the failed bind reply is passed on, empty
                                    // when absent.
                                    String player_info = bindJSONObject.optString("player_info", "");
                                    if (onVKBindListener != null) {
                                        onVKBindListener.onFailed(-101, msg, player_info);
                                    }
                                }
                            } else {
                                if (onVKBindListener != null) {
                                    onVKBindListener.onFailed(-101, resJSONObject.optString("error_msg", "Line bind failed"), "");
                                }
                            }
                        } catch (Exception e) {
                            // Unlike the login case, exceptions here go to onException with the
                            // exception itself rather than through handlerErrorByLoginMode.
                            if (onVKBindListener != null) {
                                onVKBindListener.onException(-101, e);
                            }
                        }
                    }
                }).start();
                break;
            case VKLoginMode.LOGIN_MODE_CHECK_INFO:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, String> parameters = new HashMap<>();
                            parameters.put("tp_code", "vk");

                            // serverId "-1" leaves server_id out; any other value is sent as it
                            // is.
                            if (!serverId.equals("-1")) {
                                parameters.put("server_id", serverId);
                            }
                            parameters.put("tp_user_id", tp_user_id);
                            String res = XinydUtils.makeRequest(Constant.platformURL, parameters, XinydMid.mid("get_player_info_by_tp_user_id"), false);
                            XinydUtils.logE("get_player_info_by_tp_user_id : " + res);
                            JSONObject resObject = new JSONObject(res);

                            int error_code = resObject.optInt("error_code", -1);
                            // error_code 0 gives onSuccess with player_info; 9 gives onFailed with
                            // the reply's player_info and error_msg; any other code, -1 when
                            // missing, gives onFailed with null player_info.
                            if (error_code == 0) {
                                String player_info = resObject.optString("player_info", "");
                                if (onVKCheckInfoListener != null) {
                                    onVKCheckInfoListener.onSuccess(player_info);
                                }
                            } else if (error_code == 9) {
                                String player_info = resObject.optString("player_info", "");
                                String error_msg = resObject.optString("error_msg", "");
                                if (onVKCheckInfoListener != null) {
                                    onVKCheckInfoListener.onFailed(player_info, error_code, error_msg);
                                }
                            } else {
                                if (onVKCheckInfoListener != null) {
                                    onVKCheckInfoListener.onFailed(null, error_code, resObject.optString("error_msg", ""));
                                }
                            }
                        } catch (Exception e) {
                            if (onVKCheckInfoListener != null) {
                                onVKCheckInfoListener.onException(e);
                            }
                        }
                    }
                }).start();
                break;
            case VKLoginMode.LOGIN_MODE_SHARE:
                // vkShare() and getVKFriendsList() read the fields stored by their public entry
                // points, so content set before login is what gets posted or fetched.
                vkShare();
                break;
            case VKLoginMode.LOGIN_MODE_GET_FRIENDS_LIST:
                getVKFriendsList();
                break;
            // Invite mode has no action here.
            case VKLoginMode.LOGIN_MODE_INVITE_FRIEND:
                break;
        }
    }

    /**
     * vk 登录/分享 调用过程中的登录模式选择
     */
    public class VKLoginMode {
        //普通登录模式
        public static final int LOGIN_MODE_NOMAL = 0;

        //账号绑定模式
        public static final int LOGIN_MODE_BIND = 1;

        //查询vk user info
        public static final int LOGIN_MODE_CHECK_INFO = 2;

        //分享
        public static final int LOGIN_MODE_SHARE = 3;

        //获取好友列表
        public static final int LOGIN_MODE_GET_FRIENDS_LIST = 4;

        //邀请好友
        public static final int LOGIN_MODE_INVITE_FRIEND = 5;
    }


}
