/*
 * Static helpers that connect the SDK's Facebook features to the platform server and the Facebook
 * Android SDK: login, account binding, token refresh, friend lists and link sharing. Most methods
 * do network work on a new background thread and Graph or dialog work on the UI thread through
 * Constant.activity. State is shared through Constant fields: fbAccessToken, isUpdateFbTokenFailed
 * and updateFbTokenMessage link getFbTokenFromServer, updateFbToken and getInvitablefriends, while
 * mXydLoginListener and isFacebookWebLogin carry a browser login from fbLogin through onNewIntent
 * to login. Results go to listener callbacks, often from a background or SDK thread.
 */
package com.bravalio.platform.android.fb;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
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
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {
    /**
     * Tag passed with the XinydDebug.log calls in this class.
     */
    public static String TAG = "FacebookUtils";
    /**
     * Loading dialog shared by fbLogin, which creates and shows it on the NewFBFunction path, and
     * login, which dismisses it; being static, a later fbLogin call replaces the reference an
     * earlier one stored.
     */
    public static Dialog waitingDialog;

    /**
     * Loads the stored Facebook token for the current user from the platform server and installs
     * it as Constant.fbAccessToken; when the server has none, answers with a non-zero error_code,
     * or the call throws, it falls back to an interactive LoginManager login asking for
     * public_profile, user_friends and email. Returns at once, since the work runs on a new
     * thread.
     */
    public static void getFbTokenFromServer() {
        // Resets the failure flag and message before the request so that a failure left from an
        // earlier attempt does not end the wait loop in getInvitablefriends straight away.
        Constant.isUpdateFbTokenFailed = false;
        Constant.updateFbTokenMessage = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XinydDebug.log(TAG, "getFbToken:ready to load fb token from server", 2);
                    Map<String, String> tpParams = new HashMap<>();
                    tpParams.put("uid", Constant.CURRENT_USER.getUserId());
                    tpParams.put("tp_app_id", Constant.fbAppID);
                    // Blocking platform call identified by XinydMid.mid("get_fb_token") with the
                    // user id and Facebook app id; getInt below throws if error_code is missing,
                    // which lands in the catch.
                    String fbInfo = XinydUtils.makeRequest(Constant.platformURL,
                            tpParams, XinydMid.mid("get_fb_token"));
                    JSONObject obj = new JSONObject(fbInfo);
                    int errorCode = obj.getInt("error_code");
                    if (errorCode == 0) {
                        String accessToken = obj.getString("access_token");
                        String tp_user_id = obj.getString("tp_user_id");
                        // Both the token string and the Facebook user id are needed to build an
                        // AccessToken; if either is empty the user is sent through a fresh login
                        // instead.
                        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(tp_user_id)) {
                            LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                                    Arrays.asList("public_profile", "user_friends", "email"));
                        } else {
                            // Builds the token locally with the fixed permission list and null for
                            // every remaining constructor argument.
                            Constant.fbAccessToken = new AccessToken(accessToken,
                                    Constant.fbAppID,
                                    tp_user_id,
                                    Arrays.asList("public_profile", "user_friends", "email"),
                                    null,null,null,null,null,null);
                        }
                    } else {
                        LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                                Arrays.asList("public_profile", "user_friends", "email"));
                    }
                } catch (Exception e) {
                    // Any failure, including network or JSON errors, falls back to the interactive
                    // login; no caller is notified from here.
                    e.printStackTrace();
                    LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                            Arrays.asList("public_profile", "user_friends", "email"));
                }
            }
        }).start();
    }

    /**
     * Delivers the user's friend list to the listener. With a token already in
     * Constant.fbAccessToken it queries at once; otherwise it starts getFbTokenFromServer and
     * polls on a second thread every 500 ms until a token appears or the failure flag is set, then
     * reports onFailed(-4005) with the stored message or queries with the new token.
     */
    public static void getInvitablefriends(final Xinyd.OnGetInvitablefriendsListener listener) {
        if (Constant.fbAccessToken == null) {
            getFbTokenFromServer();
            new Thread(){
                @Override
                public void run() {
                    // The do-while sleeps before its first check, so even a token that is already
                    // present is seen only after at least 500 ms; an interrupt is logged and
                    // polling continues.
                    do {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (Constant.fbAccessToken == null && !Constant.isUpdateFbTokenFailed);

                    // The flag is tested first, so if a token and a failure are both set by the
                    // time the loop ends, failure is reported.
                    if (Constant.isUpdateFbTokenFailed) {
                        if (listener != null) {
                            listener.onFailed(-4005, Constant.updateFbTokenMessage);
                        }
                    } else {
                        getInvitablefriendsRequest(Constant.fbAccessToken, listener);
                    }
                }
            }.start();

        } else {
            getInvitablefriendsRequest(Constant.fbAccessToken, listener);
        }
    }

    /**
     * Runs the Graph query on the UI thread. The given token is made current and an asynchronous
     * refresh is started without waiting for it, then Constant.isGetUninvitedFriends picks the
     * endpoint: the invitable_friends path or the plain friends request. Both ask for 50 entries
     * and reduce each one to an object holding picture (from picture.data.url), id and name.
     */
    public static void getInvitablefriendsRequest(final AccessToken accessToken, final Xinyd.OnGetInvitablefriendsListener listener) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(accessToken);
                AccessToken.refreshCurrentAccessTokenAsync();

                if (Constant.isGetUninvitedFriends) {
                    GraphRequest request = GraphRequest.newGraphPathRequest(
                            accessToken,
                            "/me/invitable_friends",
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    try {
                                        XinydUtils.logE("response: "+response.toString());
                                        // A missing connection or any HTTP status other than 200
                                        // is handled by starting a new interactive login; the
                                        // listener is not called on this path.
                                        if (response.getConnection() == null || response.getConnection().getResponseCode() != 200){
                                            LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                                                    Arrays.asList("public_profile", "user_friends", "email"));
                                            return;
                                        }

                                        //success
                                        JSONObject reObj = response.getJSONObject();
                                        // getJSONArray and the nested getJSONObject and getString
                                        // calls throw JSONException when a field is absent, so one
                                        // malformed entry fails the whole result through
                                        // onException.
                                        JSONArray data = reObj.getJSONArray("data");
                                        JSONObject obj;
                                        JSONArray resultArray = new JSONArray();
                                        // Example: an entry {id:"7", name:"A",
                                        // picture:{data:{url:"u"}}} becomes {picture:"u", id:"7",
                                        // name:"A"}; entries keep their order.
                                        for (int i = 0; i < data.length(); ++i) {
                                            obj = data.getJSONObject(i);
                                            String picture = obj.getJSONObject("picture").getJSONObject("data").getString("url");
                                            String id = obj.getString("id");
                                            String name = obj.getString("name");

                                            JSONObject tempObj = new JSONObject();
                                            tempObj.put("picture", picture);
                                            tempObj.put("id", id);
                                            tempObj.put("name", name);
                                            resultArray.put(tempObj);
                                        }
                                        // An empty list is reported as onFailed(-4004) rather than
                                        // onComplete with an empty array.
                                        if(resultArray.length()==0){

                                            if (listener != null) {
                                                listener.onFailed(-4004, "no invitable friends");
                                            }
                                            return;
                                        }
                                        XinydUtils.logE("resultArray : " + resultArray.toString());
                                        XinydUtils.logE("resultArray len: " + resultArray.length());
                                        if (listener != null) {
                                            listener.onComplete(resultArray);
                                        }
                                    } catch (JSONException e) {
                                        // JSON parsing errors and the IOException that
                                        // getResponseCode can throw are both passed to
                                        // onException.
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.onException(e);
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.onException(e);
                                        }
                                    }
                                }
                            });

                    // Only a page size is set here, so the endpoint returns its default fields,
                    // which the loop above expects to include picture, id and name.
                    Bundle params = new Bundle();
                    params.putString("limit", "50");
                    request.setParameters(params);
                    request.executeAsync();
                }else {
                    // Friends request whose callback receives the data array already extracted
                    // from the response.
                    GraphRequest request = GraphRequest.newMyFriendsRequest(
                            accessToken,
                            new GraphRequest.GraphJSONArrayCallback() {
                                @Override
                                public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                                    try {
                                        XinydUtils.logE("response: "+response.toString());
                                        // Same non-200 handling as the invitable_friends branch: a
                                        // new login starts and the listener is not called.
                                        if (response.getConnection().getResponseCode() != 200){
                                            LoginManager.getInstance().logInWithReadPermissions(Constant.activity,
                                                    Arrays.asList("public_profile", "user_friends", "email"));
                                            return;
                                        }

                                        //success
                                        JSONObject obj;
                                        JSONArray resultArray = new JSONArray();
                                        // Iterates the array handed to the callback rather than
                                        // reading data from the response object; the mapping and
                                        // the -4004 empty case match the branch above.
                                        for (int i = 0; i < jsonArray.length(); ++i) {
                                            obj = jsonArray.getJSONObject(i);
                                            String picture = obj.getJSONObject("picture").getJSONObject("data").getString("url");
                                            String id = obj.getString("id");
                                            String name = obj.getString("name");

                                            JSONObject tempObj = new JSONObject();
                                            tempObj.put("picture", picture);
                                            tempObj.put("id", id);
                                            tempObj.put("name", name);
                                            resultArray.put(tempObj);
                                        }
                                        if(resultArray.length()==0){
                                            if (listener != null) {
                                                listener.onFailed(-4004, "no invitable friends");
                                            }
                                            return;
                                        }

                                        XinydUtils.logE("resultArray : " + resultArray.toString());
                                        XinydUtils.logE("resultArray len: " + resultArray.length());
                                        if (listener != null) {
                                            listener.onComplete(resultArray);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.onException(e);
                                        }

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.onException(e);
                                        }
                                    }
                                }
                            });

                    Bundle params = new Bundle();
                    // Requests exactly the three fields the loop reads; without picture,
                    // getJSONObject("picture") would throw.
                    params.putString("fields", "id,name,picture");
                    params.putString("limit", "50");
                    request.setParameters(params);
                    request.executeAsync();
                }

            }
        });
    }

    /**
     * Registers a freshly obtained Facebook token with the platform server on a new thread. On
     * error_code 0 the token becomes Constant.fbAccessToken, which ends any getInvitablefriends
     * wait with a query; otherwise the message is stored and isUpdateFbTokenFailed set, which ends
     * that wait with -4005.
     */
    public static void updateFbToken(final AccessToken accessToken) {
        new Thread() {
            @Override
            public void run() {
                // accessToken must be non-null; it is read before the try block, so a failure here
                // is not caught by the handler below.
                String tpUserId = accessToken.getUserId();
                String accessTokenStr = accessToken.getToken();

                Map<String, String> tpParams = new HashMap<>();
                tpParams.put("uid", Constant.CURRENT_USER.getUserId());
                tpParams.put("tp_user_id", tpUserId);
                tpParams.put("tp_app_id", Constant.fbAppID);
                tpParams.put("tp_code", "fb");
                tpParams.put("access_token", accessTokenStr);


                try {
                    String re = XinydUtils.makeRequest(Constant.platformURL, tpParams,
                            XinydMid.mid("update_third_token"));
                    XinydUtils.logE("update third token res: " + re);
                    JSONObject rObj = new JSONObject(re);
                    // optInt with -1 makes a reply lacking error_code count as a failure instead
                    // of throwing.
                    int errorCode = rObj.optInt("error_code", -1);
                    if (errorCode == 0) {
                        //success
                        Constant.fbAccessToken = accessToken;
                    } else {
                        // On a server rejection the Facebook SDK session is also logged out so the
                        // next login starts fresh; the exception path below sets the same flag and
                        // message but does not log out.
                        Constant.updateFbTokenMessage = rObj.optString("error_msg", "unknown error");
                        Constant.isUpdateFbTokenFailed = true;
                        LoginManager.getInstance().logOut();
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null" rather
                    // than storing null.
                    Constant.updateFbTokenMessage = String.valueOf(e.getMessage());
                    Constant.isUpdateFbTokenFailed = true;
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Opens the Facebook share dialog for a link post. An empty link fails at once; otherwise
     * result callbacks are registered on Constant.callbackManager and, if the dialog can show link
     * content, the content URL, optional hashtag and optional quote are set. Success and error are
     * also recorded through XinydUtils.recordShareData with player_id and type, while cancel is
     * only forwarded.
     */
    public static void fbShare(
            final boolean useAppLink, String href, String title, String link,
            String description, String imgLink, String tag, String quote, final String player_id, final String type,
            final Xinyd.OnFbShareWithHashTagListener listener) {
        XinydUtils.logE("title: " + title + " ,link: " + link+" ,des: "+description+" ,img_link: "+imgLink);
        XinydUtils.logE("tag: " + tag + " ,quote: " + quote);
        // Checked before href is considered: even when href wraps it, link must be non-empty
        // because it becomes the redirect_url.
        if (TextUtils.isEmpty(link)) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        ShareDialog shareDialog = new ShareDialog(Constant.activity);
        // Registered before show so the result delivered through callbackManager reaches this
        // listener.
        shareDialog.registerCallback(Constant.callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                XinydUtils.logE("fb share success , getPostId: " + result.getPostId());
                if (listener != null) {
                    listener.onSuccess();
                }
                XinydUtils.recordShareData(true, player_id, type);
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                XinydUtils.logE("onError: " + error.toString());
                if (listener != null) {
                    listener.onFailed();
                }
                XinydUtils.recordShareData(false, player_id, type);
            }
        });
        // When link content cannot be shown, the method ends without calling the listener.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            try{
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
                // wrap the link in the share page of the given host
                if(!TextUtils.isEmpty(href)){
                    // Replaces link with a page under href, which is used as a plain prefix and so
                    // must end with its own separator. Example: href H/, useAppLink true and title
                    // "a b" give H/fb_share.php?use_app_link=1&title=a+b&... with the original
                    // link URL-encoded as redirect_url. A null title, description or imgLink makes
                    // URLEncoder.encode throw, which the catch turns into onFailed.
                    link = href
                            + "fb_share.php?use_app_link="+(useAppLink?1:0)
                            +"&title=" + URLEncoder.encode(title, "utf-8")
                            +"&description=" + URLEncoder.encode(description,"utf-8")
                            +"&image=" + URLEncoder.encode(imgLink, "utf-8")
                            +"&app_id=" + URLEncoder.encode(Constant.fbAppID, "utf-8")
                            +"&redirect_url=" + URLEncoder.encode(link,"utf-8");
                }
                XinydUtils.logE("contentUrl: "+link);
                linkBuilder.setContentUrl(Uri.parse(link));

                // Hashtag and quote are each added only when non-empty.
                if (!TextUtils.isEmpty(tag)) {
                    ShareHashtag hashTag = new ShareHashtag.Builder()
                            .setHashtag(tag)
                            .build();
                    linkBuilder.setShareHashtag(hashTag);
                }
                if (!TextUtils.isEmpty(quote)) {
                    linkBuilder.setQuote(quote);
                }
                shareDialog.show(linkBuilder.build());
            } catch (Exception e){
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed();
                }
            }

        }
    }

    /**
     * Links a Facebook account to the current user through NewFBFunction in bind mode, after
     * logging out of any existing Facebook session. On success the listener gets the response
     * extras; on failure it gets the short error code, message and extras. Below API 15 it only
     * logs and shows the facebook_low_api words, and the listener is not called.
     */
    public static void bindFacebookUser(final Xinyd.TpBindListener listener) {
        if(Build.VERSION.SDK_INT>= 15){
            XinydUtils.logE("use new facebook function: fb bind");
            NewFBFunction.getInstance(Constant.activity).logout();
            NewFBFunction.getInstance(Constant.activity).bind(NewFBFunction.NewFBFunctionMode.LOGIN_MODE_BIND, new FacebookInterface.OnBindCompleteListener() {
                @Override
                public void onComplete(XinydResponse response) {
                    if(response.isSuccess()){
                        // The local user record is marked TYPE_FACEBOOK only for gameID 109 or
                        // mode "normal"; mode must be non-null unless gameID is 109, which
                        // short-circuits the equals call.
                        if(Constant.gameID == 109 || Constant.mode.equals("normal")){
                            XinydUtils.logE("bind success: update user table");
                            UserDBManager.updateUserType(Constant.activity, Constant.CURRENT_USER.getUserId(),XinydUser.XinydUserType.TYPE_FACEBOOK);
                        }
                        listener.onComplete(response.getExtras());
                    }else {
                        listener.onFailed(response.getShortErrorCode(),response.getMsg(), response.getExtras());
                    }
                }
            });
        }else {
            XinydUtils.logE("facebook sdk不支持api15以下系统");
            XinydToastUtil.showMessage(Constant.activity,XinydUtils.getWords("facebook_low_api"));
        }
    }

    /**
     * Completes a browser login that fbLogin starts on API 30 and above. It acts only while
     * isFacebookWebLogin is set and clears it first, so later intents are ignored. A missing
     * intent or data URI, or a URI without a tp_code query parameter, is reported as onFail(-5001,
     * "user_canceled"); otherwise the id, name, email and access_token query parameters are handed
     * to login.
     */
    public static void onNewIntent (Intent intent) {
        if (Constant.isFacebookWebLogin) {
            Constant.isFacebookWebLogin = false;
            if (intent == null || intent.getData() == null) {
                Constant.mXydLoginListener.onFail(-5001, "user_canceled");
            } else {
                if (!TextUtils.isEmpty(intent.getData().getQueryParameter("tp_code"))) {
                    XinydUtils.logE("get third party login information from browser");

                    login(intent.getData().getQueryParameter("id"),
                            intent.getData().getQueryParameter("name"),
                            intent.getData().getQueryParameter("email"),
                            intent.getData().getQueryParameter("access_token"));
                } else {
                    Constant.mXydLoginListener.onFail(-5001, "user_canceled");
                }

            }
        }
    }

    /**
     * Shorthand that also stores the listener as Constant.mXydLoginListener.
     */
    public static void fbLogin(Xinyd.XydLoginListener xydLoginListener) {
        fbLogin(true, xydLoginListener);
    }

    /**
     * Starts a Facebook login chosen by API level. On API 30 (R) and above it opens the platform's
     * sdk_login page in a browser, and the result returns through onNewIntent and login, which
     * report to Constant.mXydLoginListener, set on this path regardless of isBindBandle. On API 15
     * to 29 NewFBFunction logs in behind a loading dialog and reports straight to
     * xydLoginListener. Below 15 it only shows the facebook_low_api words.
     */
    public static void fbLogin(boolean isBindBandle, Xinyd.XydLoginListener xydLoginListener) {
        boolean isInitFinish = Constant.isStartUpFinished;
        // When true, the listener is kept in Constant.mXydLoginListener, the field that login and
        // onNewIntent report to.
        if(isBindBandle){
            Constant.mXydLoginListener = xydLoginListener;
        }

        //web login
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Constant.mXydLoginListener = xydLoginListener;
            // The query carries gameID, deviceID, tp_code fb and a fixed sdk_version, concatenated
            // without URL encoding.
            String url = Constant.platformURL + "login/sdk_login?game_id=" + Constant.gameID +
                    "&tp_code=fb&device_id=" + Constant.deviceID + "&sdk_version=1.201207.1";
            XinydUtils.logE("url --> " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Set before the activity starts so onNewIntent accepts the returning intent.
            Constant.isFacebookWebLogin = true;
            Constant.activity.startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= 15) {
            // Created on the calling thread, then shown on the UI thread unless mode is
            // anonymous_only; errors while showing are ignored.
            waitingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"));
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (waitingDialog != null && !waitingDialog.isShowing()) {
                            if (!Constant.mode.equals("anonymous_only")) {
                                waitingDialog.show();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
            XinydUtils.logE("use new facebook function: fb login");
            NewFBFunction.getInstance(Constant.activity).login(NewFBFunction.NewFBFunctionMode.LOGIN_MODE_NORMAL, new FacebookInterface.FbLoginListener() {
                @Override
                public void onComplete(XinydResponse response) {
                    XinydDebug.log(TAG, "facebook login result:error_code" + response.getErrorCodeHex(), 5);
                    // The listener is called before the dialog is dismissed, with
                    // Constant.CURRENT_USER as it stands when NewFBFunction completes.
                    xydLoginListener.onComplete(response, Constant.CURRENT_USER);
                    if (waitingDialog  != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                }
            });
        } else {
            XinydUtils.logE("facebook sdk不支持api15以下系统");
            XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("facebook_low_api"));
        }
    }

    /**
     * Runs a fresh Facebook login in update-token mode, after logging out, and forwards the
     * outcome to the listener; a null listener ends the call at once, and onError passes on the
     * message but drops errorCode. Below API 15 only the facebook_low_api words are shown.
     */
    public static void fbLoginToUpdateToken(final Xinyd.OnUpdateFBTokenListener listener){
        if (listener == null) {
            XinydUtils.logE("OnUpdateFBTokenListener is null");
            return;
        }
        if(Build.VERSION.SDK_INT>= 15){
            XinydUtils.logE("use new facebook function: update token");
            NewFBFunction.getInstance(Constant.activity).logout();
            NewFBFunction.getInstance(Constant.activity).updateToken(NewFBFunction.NewFBFunctionMode.LOGIN_MODE_UPDATE_TOKEN,new FacebookInterface.OnUpdateTokenListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    listener.onError(errorMessage);
                }

                @Override
                public void onCancel() {
                     listener.onCancel();
                }
            });
        }else {
            XinydUtils.logE("facebook sdk不支持api15以下系统");
            XinydToastUtil.showMessage(Constant.activity,XinydUtils.getWords("facebook_low_api"));
        }
    }

    /**
     * Signs the user into the platform with Facebook identity data on a new thread. It dismisses
     * the shared waiting dialog, then posts tp_user_login with the Facebook id, access token, app
     * and game ids and a tp_data JSON of name, email and an empty gender.
     */
    public static void login(String id,String name,String email,String access_token) {
        if (FacebookUtils.waitingDialog != null && FacebookUtils.waitingDialog.isShowing()) {
            FacebookUtils.waitingDialog.dismiss();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // org.json drops a key whose value is null, so a null name or email is simply
                    // left out of tp_data.
                    JSONObject data = new JSONObject();
                    data.put("name", name);
                    data.put("email", email);
                    data.put("gender", "");

                    Map<String, String> tpParams = new HashMap<>();
                    tpParams.put("tp_code", "fb");
                    tpParams.put("tp_data", data.toString());
                    tpParams.put("tp_user_id", id);
                    tpParams.put("game_id", String.valueOf(Constant.gameID));
                    tpParams.put("tp_app_id", Constant.fbAppID);
                    tpParams.put("access_token", access_token);

                    // Cleared before the request, so the session stays cleared even when the
                    // request fails.
                    Constant.CURRENT_USER.getSession().clearSession();
                    String tpLoginResult = XinydUtils.makeRequest(Constant.platformURL,
                            tpParams, XinydMid.mid("tp_user_login"));
                    XinydUtils.logE("tp_user_login res: " + tpLoginResult);
                    JSONObject resObj = new JSONObject(tpLoginResult);

                    // getInt throws on a missing error_code, which goes to the catch and reports
                    // the exception response.
                    int errorCode = resObj.getInt("error_code");

                    if (errorCode == 0) {
                        SDKLog.writeLogTOFile("new facebook login success, result: "
                                + resObj.toString(), 0);
                        XinydDebug.log(TAG, "facebook normal login success", 2);
                        // On success a new XinydUser replaces Constant.CURRENT_USER and is saved
                        // to the user database; its session comes from XinydUtils.getLoginSession
                        // with the same parameters and mid, and its last login time is in seconds.
                        String userID = resObj.getString("uid");
                        XinydUser returnUser = new XinydUser();
                        returnUser.setUserId(userID);
                        returnUser.setSession(XinydUtils.getLoginSession(tpParams, XinydMid.mid("tp_user_login"), 0));
                        returnUser.setLastLoginTime(System.currentTimeMillis() / 1000);
                        returnUser.setUserType(XinydUser.XinydUserType.TYPE_FACEBOOK);
                        returnUser.addTpUser(XinydUser.XinydUserType.TYPE_FACEBOOK, id, data.toString());
                        Constant.CURRENT_USER = returnUser;
                        UserDBManager.insertUser(Constant.activity, returnUser);
                        // is_reg of 1 means registration tracking; any other value, including a
                        // missing field read as -1, means login tracking.
                        int is_reg = resObj.optInt("is_reg", -1);
                        if (is_reg == 1) {
                            XinydTracking.registerTracking(returnUser);
                        } else {
                            XinydTracking.loginTracking(returnUser);
                        }
                        if (Constant.mXydLoginListener != null) {
                            // The response code puts XinydMid.mid("tp_user_login") above the low
                            // 16 bits and 0 in them; a mid of 3, for example, gives 3 << 16 | 0 =
                            // 196608. The failure paths use the same layout with 0x11b and 0x111e.
                            Constant.mXydLoginListener.onComplete(new XinydResponse(
                                            XinydMid.mid("tp_user_login") << 16 | 0,
                                            "login success", null),
                                    Constant.CURRENT_USER);
                        }

                    } else {
                        SDKLog.writeLogTOFile("new facebook login failed, result: "
                                + resObj.toString(), 0);
                        XinydUtils.logE("fb login error_code != 0");
                        String errorMsg = resObj.optString("error_msg", "login fail");
                        XinydDebug.log(TAG, "error_code != 0", 2);
                        // Failure reports the unchanged user object, whose session was cleared
                        // above, with the server's error_msg or "login fail" when it is absent.
                        Constant.mXydLoginListener.onComplete(new XinydResponse(
                                XinydMid.mid("tp_user_login") << 16 | 0x11b, errorMsg, null), Constant.CURRENT_USER);
                    }

                } catch (Exception e) {
                    // Any exception, including network and JSON errors, is written to the log file
                    // and reported with the localized exception words.
                    SDKLog.writeLogTOFile("new facebook login failed exception", 0);
                    if (Constant.mXydLoginListener != null) {
                        Constant.mXydLoginListener.onComplete(new XinydResponse(
                                XinydMid.mid("tp_user_login") << 16 | 0x111e,
                                XinydUtils.getWords("exception"), null), Constant.CURRENT_USER);
                    }
                }
            }
        }).start();
    }

}
