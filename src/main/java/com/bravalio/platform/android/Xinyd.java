/*
 * Gives a game one static entry point for SDK setup, Activity lifecycle forwarding, login and
 * third-party binding, sharing, photo picking, tracking, push registration and in-app purchases,
 * nearly all of it handed to provider helpers and a shared utility class. State is shared only
 * through static fields of Constant: the current activity, the login mode, startup flags, and the
 * listeners that later callbacks read. Most entry points call checkInit and pass on its
 * before-init exception, so init must run first. Activities launched for a result report back
 * through xinydOnActivityResult, which the host must forward and which routes each request code to
 * the listener the launching method stored.
 */
package com.bravalio.platform.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.bravalio.platform.android.amazon.AmazonFunction;
import com.bravalio.platform.android.amazon.AmazonPurchasing;
import com.bravalio.platform.android.amazon.notification.AmazonServerHandler;
import com.bravalio.platform.android.aumarket.AuMarketHelper;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.extra.ExtraParamsProvider;
import com.bravalio.platform.android.fb.FacebookUtils;
import com.bravalio.platform.android.fb.NewFBFunction;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.helper.GameHelperDocumentActivity;
import com.bravalio.platform.android.line.LineFunction;
import com.bravalio.platform.android.login.LoginView;
import com.bravalio.platform.android.login.oversea.LoginManager;
import com.bravalio.platform.android.mafia.MafiaChatImageWindow;
import com.bravalio.platform.android.mafia.MafiaForumActivity;
import com.bravalio.platform.android.model.PingResult;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.pay.XinydPay;
import com.bravalio.platform.android.track.utils.TrackUtils;
import com.bravalio.platform.android.twitter.TwitterFunction;
import com.bravalio.platform.android.utility.OneStorePurchase;
import com.bravalio.platform.android.utility.PermissionManager;
import com.bravalio.platform.android.utility.PhotoClipWindow;
import com.bravalio.platform.android.utility.Ping;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydGoogleUtils;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.utility.emulatorchecker.EmulatorChecker;
import com.bravalio.platform.android.vk.VKFriend;
import com.bravalio.platform.android.vk.VKFunction;
import com.bravalio.platform.android.weibo.WeiboFunction;
import com.bravalio.platform.android.weixin.WeixinFunction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and nested types, and its private empty constructor keeps it from
 * being instantiated.
 */
public final class Xinyd {
    
    private final static String TAG = "Xinyd";
    
    /**
     * A non-static inner class can declare these fields because each is a compile-time constant.
     * The identifiers are not contiguous, so compare against the named constants rather than
     * numeric ranges.
     */
    public class Platform {
        public static final int GAME168 = 1;
        public static final int VNWEBGAME = 2;
        public static final int THWEBGAME = 3;
        public static final int YYSG123 = 59;
        public static final int KRWEBGAME = 58;
        public static final int COCO2GAMES = 60;
        public static final int YOTTAGAMES = 61;
        public static final int LOVAGAMES = 63;
        public static final int DELOVAGAME = 64;
        public static final int YOTTA168 = 66;
        public static final int MANGALOANDAU = 53;
        public static final int POCKETSUMMONERS = 55;
        public static final int QIQIWU = 56;
        public static final int ELDERO = 29;
        public static final int IDGAMELAND = 38;
        public static final int TEST = 40;
        public static final int GAME168_TEST = 111;
        public static final int VNWEB_TEST = 112;
        public static final int CARO_TEST = 129;
        public static final int KRWEB_TEST = 158;
        public static final int COCO2_TEST = 160;
        public static final int YOTTA_TEST = 161;
        public static final int BAISHU = 1044792;
        public static final int JIMU = 1045045;
        public static final int JIMU_WAI = 1045046;
        public static final int TAIWAN168_TEST = 1045047;
        public static final int YISA_234 = 1045044;
        public static final int YUNBOOU_233 = 1045043;
        public static final int SHENGXIAO_245 = 1045061;
    }
    
    /**
     * Locale-style codes. setLanguage switches only to a code that has an entry in Constant.words
     * and silently ignores any other. LANG_DEFAULT and LANG_EN hold the same string, so they
     * select the same word table.
     */
    public class Language {
        public static final String LANG_DEFAULT = "en_EN";
        public static final String LANG_US = "en_US";
        public static final String LANG_KR = "ko_KR";
        public static final String LANG_VN = "vn_VN";
        public static final String LANG_PT = "pt_BR";
        public static final String LANG_ES = "es_ES";
        public static final String LANG_TH = "th_TH";
        public static final String LANG_ZH_TW = "zh_TW";
        public static final String LANG_ZH_CN = "zh_CN";
        public static final String LANG_JP = "ja_JP";
        public static final String LANG_FR = "fr_FR";
        public static final String LANG_DE = "de_DE";
        public static final String LANG_INDO = "id_ID";
        public static final String LANG_RU = "ru_RU";
        public static final String LANG_IT = "it_IT";
        public static final String LANG_TR = "tr_TR";
        public static final String LANG_AR = "ar_SA";
        public static final String LANG_EN = "en_EN";
    }
    
    /**
     * Login modes are compared with Constant.mode through equals in login, showLoginView,
     * afterAutoLogin and doGooglePurchase. setMode accepts normal, cn_channel and anonymous_only.
     * MODE_CN falls to its default branch and becomes normal, so setMode cannot select the cn
     * login view.
     */
    public class Mode {

        public static final String MODE_NORMAL = "normal";

        public static final String MODE_CN_CHANNEL = "cn_channel";

        /**
         * 匿名登录
         */
        public static final String MODE_ANONYMOUS_ONLY = "anonymous_only";

        public static final String MODE_CN = "cn";

    }
    
    /**
     * Channel strings matched by the switch in tpBind. An unmatched string reaches the default
     * branch, and no listener method is called. DEVICE carries the value "anonymous".
     */
    public class TpTypes {
        public static final String AMAZON = "amazon";
        public static final String DEVICE = "anonymous";
        public static final String FACEBOOK = "fb";
        public static final String GOOGLE = "google";
        public static final String GOOGLE_PLAY_GAMES = "gpg";
        public static final String LINE = "line";
        public static final String MOBILE = "mobile";
        public static final String TWITTER = "twitter";
        public static final String VK = "vk";
    }
    
    /**
     * showLoginView and guestLogin store this listener in Constant.mXydLoginListener before any UI
     * appears, so the login flow has the most recently registered listener to report to.
     */
    public interface XydLoginListener {
        void onComplete(XinydResponse response, XinydUser user);

        void onException(XinydLoginException e);

        void onFail(int errorCode, String errorMessage);
    }
    
    /**
     * tpBind reports its own guard failures through onException. It passes -401 with an
     * IOException when startup has not finished, and -3001 with a NullPointerException when no
     * user is logged in.
     */
    public interface TpBindListener {
        void onComplete(String data);

        void onException(int errorCode, Exception e);

        void onFailed(int errorCode, String errorMessage, String data);
    }
    
    public interface TpUnbindListener {
        void onComplete();

        void onFailed(int errorCode, String errorMessage);
    }
    
    /**
     * onFailed receives Constant.refusedCode, which requestPermission sets to 2 or 1 just before
     * the system request. If an exception comes before that assignment, the value left by an
     * earlier call is passed.
     */
    public interface OnRequestPermissionListener {
        void onFailed(int refusedCode);

        void onSuccess();
    }
    
    /**
     * checkPermission calls exactly one of these methods per call, or none when the listener is
     * null. The order of the decision is described on that method.
     */
    public interface OnCheckPermissionListener {
        void onHasPermission();

        void onNoTips();

        void onNotRequest();

        void onRefusedOnce();
    }
    
    public interface OnFbShareWithHashTagListener {
        void onCancel();

        void onFailed();

        void onSuccess();
    }
    
    public interface OnTwitterShareListener {
        void onCancel();

        void onFailure();

        void onSuccess();
    }
    
    public interface OnVKShareListener {
        void onCancel();

        void onFailure();

        void onSuccess();
    }
    
    /**
     * Answered from xinydOnActivityResult for request code 529: onError for RESULT_CANCELED, and
     * onFinished for every other result code.
     */
    public interface OnCloseHelperActivityListener {
        void onError();

        void onFinished();
    }
    
    public interface OnUpdateFBTokenListener {
        void onSuccess();

        void onCancel();

        void onError(String errorMessage);
    }
    
    public interface GetBindedTpTypesListener {
        void onComplete(String data);

        void onFailed(int errorCode, String errorMessage);
    }
    
    public interface OnUploadGameLogFileListener {
        void onSuccess();

        void onFailed(String errorCode);
    }
    
    public interface OnReportPingResultListener {
        void onComplete(JSONArray pingResultArray);
    }
    
    public interface GetTpUserGameInfoListener {
        void onSuccess(String data);

        void onFailed(String type, int status, String errorMessage);

        void onException(Exception e);
    }
    
    /**
     * takePhoto calls onNoSDCard both when external storage is not mounted and when camera or
     * write permission is missing, so the callback alone cannot tell the two cases apart.
     */
    public interface OnHeadPortraitListener {
        void onComplete(String path);

        void onNoSDCard();

        void onFailed();
    }
    
    /**
     * takePhotoForMessage calls onFailed for unmounted storage, missing permissions or a launch
     * that throws. xinydOnActivityResult calls it when decoding the photo returned with code 521
     * throws.
     */
    public interface OnGetMessageImageListener {
        void onFailed();

        void onCompleted(String path);
    }
    
    public interface OnGetInvitablefriendsListener {
        void onComplete(JSONArray friendArray);

        void onFailed(int code, String message);

        void onException(Exception e);
    }
    
    public interface OnGetVKFriendsListListener {
        void onComplete(ArrayList<VKFriend> friendsList);

        void onFailure(String error);
    }
    
    public interface OnFbInviteFriendsListener {
        void onSuccess();

        void onFailed(int errorCode, String errorMessage);
    }
    
    public interface OnGetDeviceAndOSInfosListener {
        void onComplete(JSONObject deviceInfo);
    }
    
    /**
     * Answered for the forum request code: onClose on RESULT_CANCELED, and onJumpTo on result code
     * 528 with the "params" extra, or an empty string when that extra is empty.
     */
    public interface OnCloseMafiaForumActivityListener {
        void onClose();

        void onJumpTo(String actionSequence);
    }
    
    public interface OnSelectChatImageListener {
        void onFailed();

        void onSuccess(int selectSize, int realSize, String filePath);
    }
    
    /**
     * xinydOnActivityResult calls onSuccess whenever the share chooser returns, whatever the
     * result code, so a cancelled share is reported the same way.
     */
    public interface InstagramShareListener {
        abstract void onSuccess();
    }
    
    public interface onCheckSpecialOrderListener {
        void onSuccessed(String roleId, String productId, int status);
        void onFailed(String message);
    }

    /**
     * Private and empty, and the gameId argument is never read.
     */
    private Xinyd(String gameId) {
    }
    
    /**
     * shutdownNow interrupts running ping work and drops queued tasks. Setting the field to null
     * afterwards makes a second call a no-op.
     */
    public static void shutdownPingAction() {
        if (Constant.singleThreadExecutor != null) {
            Constant.singleThreadExecutor.shutdownNow();
            Constant.singleThreadExecutor = null;
        }
    }
    
    /**
     * Picks one callback. If every permission is granted, it calls onHasPermission. Otherwise, if
     * a rationale should be shown, it calls onRefusedOnce. Otherwise, a stored status of -1 for
     * any permission gives onNotRequest, and no such status gives onNoTips. Example: CAMERA
     * granted, WRITE not, no rationale, stored statuses 1 and 1, so the result is onNoTips. An
     * empty array skips the loop and reports onHasPermission. A null array throws
     * NullPointerException.
     */
    public static void checkPermission(String[] permissions, OnCheckPermissionListener onCheckPermissionListener) {
        boolean hasPermission = true;
        for (int i = 0; i < permissions.length; i++) {
            if (!XinydUtils.selfPermissionGranted(permissions[i])) {
                hasPermission = false;
                break;
            }
        }
        if (hasPermission) {
            if (onCheckPermissionListener != null) {
                onCheckPermissionListener.onHasPermission();
            }
        } else {
            // The rationale check receives the whole array, granted permissions included, not only
            // the missing ones.
            if (XinydUtils.shouldShowRequest(Constant.activity, permissions)) {
                if (onCheckPermissionListener != null) {
                    onCheckPermissionListener.onRefusedOnce();
                }
            } else {
                boolean refused = false;
                for (int i = 0; i < permissions.length; i++) {
                    // Reads the per-permission status that requestPermission records with
                    // insertPermissionStatus. The scan stops at the first -1.
                    int permissionStatus = PermissionManager.selectPermissionStatus(Constant.activity, permissions[i]);
                    if (permissionStatus == -1) {
                        refused = true;
                        break;
                    }
                }
                if (refused) {
                    if (onCheckPermissionListener != null) {
                        onCheckPermissionListener.onNotRequest();
                    }
                } else {
                    if (onCheckPermissionListener != null) {
                        onCheckPermissionListener.onNoTips();
                    }
                }
            }
        }
    }
    
    /**
     * A null listener returns before any status is recorded or any request is made, so nothing at
     * all is reported.
     */
    public static void requestPermission(String[] permissions, int requestCode, OnRequestPermissionListener onRequestPermissionListener) {
        if (onRequestPermissionListener == null) {
            return;
        }
        try {
            // Kept in a static field, replacing any listener from an earlier call. This method
            // itself calls the listener directly only in the all-granted and exception cases.
            Constant.onRequestPermissionListener = onRequestPermissionListener;
            ArrayList<String> permissionsList = new ArrayList<String>();
            for (String permission : permissions) {
                // Every listed permission gets status 1 recorded before its grant check, whether
                // granted or not. checkPermission later reads this status when choosing between
                // onNotRequest and onNoTips.
                PermissionManager.insertPermissionStatus(Constant.activity, permission, 1);
                if (!XinydUtils.selfPermissionGranted(permission)) {
                    permissionsList.add(permission);
                }
            }
            // Only missing permissions are requested. Example: [CAMERA, WRITE] with CAMERA already
            // granted asks for WRITE alone. If both are granted, no dialog appears and onSuccess
            // fires at once on the calling thread.
            if (permissionsList.size() > 0) {
                // Both branches make the same system request. They differ only in the refusedCode
                // kept for failure reporting: 2 when a rationale should be shown, 1 otherwise.
                if (XinydUtils.shouldShowRequest(Constant.activity, permissionsList.toArray(new String[permissionsList.size()]))) {
                    Constant.refusedCode = 2;
                    ActivityCompat.requestPermissions(Constant.activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
                } else {
                    Constant.refusedCode = 1;
                    ActivityCompat.requestPermissions(Constant.activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
                }
            } else {
                if (onRequestPermissionListener != null) {
                    onRequestPermissionListener.onSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The code passed here is whatever was stored last, which can come from an earlier
            // call if the exception happened before the assignment above.
            onRequestPermissionListener.onFailed(Constant.refusedCode);
        }
    }

    /**
     * @Function: 初始化
     *
     * @param activity 注入所需要一个activity
     * @param gameID 游戏id
     * @param gameKey 游戏key 
     * @param isDebug 是否调试模式
     * @param mode 登录模式
     */
    public static void init(Activity activity, int gameID, String gameKey, int promoterCode, String channel, String version, boolean isDebug, String mode, String pname, String gamePackageName) {
        // Forwards every argument unchanged to the utility init, with no checks or defaults
        // applied here.
        XinydUtils.init(activity, gameID, gameKey, promoterCode, channel, version, isDebug, mode, pname, gamePackageName);
    }
    
    /**
     * 初始化接口
     * @param activity 注入所需要一个activity
     * @param gameId 游戏id
     * @param gameKey 游戏key 
     * @param debug 是否调试模式
     */
    public static void init(Activity activity, int gameId, String gameKey, int promoter, String channel, String version, boolean debug) {
        // Fills in mode "normal" and uses the activity's package name for both name arguments. A
        // null activity throws NullPointerException before anything is forwarded.
        init(activity, gameId, gameKey, promoter, channel, version, debug, "normal", activity.getPackageName(), activity.getPackageName());
    }

    /**
     * 萌焰登录
     */
    public static void mafiaLogin(final XydLoginListener listener, final boolean isFbFastLogin) throws XinydCallMethodBeforeInitException {
        // Goes straight to loginAutoProcessing, without the init check, null-listener guard or
        // startup wait that login performs.
        XinydUtils.loginAutoProcessing(listener, isFbFastLogin);
    }

    /**
     * Same body as mafiaLogin, so either name reaches loginAutoProcessing with the same arguments.
     */
    public static void loginAfterWaiting(final XydLoginListener listener, final boolean isFbFastLogin)
            throws XinydCallMethodBeforeInitException {
        XinydUtils.loginAutoProcessing(listener, isFbFastLogin);
    }

    /**
     * 打开登录界面
     */
    public static void login(final XydLoginListener listener, final boolean isFbFastLogin)
            throws XinydCallMethodBeforeInitException {
        Log.d("Xinyd", "尝试登录");
        // The init check runs before the listener check, so an uninitialized SDK throws even when
        // the listener is null.
        XinydUtils.checkInit();
        // A null listener ends the call with an error log, no login UI and no callback.
        if (listener == null) {
            Log.e("Xinyd", "登录回调为空");
            return;
        }
        // The loading dialog is built on the calling thread in both branches but is shown only on
        // the waiting path below.
        final Dialog dialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"));
        // When startup has already finished, the login view is requested on the calling thread.
        // showLoginView posts the normal-mode and cn-mode UI to the UI thread itself.
        if (Constant.isStartUpFinished) {
            try {
                Log.d("Xinyd", "显示登录界面");
                Xinyd.showLoginView(listener, isFbFastLogin);
            } catch (XinydLoginException e) {
                e.printStackTrace();
            }
        } else {
            // sdk初始化未完成，显示loading框
            Log.d("Xinyd", "startup未完成，转圈");
            // No spinner is shown in anonymous-only mode, but the wait below still runs.
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null
                            && !dialog.isShowing()
                            && !Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY)) {
                        dialog.show();
                    }
                }
            });
            // Polls every 500 ms and exits when (startup finished or mode is anonymous-only) and
            // (package info finished or mode is not anonymous-only). So normal mode waits only for
            // startup, and anonymous-only mode waits only for package info. If the awaited flag
            // never turns true, the thread never ends and the spinner stays up. An interrupt is
            // printed and the loop goes on.
            new Thread() {

                @Override
                public void run() {
                    while (true) {
                        try {
                            sleep(500);
                            Log.d("Xinyd", "初始化未完成，等待");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if ((Constant.isStartUpFinished || Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY))
                                && (Constant.isGetGamePackageInfoFinished || !Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY))) {
                            break;
                        }
                    }
                    // Dismissing the spinner and showing the login view happen together on the UI
                    // thread. A XinydLoginException is only printed, and the listener hears
                    // nothing about it.
                    Constant.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                Xinyd.showLoginView(listener, isFbFastLogin);
                            } catch (XinydLoginException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * 根据登录模式展示登录界面
     * @throws XinydLoginException
     */
    public static void showLoginView(boolean isActived,
            final XydLoginListener listener, boolean isFbFastLogin) throws XinydLoginException {
        // Stores the listener before branching, so every branch, the activated one included,
        // leaves it in the shared field. isFbFastLogin is passed in but not read in this method.
        Constant.mXydLoginListener = listener;
        XinydUtils.logE("login mode:" + Constant.mode);
        SDKLog.writeLogTOFile("show login view, isActived: " + isActived, 0);
        // When isActived is true, the posted runnable is empty, so the call ends with the listener
        // stored and no view shown.
        if (isActived) {
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 已激活时不做处理
                }
            });
        } else {
            // Normal and cn modes build their views on the UI thread, while anonymous-only mode
            // calls annoyLogin on the calling thread. cn_channel and any other mode match no
            // branch, so nothing is shown and the listener is not called here.
            if (Constant.mode.equals(Mode.MODE_NORMAL)) {
                Constant.activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        new LoginManager(Constant.activity).showLoginView(false);
                    }
                });
            } else if (Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY)) {
                XinydUtils.annoyLogin();
            } else if (Constant.mode.equals(Mode.MODE_CN)) {
                Constant.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new LoginView(Constant.activity).login();
                    }
                });
            }
        }
    }

    /**
     * Reports the chosen server for the current user. Constant.CURRENT_USER must be set, because a
     * null user throws NullPointerException before the try block. player_id is sent only when
     * non-empty, and request failures are only printed.
     */
    public static void selectServer(int serverId, String playerId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("server_internal_id", String.valueOf(serverId));
        params.put("uid", Constant.CURRENT_USER.getUserId());
        if (!TextUtils.isEmpty(playerId)) {
            params.put("player_id", playerId);
        }
        try {
            XinydUtils.makeRequest(Constant.platformURL, params, "update_played_server");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示登录界面
     *
     * @throws XinydLoginException
     */
    private static void showLoginView(final XydLoginListener listener, final boolean isFbFastLogin)
            throws XinydLoginException {
        // Passes isActived as false, so this path always reaches the mode dispatch.
        Xinyd.showLoginView(false, listener, isFbFastLogin);
    }

    /**
     * Unlike the one-argument guestLogin, this opens the LoginManager view on the UI thread and
     * passes isGuestAutoLogin through. The listener goes into the shared field first, as in
     * showLoginView.
     */
    public static void guestLogin(final XydLoginListener listener, final boolean isGuestAutoLogin) {
        Constant.mXydLoginListener = listener;
        Constant.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new LoginManager(Constant.activity).showLoginView(isGuestAutoLogin);
            }
        });
    }

    /**
     * 弹出绑定邮箱地址界面
     */
    public static void bindEmail(final LoginManager.DoRequestListener listener) {
        // Builds a fresh LoginManager on the current activity for each call, with no init check
        // and no hop to the UI thread.
        new LoginManager(Constant.activity).bindEmailView(listener);
    }

    /**
     * 弹出更改绑定邮箱界面
     */
    public static void changeBindEmail(final LoginManager.DoRequestListener listener) {
        // Builds a fresh LoginManager for each call, like bindEmail, and reports only through the
        // given listener.
        new LoginManager(Constant.activity).changeBindEmailView(listener);
    }

    /**
     * chooseAccount
     */
    public static void chooseAccount(final XydLoginListener listener) {
        // Hands the listener straight to the view; unlike showLoginView, it does not store it in
        // the shared field.
        new LoginManager(Constant.activity).showChooseAccountView(listener);
    }

    // 设置Activity
    public static void setActivity(Activity activity) throws XinydCallMethodBeforeInitException {
        // Replaces the activity that later calls use for dialogs, UI-thread posts and
        // startActivityForResult. Results then arrive at the new activity, which must forward them
        // to xinydOnActivityResult.
        XinydUtils.checkInit();
        Constant.activity = activity;
    }

    // 设置debug模式
    public static void setDebugMode(boolean debug) throws XinydCallMethodBeforeInitException {
        // A debug value of true maps to XinydDebug level 0 and false to level 1, and the flag
        // itself is kept in Constant.isDebugMode.
        XinydUtils.checkInit();
        Constant.isDebugMode = debug;
        if (debug) {
            XinydDebug.setDebugMode(0);
        } else {
            XinydDebug.setDebugMode(1);
        }
    }

    // 设置语言
    public static void setLanguage(String lang) throws XinydCallMethodBeforeInitException {
        // A code with no word table is ignored silently, leaving both the language and
        // help_system_list unchanged.
        XinydUtils.checkInit();
        if (Constant.words.get(lang) != null){
            Constant.language = lang;
            Constant.help_system_list = null;
        }
    }

    // 设置登录模式
    public static void setMode(String mode) throws XinydCallMethodBeforeInitException {
        // A null mode throws NullPointerException from the string switch. Any unlisted value,
        // MODE_CN included, becomes normal.
        XinydUtils.checkInit();
        switch (mode) {
            case Mode.MODE_NORMAL:
                Constant.mode = Mode.MODE_NORMAL;
                break;
            case Mode.MODE_CN_CHANNEL:
                Constant.mode = Mode.MODE_CN_CHANNEL;
                break;
            case Mode.MODE_ANONYMOUS_ONLY:
                Constant.mode = Mode.MODE_ANONYMOUS_ONLY;
                break;
            default:
                Constant.mode = Mode.MODE_NORMAL;
                break;
        }
    }

    // startup
    public static void startup() throws XinydCallMethodBeforeInitException {
        // Logs the current finished flag before the init check, then hands off to the utility
        // startup. login, tpBind and doGooglePurchase wait on or test Constant.isStartUpFinished.
        Log.e("xydSDK", "startup " + Constant.isStartUpFinished);
        XinydUtils.checkInit();
        XinydUtils.startup();
    }

    // getGamePackageInfo
    public static void getGamePackageInfo(final XinydUtils.OnGetGamePackageInfoListener onGetGamePackageInfoListener) throws XinydCallMethodBeforeInitException {
        // Only the init check runs on the caller's thread, and the fetch runs on a new thread.
        // login and afterAutoLogin poll Constant.isGetGamePackageInfoFinished in anonymous-only
        // mode.
        XinydUtils.checkInit();
        new Thread() {
            public void run() {
                Log.e("xydSDK", "getGamePackageInfo " + Constant.isGetGamePackageInfoFinished);
                XinydUtils.getGamePackageInfo(onGetGamePackageInfoListener);
            }
        }.start();
    }

    // 匿名自动登录table登录
    public static void afterAutoLogin() throws XinydCallMethodBeforeInitException {
        // Delegates with isWithoutTable set to false.
        afterAutoLogin(false);
    }

    // 匿名自动登录直接登录
    public static void afterAutoLogin(final boolean isWithoutTable) throws XinydCallMethodBeforeInitException {
        // The loop condition reduces to: keep waiting while package info is unfinished and the
        // mode is anonymous-only. Example: normal mode exits after the first 500 ms sleep, while
        // anonymous-only mode waits until the flag is set, or forever if it never is. The wait
        // always includes at least one sleep.
        XinydUtils.checkInit();
        new Thread() {
            public void run() {
                while (true) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!(!Constant.isGetGamePackageInfoFinished && Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY))) {
                        break;
                    }
                }
                XinydUtils.afterAutoLogin(isWithoutTable);
            }
        }.start();
    }

    // Application OnCreate
    public static void xinydOnApplicationCreate(Application application) {

    }
    
    // global OnCreate
    public static void xinydOnCreate(Bundle savedInstanceState) throws XinydCallMethodBeforeInitException {
        // Reports a notification click from the launching intent. Each optional SDK is then
        // initialized only if its marker class loads. Class.forName throws ClassNotFoundException
        // when a library is absent, and the catch logs it. Any other exception from an initializer
        // lands in the same catch and is logged the same way. Facebook setup is also skipped below
        // API 15.
        XinydUtils.logE("Activity onCreate");
        XinydUtils.checkInit();
        if (Constant.activity != null) {
            XinydUtils.reportNotificationClick(Constant.activity.getIntent());
        } 
        try {
            Class.forName("com.facebook.FacebookSdk");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                NewFBFunction.getInstance(Constant.activity).initFacebookSDK();
            }
        } catch (Exception e) {
            XinydUtils.logE("no facebook sdk");
        }
        try {
            Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizeRequest");
            XinydUtils.logE("has amazon sdk");
            AmazonFunction.getInstance(Constant.activity).initAmazon();
        } catch (Exception e) {
            XinydUtils.logE("no amazon sdk");
        }
        try {
            Class.forName("com.amazon.device.iap.PurchasingService");
            AmazonPurchasing.initAmazonPay();
        } catch (Exception e) {
            XinydUtils.logE("no amazon pay sdk");
        }
    }
    
    // global OnStart
    public static void xinydOnStart() throws XinydCallMethodBeforeInitException {
        // Only logs and runs the init check.
        XinydUtils.logE("Activity onStart");
        XinydUtils.checkInit();
    }
    
    // global OnResume
    public static void xinydOnResume() throws XinydCallMethodBeforeInitException {
        // When a Facebook login is marked in progress, a background thread clears both the login
        // and listener flags after 15 seconds, whether or not the login has finished. Each resume
        // while the flag is set starts another such thread.
        XinydUtils.logE("Activity onResume");
        XinydUtils.checkInit();
        if (Constant.isIntoFbLogin) {
            XinydUtils.logE("before waiting is into fb login: " + Constant.isIntoFbLogin);
            XinydUtils.logE("before waiting is into fb login listener: " + Constant.isIntoFbListener);
            new Thread() {
                public void run() {
                    try {
                        sleep(15000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    XinydUtils.logE("after waiting is into fb login: " + Constant.isIntoFbLogin);
                    XinydUtils.logE("after waiting is into fb login listener: " + Constant.isIntoFbListener);
                    Constant.isIntoFbListener = false;
                    Constant.isIntoFbLogin = false;
                }
            }.start();
        } 
        // The Amazon login and purchasing resume steps run only when their SDK classes load. A
        // missing class is logged, not thrown.
        try {
            Class.forName("com.amazon.identity.auth.device.api.workflow.RequestContext");
            AmazonFunction.getInstance(Constant.activity).amazonResume();
        } catch (Exception e) {
            XinydUtils.logE("no amazon sdk");
        }
        try {
            Class.forName("com.amazon.device.iap.PurchasingService");
            AmazonPurchasing.amazonPayResume();
        } catch (Exception e) {
            XinydUtils.logE("no amazon pay sdk");
        }
    }
    
    // global OnPause
    public static void xinydOnPause() throws XinydCallMethodBeforeInitException {
        XinydUtils.logE("Activity onPause");
        XinydUtils.checkInit();
        // Tracking data is posted on every pause.
        TrackUtils.postData();
    }
    
    // global OnStop
    public static void xinydOnStop() throws XinydCallMethodBeforeInitException {
        // Only logs and runs the init check.
        XinydUtils.logE("Activity onStop");
        XinydUtils.checkInit();
    }
    
    // global OnDestroy
    public static void xinydOnDestroy() throws XinydCallMethodBeforeInitException {
        // OneStore cleanup runs only when its client class loads and a purchase helper has been
        // created.
        XinydUtils.logE("Activity onDestroy");
        XinydUtils.checkInit();
        try {
            Class.forName("com.onestore.iap.api.PurchaseClient");
            if (Constant.oneStorePurchase != null) {
                Constant.oneStorePurchase.onDestory();
            }
        } catch (Exception e) {
            XinydUtils.logE("no onestore sdk");
        }
    }

    // global OnRestart
    public static void xinydOnRestart() throws XinydCallMethodBeforeInitException {
        // Only logs and runs the init check.
        XinydUtils.logE("Activity onRestart");
        XinydUtils.checkInit();
    }
    
    // global OnBackPressed
    public static void xinydOnBackPressed() throws XinydCallMethodBeforeInitException {
        // Only logs and runs the init check; back navigation is not consumed here.
        XinydUtils.logE("Activity onBackPressed");
        XinydUtils.checkInit();
    }
    
    // onNewIntent
    public static void xinydOnNewIntent(Intent intent) {
        // An init failure is printed and ends the call instead of being thrown, unlike the other
        // lifecycle hooks. After that, it reports the click and routes the intent by
        // Constant.googleMode (login, bind or check_info, while any other value skips Google). It
        // then passes the intent to Facebook. When the "type" extra is "weixinCode", it exchanges
        // the "code" extra for a WeChat access token.
        XinydUtils.logE("Activity on new intent");
        try {
            XinydUtils.checkInit();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
            return;
        }
        XinydUtils.reportNotificationClick(intent);
        XinydUtils.logE("on new intent, notice_id:" + intent.getStringExtra("notice_id"));
        if (Constant.googleMode.equals("login")) {
            SDKLog.writeLogTOFile("get google login information from browser", 0);
            XinydGoogleUtils.getGoogleLoginInfo(intent, Constant.onGoogleLoginListener);
        } else if (Constant.googleMode.equals("bind")) {
            SDKLog.writeLogTOFile("get google bind information from browser", 0);
            XinydGoogleUtils.getGoogleBindInfo(intent, Constant.onGoogleLoginListener);
        } else if (Constant.googleMode.equals("check_info")) {
            SDKLog.writeLogTOFile("get google check info information from browser", 0);
            XinydGoogleUtils.getGoogleCheckInfo(intent, Constant.onGoogleLoginListener);
        }
        FacebookUtils.onNewIntent(intent);
        if (intent.getStringExtra("type") != null 
                && intent.getStringExtra("type").equals("weixinCode")) {
            XinydUtils.logE("get weixinCode");
            WeixinFunction.getInstance().getAccessToken(intent.getStringExtra("code"));
        }
    }

    // global onRequestPermissionsResult
    public static void xinydOnRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        // Passes the raw arrays straight through, with no init check.
        XinydUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * TPBind
     * @param channel 第三方渠道标识
     * @param tpLoginListener 绑定回调
     * @throws XinydCallMethodBeforeInitException
     */
    public static void tpBind(String channel, TpBindListener tpLoginListener) throws XinydCallMethodBeforeInitException {
        // Guards run in this order: the init check (thrown), then the startup flag (-401 through
        // onException), then a logged-in user (-3001). Only after these does the channel pick a
        // provider bind. An unknown channel does nothing and calls no listener method, and a null
        // channel throws from the switch.
        XinydUtils.checkInit();
        if (!Constant.isStartUpFinished) {
            if(tpLoginListener != null) {
                tpLoginListener.onException(-401, new IOException("sdk start up failed."));
            }
            return;
        }
        if (XinydGoogleUtils.isThereAnyLoginUser()) {
            switch (channel) {
                case TpTypes.FACEBOOK:
                    FacebookUtils.bindFacebookUser(tpLoginListener);
                    break;
                case TpTypes.GOOGLE:
                    XinydUtils.logE("============google bind===========");
                    XinydGoogleUtils.bindGoogleUser(tpLoginListener);
                    break;
                case TpTypes.DEVICE:
                    XinydUtils.bindDeviceUser(tpLoginListener);
                    break;
                case TpTypes.LINE:
                    // The Line, Twitter, VK and Amazon helpers are obtained for the current
                    // activity and run in bind mode. Facebook, Google and device binding go
                    // through static utility methods.
                    LineFunction.getInstance(Constant.activity).bind(LineFunction.LineLoginMode.LOGIN_MODE_BIND, tpLoginListener);
                    break;
                case TpTypes.TWITTER:
                    TwitterFunction.getInstance(Constant.activity).bind(TwitterFunction.TwitterLoginMode.LOGIN_MODE_BIND, tpLoginListener);
                    break;
                case TpTypes.VK:
                    VKFunction.getInstance(Constant.activity).bind(VKFunction.VKLoginMode.LOGIN_MODE_BIND, tpLoginListener);
                    break;
                case TpTypes.AMAZON:
                    AmazonFunction.getInstance(Constant.activity).bind(AmazonFunction.AmazonLoginMode.LOGIN_MODE_BIND, tpLoginListener);
                    break;
                default:
                    break;
            }
        } else {
            if (tpLoginListener != null) {
                tpLoginListener.onException(-3001, new NullPointerException("no user to bind"));
            }
        }
    }
    
    /**
     * 绑定邮箱
     * @param id 邮箱
     * @param password 密码
     * @param password2 验证密码
     * @param recommend_code 可不填
     * @param date 生日
     * @param gender 性别
     * @param listener 绑定回调
     */
    public static void bindEmail(String id, String password, String password2, String recommend_code, String date, String gender, final TpBindListener listener) {
        // Forwards every field unchanged, with no init check or startup guard, unlike tpBind.
        XinydUtils.bindEmail(id, password, password2, recommend_code, date, gender, listener);
    }
    
    /**
     * Forwards unchanged; the listener gets the outcome from the utility method.
     */
    public static void updateEmailSubscription(String email, String is_subscribe, final XinydUtils.onUpdateTpDataListener listener) {
        XinydUtils.updateEmailSubscription(email, is_subscribe, listener);
    }

    /**
     * TPUnBind
     * @param channel 第三方标识
     * @param bindListener 解绑回调
     */
    public static void tpUnbind(String channel, TpUnbindListener bindListener) {
        // Forwards directly, with none of the startup or logged-in-user guards that tpBind
        // applies.
        XinydUtils.TpUnbind(channel, bindListener);
    }

    /**
     * facebook with hashtag
     */
    public static void fbShareWithHashTag(final boolean isfastShare, final String title, final String description, final String url, 
            final String content, final String channel, final String tp_uid, final String hashtag1, final String hashtag2, final OnFbShareWithHashTagListener listener) {
        // Null hashtags become "", so the share call never receives null for them. share reads
        // (base, title, redirect url, description, image, hashtag, quote, player id, type).
        String realHashtag1 = (hashtag1 == null ? "" : hashtag1);
        String realHashtag2 = (hashtag2 == null ? "" : hashtag2);
        // Uses Constant.gameDomain as the first string argument to share, where
        // fbShareWithHomePage uses the caller's home_page. Apart from that, the two share calls
        // are the same.
        NewFBFunction.getInstance(Constant.activity).share(isfastShare, Constant.gameDomain, title, url, description, content, realHashtag1, realHashtag2, tp_uid, channel, listener);
    }
    
    /**
     * facebook new share
     */
    public static void fbShareWithHomePage(final boolean isfastShare, final String title, final String description, final String url, 
            final String content, final String channel, final String tp_uid, final String home_page, final String hashtag1, final String hashtag2, final OnFbShareWithHashTagListener listener) {
        // Same as fbShareWithHashTag, except the caller's home_page takes the place of
        // Constant.gameDomain.
        String realHashtag1 = (hashtag1 == null ? "" : hashtag1);
        String realHashTag2 = (hashtag2 == null ? "" : hashtag2);
        NewFBFunction.getInstance(Constant.activity).share(isfastShare, home_page, title, url, description, content, realHashtag1, realHashTag2, tp_uid, channel, listener);
    }

    /**
     * Twitter 分享
     */
    public static void twitterShare(String content, String channel, String tp_uid, final OnTwitterShareListener listener) {
        // Runs the Twitter helper in share mode. The listener goes to the helper directly rather
        // than into a shared field.
        TwitterFunction.getInstance(Constant.activity).twitterShare(TwitterFunction.TwitterLoginMode.LOGIN_MODE_SHARE, content, channel, tp_uid, listener);
    }
    
    /**
     * VK Share
     */
    public static void vkShare(String title, String description, String url, String content, final OnVKShareListener listener) {
        // Runs the VK helper in share mode and passes the listener directly.
        VKFunction.getInstance(Constant.activity).vkShare(VKFunction.VKLoginMode.LOGIN_MODE_SHARE, title, description, url, content, listener);
    }

    /**
     * 处理Activity回调结果
     */
    public static void xinydOnActivityResult(int requestCode, int resultCode, Intent data) throws XinydCallMethodBeforeInitException {
        // Each result is offered to every handler in turn rather than stopping at the first match.
        // The Google login handler gets it while running, the Google bind handler while its flag
        // is set, Weibo when an instance exists, and the shared callback manager when set. VK,
        // Twitter and OneStore get it when their classes load. The numbered branches handle
        // launches made by this class.
        XinydUtils.logE("onActivityResult : requestCode " + requestCode + ",resultCode " + resultCode);
        XinydUtils.checkInit();
        try {
            GoogleLoginHelper googleApi = GoogleLoginHelper.getInstance();
            if (googleApi != null && GoogleLoginHelper.isRunning()) {
                googleApi.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (XinydGoogleUtils.googleBindFlag) {
                XinydGoogleUtils.onGoogleBindResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (WeiboFunction.getInstance() != null) {
            WeiboFunction.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        // Code 401 with RESULT_OK shows the localized offerSuccess toast; nothing in this class
        // launches with 401.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("offerSuccess"));
        }
        // One resolver serves every image branch below.
        ContentResolver resolver = Constant.activity.getContentResolver();
        // Code 518 answers takePhoto, where the camera wrote temp/hand.jpg under external storage.
        // The bitmap is decoded, rotated by the degree readPictureDegree reports for that same
        // path, and handed to the crop window. A missing file or any decode error ends silently,
        // and the head-portrait listener is not told.
        if (requestCode == 518 && resultCode == Activity.RESULT_OK) {
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/temp/hand.jpg");
            if (tempFile.exists()) {
                XinydUtils.logE("take photo into onActivityResult");
                // The app reads back its own file, so a file Uri serves on every version
                // (MediaStore takes no row for a path outside its folders under scoped storage).
                Uri getUri = Uri.fromFile(tempFile);
                Bitmap bitmap = null;
                try {
                    bitmap = XinydPictureUtils.getBitmapFromByte(XinydUtils.readStream(resolver.openInputStream(Uri.parse(getUri.toString()))),  null);
                    bitmap = XinydPictureUtils.rotaingImageView(XinydPictureUtils.readPictureDegree(Environment.getExternalStorageDirectory() + "/temp/hand.jpg"), bitmap);
                    new PhotoClipWindow(Constant.activity, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Code 521 answers takePhotoForMessage with message_temp.png, and the crop window is built
        // with the extra true argument, as for code 520. Unlike code 518, a decode failure calls
        // onFailed on the stored message listener. A missing file reports nothing.
        if (requestCode == 521 && resultCode == Activity.RESULT_OK) {
            File tempFile = new File(Environment.getExternalStorageDirectory() + "/temp/message_temp.png");
            if (tempFile.exists()) {
                Uri getUri = Uri.fromFile(tempFile);
                try {
                    Bitmap bitmap = XinydPictureUtils.getBitmapFromByte(XinydUtils.readStream(resolver.openInputStream(Uri.parse(getUri.toString()))), null);
                    bitmap = XinydPictureUtils.rotaingImageView(XinydPictureUtils.readPictureDegree(Environment.getExternalStorageDirectory() + "/temp/message_temp.png"), bitmap);
                    new PhotoClipWindow(Constant.activity, bitmap, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Constant.onGetMessageImageListener.onFailed();
                }
            }
        }
        // Code 517 answers pickupGallery. The rotation angle comes from the real file path
        // resolved from the content Uri, and errors are only printed.
        if (requestCode == 517 && resultCode == Activity.RESULT_OK && data != null) {
            XinydUtils.logE("choose photo into onActivityResult");
            Uri uri = data.getData();
            Bitmap bitmap = null;
            try {
                bitmap = XinydPictureUtils.getBitmapFromByte(XinydUtils.readStream(resolver.openInputStream(Uri.parse(uri.toString()))),  null);
                bitmap = XinydPictureUtils.rotaingImageView(XinydPictureUtils.readPictureDegree(XinydPictureUtils.getRealFilePath(uri)), bitmap);
                new PhotoClipWindow(Constant.activity, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Code 519 answers getImageFromAlbum. The bytes are read once so their length can go to
        // the chat image window along with the decoded bitmap, and no rotation is applied.
        if (requestCode == 519 && resultCode == Activity.RESULT_OK && data != null) {
            XinydUtils.logE("choose photo into onActivityResult");
            Bitmap bitmap = null;
            Uri uri = data.getData();
            XinydUtils.logE("uri: " + uri.toString());
            XinydUtils.logE("data: " + data.getDataString());
            try {
                byte[] imageByte = XinydUtils.readStream(resolver.openInputStream(Uri.parse(uri.toString())));
                bitmap = XinydPictureUtils.getBitmapFromByte(imageByte, null);
                new MafiaChatImageWindow(Constant.activity, bitmap, imageByte.length).showWindow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Code 520 answers pickupGalleryForMessage. The bitmap goes to the crop window with true,
        // and unlike code 517 no rotation is applied.
        if (requestCode == 520 && resultCode == Activity.RESULT_OK && data != null) {
            Bitmap bitmap = null;
            Uri uri = data.getData();
            try {
                bitmap = XinydPictureUtils.getBitmapFromByte(XinydUtils.readStream(resolver.openInputStream(Uri.parse(uri.toString()))),  null);
                new PhotoClipWindow(Constant.activity, bitmap, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The shared callback manager sees every result, whatever its request code, whenever it
        // has been set.
        if (Constant.callbackManager != null) {
            XinydUtils.logE("Constant.callbackManager != null");
            Constant.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Code 529 answers every openHelperActivity overload, since all of them launch with it.
        if (requestCode == 529) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (Constant.onCloseHelperActivityListener != null) {
                    Constant.onCloseHelperActivityListener.onError();
                }
            } else {
                if (Constant.onCloseHelperActivityListener != null) {
                    Constant.onCloseHelperActivityListener.onFinished();
                }
            }
            
        }
        // The forum's own request code (takePhotoForMessage uses 521). Only RESULT_CANCELED or the
        // custom result code 528 is acted on.
        if (requestCode == Constant.REQUEST_CODE_MAFIA_FORUM) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if (Constant.onCloseMafiaForumActivityListener != null) {
                  Constant.onCloseMafiaForumActivityListener.onClose();
                }
            } else if (resultCode == 528) {
                // The params extra is read only for result code 528. When it is empty or missing
                // it becomes an empty string, so onJumpTo never receives null.
                String action_sequence = TextUtils.isEmpty(data.getStringExtra("params")) ? "" : data.getStringExtra("params");
                if (Constant.onCloseMafiaForumActivityListener != null) {
                    Constant.onCloseMafiaForumActivityListener.onJumpTo(action_sequence);
                }
            }
        }
        // Only code 530 reaches the Line helper, while VK, Twitter and OneStore below receive
        // every result.
        if (requestCode == 530) {
            LineFunction.getInstance(Constant.activity).onActivityResult(requestCode, resultCode, data);
        }
        try {
            // Each optional SDK is probed by class name before its helper is touched. A missing
            // class throws ClassNotFoundException, which is logged.
            Class.forName("com.vk.sdk.VKSdk");
            VKFunction.getInstance(Constant.activity).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            XinydUtils.logE("no vk sdk");
        }
        try {
            Class.forName("com.twitter.sdk.android.core.identity.TwitterAuthClient");
            TwitterFunction.getInstance(Constant.activity).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            XinydUtils.logE("no twitter sdk");
        }
        try {
            Class.forName("com.onestore.iap.api.PurchaseClient");
            if (Constant.oneStorePurchase != null) {
                Constant.oneStorePurchase.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            XinydUtils.logE("no onestore sdk");
        }
        // The listener is not cleared afterwards, so it stays in the shared field until the next
        // instagramShare call replaces it.
        if(requestCode == Constant.REQUEST_CODE_INSTAGRAM_SHARE) {
            if(Constant.instagramShareListener != null) {
                Constant.instagramShareListener.onSuccess();
            }
            
        }
    }

    /**
     * 等级10上报
     */
    public static void playLevelTenTracking(String type, String role_id, String role_name, String external_user_id, String level) {
        // Forwards the level-ten event unchanged to the tracking helper.
        XinydTracking.playerLevelTenTracking(type, role_id, role_name, external_user_id, level);
    }

    /**
     * facebook fast login
     */
    public static void fbLogin(final boolean isFinished, final XydLoginListener listener) throws XinydCallMethodBeforeInitException {
        // Passes isFinished through to the Facebook login helper after the init check.
        XinydUtils.checkInit();
        FacebookUtils.fbLogin(isFinished, listener);
    }

    /**
     * Defaults isFinished to true.
     */
    public static void fbLogin(XydLoginListener listener) throws XinydCallMethodBeforeInitException {
        fbLogin(true, listener);
    }

    /**
     * Forwards with no init check, unlike fbLogin.
     */
    public static void fbLoginToUpdateToken(final OnUpdateFBTokenListener listener) {
        FacebookUtils.fbLoginToUpdateToken(listener);
    }
    
    /**
     * google login
     */
    public static void googleLogin(final boolean isFinished, final XydLoginListener listener) {
        // Forwards with no init check, unlike fbLogin.
        XinydGoogleUtils.googleLogin(isFinished, listener);
    }

    /**
     * Defaults isFinished to true.
     */
    public static void googleLogin(final XydLoginListener listener) {
        googleLogin(true, listener);
    }

    /**
     * 获取用户绑定的渠道
     */
    public static void getCurrentUserBindedTpTypes(final GetBindedTpTypesListener listener) throws XinydCallMethodBeforeInitException {
        // Runs the init check, then hands the listener to the utility lookup.
        XinydUtils.checkInit();
        XinydUtils.getCurrentUserBindedTpTypes(listener);
    }

    /**
     * 发送错误日志给备用平台
     */
    public static void reportMessageToBackupPlatform(final String message) throws XinydCallMethodBeforeInitException {
        // Does nothing unless a backup platform URL is set. On a background thread, it posts the
        // message with device, game and DNS details up to three times and stops at the first reply
        // whose error_code is 0. A reply without error_code reads as -1 and counts as a failure,
        // as does any exception. The path is appended directly, so the URL needs its trailing
        // slash.
        XinydUtils.checkInit();
        if (!TextUtils.isEmpty(Constant.backupPlatformURL)) {
            new Thread() {
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", "game_connect");
                    params.put("device_id", Constant.deviceID);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("message", message);
                    params.put("dns_ip", XinydUtils.getDNSIP());
                    for (int i = 0; i < 3; i++) {
                        try {
                            String result = XinydUtils.makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params);
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("error_code", -1) == 0) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }
    
    @Deprecated
    public interface PurchaseListener {
        public void onComplete(int statusCode, String purchaseData);
    }
    
    
    /**
     * 上传渠道log日志
     * @param channelId 渠道ID
     * @param filePath 文件路径
     * @param listener 回调
     */
    public static void uploadGameLogFile(String channelId, String filePath, final OnUploadGameLogFileListener listener) {
        // Forwards unchanged to the file upload helper, which reports through the listener.
        XinydFileUtils.uploadGameLogFile(channelId, filePath, listener);
    }
    
    /**
     * 批量ping IP
     */
    public static void reportMessageToBackupPlatformWithPingAddress(final String[] addressArray, final boolean isIos, final OnReportPingResultListener reportPingResultListener) {
        // A null listener is logged and ignored. This overload runs no init check, unlike the
        // message-and-address overloads.
        if (reportPingResultListener == null) {
            XinydUtils.logE("OnReportPingResultListener is null");
            return;
        }
        XinydUtils.reportMessageToBackupPlatformWithPingAddress(addressArray, isIos, reportPingResultListener);
    }
    
    /**
     * 上传ping信息给备用平台接口
     * @param message 消息
     * @param address 发送地址
     */
    public static void reportMessageToBackupPlatformWithPingAddress(final String message, final String address) throws XinydCallMethodBeforeInitException {
        // Defaults the port to "80".
        reportMessageToBackupPlatformWithPingAddress(message, address, "80");
    }
    
    /**
     * On a background thread, pings the address with 10 as the third argument to Ping.ping before
     * reporting. A result adds target_ip, loss_rate, delay and target_domain. A null result adds
     * address, error "net_work_error" and target_domain instead. The post then follows the same
     * three-try rule as reportMessageToBackupPlatform.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(final String message, final String address, final String port) throws XinydCallMethodBeforeInitException {
        XinydUtils.checkInit();
        if (!TextUtils.isEmpty(Constant.backupPlatformURL)) {
            new Thread() {
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("type", "game_connect");
                    params.put("device_id", Constant.deviceID);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    params.put("message", message);
                    params.put("dns_ip", XinydUtils.getDNSIP());
                    PingResult pingResult = Ping.ping(address, port, 10);
                    if (pingResult != null) {
                        params.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                        params.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                        params.put("delay", String.valueOf(pingResult.getAverageDelay()));
                        params.put("target_domain", address);
                    } else {
                        params.put("address", address);
                        params.put("error", "net_work_error");
                        params.put("target_domain", address);
                    }
                    for (int i = 0; i < 3; i++) {
                        try {
                            String result = XinydUtils.makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params);
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("error_code", -1) == 0) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }
    
    /**
     * get Facebook or Google login info
     *
     */
    public static void getTpUserGameInfo(String tpName, final GetTpUserGameInfoListener getTpUserGameInfoListener) {
        // Uses "-1" as the server id when none is given.
        getTpUserGameInfo(tpName, "-1", getTpUserGameInfoListener);
    }
    
    /**
     * get Facebook or Google login info
     *
     */
    public static void getTpUserGameInfo(String tpName, String serverId, final GetTpUserGameInfoListener getTpUserGameInfoListener) {
        // Forwards unchanged to the utility lookup.
        XinydUtils.getTpUserGameInfo(tpName, serverId, getTpUserGameInfoListener);
    }
    
    /**
     * 是否开启通知栏
     */
    public static void shouldPushNotification(boolean bool) throws XinydCallMethodBeforeInitException {
        ExtraParamsProvider.shouldPushNotification(bool);
    }
    
    /**
     * 请清除通知栏
     */
    public static void clearAllNotify() throws XinydCallMethodBeforeInitException {
        XinydUtils.clearAllNotify();
    }
    
    /**
     * pick up image from gallery
     */
    public static void pickupGallery(int gameCode, OnHeadPortraitListener listener) {
        // Stores the game code and listener in shared fields, then launches the picker with code
        // 517. A null listener is accepted here.
        Constant.gameCodeOfhead = gameCode;
        Constant.onHeadPortraitListener = listener;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Constant.activity.startActivityForResult(intent, 517);
    }
    
    /**
     * 获取相册图片，不作登录使用
     */
    public static void pickupGallery(OnHeadPortraitListener listener) {
        // Defaults the game code to 0.
        pickupGallery(0, listener);
    }
    
    /**
     * 获取相册图片
     */
    public static void pickupGalleryForMessage(String path, OnGetMessageImageListener listener) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (Constant.messageImageSavePaths == null) {
            return;
        }
        // The listener is replaced before the lock is taken, so any message-photo result still
        // pending from an earlier call reports its failure to this listener.
        Constant.onGetMessageImageListener = listener;
        // The save path is queued under the list's lock before the picker starts, so each picker
        // launch with code 520 has its path already in the list; a cancelled earlier pick or photo
        // leaves none behind. An empty path, a null listener or a null list returns silently
        // without any callback.
        synchronized (Constant.messageImageSavePaths) {
            Constant.messageImageSavePaths.clear();
            Constant.messageImageSavePaths.add(path);
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            Constant.activity.startActivityForResult(intent, 520);
        }
    }
    
    /**
     * 直接拍照，不作登录使用
     */
    public static void takePhotoForMessage(final Activity activity, String path, OnGetMessageImageListener listener) {
        // Applies the same silent guards as pickupGalleryForMessage. With both write and camera
        // permission and mounted storage, it queues the path, creates temp under external storage
        // and points the camera at message_temp.png. From API 24 the target goes through the
        // FileProvider authority "<package>.fileprovider" with read permission granted; below that
        // it is a file Uri. The result arrives as code 521.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (Constant.messageImageSavePaths == null) {
            return;
        }
        Constant.onGetMessageImageListener = listener;
        boolean hasWritePermission = XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasCameraPermission = XinydUtils.selfPermissionGranted(Manifest.permission.CAMERA);
        if (hasWritePermission && hasCameraPermission) {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                listener.onFailed();
            } else {
                synchronized (Constant.messageImageSavePaths) {
                    Constant.messageImageSavePaths.clear();
                    Constant.messageImageSavePaths.add(path);
                    try {
                        File file = new File(Environment.getExternalStorageDirectory(), "/temp/");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File tempImage = new File(file, "message_temp.png");
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri realUri = FileProvider.getUriForFile(activity, Constant.packageName + ".fileprovider", tempImage);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, realUri);
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImage));
                        }
                        Constant.activity.startActivityForResult(intent, 521);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailed();
                    }
                }
            }
        } else {
            // Missing permissions fail at once, then a dialog is shown on the calling thread. Its
            // positive button opens this app's details page in Settings as a new task, and its
            // negative button does nothing.
            listener.onFailed();
            AlertDialog messageDialog = new AlertDialog.Builder(activity).setMessage("缺少相机或存储权限，是否跳转至设置开启权限？").setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", Constant.packageName, null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            }).setNegativeButton("否", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create();
            messageDialog.show(); 
        }
    }
    
    /**
     * 直接拍照
     */
    public static void takePhoto(int gameCode, OnHeadPortraitListener listener) {
        // Stores the code and listener first, so they are set even when the call ends early. The
        // intent is built before the storage check. Unmounted storage and missing permissions both
        // call onNoSDCard. With both permissions, it writes to temp/hand.jpg, using a FileProvider
        // Uri from API 24 and a file Uri below that, and launches with code 518.
        Constant.gameCodeOfhead = gameCode;
        Constant.onHeadPortraitListener = listener;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            XinydUtils.logE("no sd card to take photo");
            listener.onNoSDCard();
            return;
        }
        boolean hasWritePermission = XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasCameraPermission = XinydUtils.selfPermissionGranted(Manifest.permission.CAMERA);
        if (hasWritePermission && hasCameraPermission) {
            File file = new File(Environment.getExternalStorageDirectory(), "/temp/");
            if (!file.exists()) {
                file.mkdirs();
            }
            File tempImage = new File(file, "hand.jpg");
            XinydUtils.logE("tempImage: " + tempImage.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri realUri = FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", tempImage);
                XinydUtils.logE("take photo uri ---> " + realUri);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, realUri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImage));
            }
            Constant.activity.startActivityForResult(intent, 518);
        } else {
            XinydUtils.logE("no storage and camera permission");
            listener.onNoSDCard();
        }
    }
    
    /**
     * Defaults the game code to 0.
     */
    public static void takePhoto(OnHeadPortraitListener listener) {
        takePhoto(0, listener);
    }

    /**
     * 指定数据打小点
     * @param eventType
     * @param amount
     * @param params
     */
    public static void fbTracking(String eventType, double amount, Bundle params) {
        // Forwards unchanged to the utility tracker.
        XinydUtils.fbTracking(eventType, amount, params);
    }

    /**
     * 打开helper界面
     */
    public static void openHelperActivity(OnCloseHelperActivityListener onCloseHelperActivityListener) {
        // Delegates with an empty title.
        openHelperActivity("", onCloseHelperActivityListener);
    }
    
    /**
     * Sets the target id to -1 and the document object to null, so a target left by an earlier
     * call does not carry over. It launches from Constant.activity with code 529.
     */
    public static void openHelperActivity(String targetTitle, OnCloseHelperActivityListener onCloseHelperActivityListener) {
        XinydUtils.logE("targetTitle: " + targetTitle);
        Constant.helperTargetTiele = targetTitle;
        Constant.helperTargetId = -1;
        Constant.targetDocumentObject = null;
        Constant.onCloseHelperActivityListener = onCloseHelperActivityListener;
        Constant.activity.startActivityForResult(new Intent(Constant.activity, GameHelperDocumentActivity.class), 529);
    }
    
    /**
     * Takes an id instead of a title and launches from the given activity. With a null activity,
     * the shared targets and listener are still overwritten, but nothing starts and the listener
     * is never called.
     */
    public static void openHelperActivity(Activity activity, int targetId, OnCloseHelperActivityListener onCloseHelperActivityListener) {
        Constant.helperTargetTiele = "";
        Constant.helperTargetId = targetId;
        Constant.targetDocumentObject = null;
        Constant.onCloseHelperActivityListener = onCloseHelperActivityListener;
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, GameHelperDocumentActivity.class), 529);
        } 
    }
    
    /**
     * 初始化fb邀请好友
     */
    public static void initFacebookInvite() {
        // Same as initFacebook, except an init failure is also recorded in isUpdateFbTokenFailed
        // and updateFbTokenMessage.
        try {
            XinydUtils.checkInit();
            NewFBFunction.getInstance(Constant.activity).initFacebookSDK();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
            Constant.isUpdateFbTokenFailed = true;
            Constant.updateFbTokenMessage = e.getMessage().toString();
        }
    }
    
    /**
     * An init failure is printed and the Facebook setup is skipped; nothing is reported to the
     * caller.
     */
    public static void initFacebook() {
        try {
            XinydUtils.checkInit();
            NewFBFunction.getInstance(Constant.activity).initFacebookSDK();
        } catch (XinydCallMethodBeforeInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取facebook可邀请好友列表
     */
    public static void getInvitabeFriendsList(final boolean isGetUninvitedFriends, final OnGetInvitablefriendsListener getInvitablefriendsListener) {

        // On a background thread, polls every 500 ms with no time limit until
        // Constant.isFacebookSdkInited is true. The uninvited-only flag is then written to a
        // shared field just before the request starts.
        new Thread() {
            @Override
            public void run() {
                XinydUtils.logE("Constant.isFacebookSdkInited: " + Constant.isFacebookSdkInited);
                while (true) {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (Constant.isFacebookSdkInited) {
                        break;
                    }
                }
                Constant.isGetUninvitedFriends = isGetUninvitedFriends;
                FacebookUtils.getInvitablefriends(getInvitablefriendsListener);
            }
        }.start();
    }

    /**
     * facebook邀请好友
     * @param uids ID，通过逗号相隔
     * @param titles 标题，通过逗号相隔
     */
    public static void fbInviteFriends(final String uids, final String titles, final OnFbInviteFriendsListener listener) {
        // The helper takes titles before uids, the reverse of this method's parameter order.
        NewFBFunction.getInstance(Constant.activity).inivteFriends(NewFBFunction.NewFBFunctionMode.LOGIN_MODE_INVITE, titles, uids, listener);
    }
    
    /**
     * 获取vk好友列表
     */
    public static void getVKFriendsList(final OnGetVKFriendsListListener getVKFriendsListListener) {
        // Runs the VK helper in friends-list mode with the listener passed directly.
        VKFunction.getInstance(Constant.activity).getVKFriendsList(VKFunction.VKLoginMode.LOGIN_MODE_GET_FRIENDS_LIST, getVKFriendsListListener);
    }
    
    /**
     * Reads a path relative to the external storage root, adding a missing leading slash, so
     * "a/b.txt" and "/a/b.txt" both read <root>/a/b.txt. From API 23, missing write permission
     * returns an empty string, as does unmounted storage.
     */
    public static String readSdcardFile(String url) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return "";
                }
            }
            String path = Environment.getExternalStorageDirectory().getPath();
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            XinydUtils.logE("readFile:" + path + url);
            return XinydUtils.readBinFile(path + url);
        }
        return "";
    }
    
    /**
     * Follows the same path rule. It creates missing parent folders before writing and returns the
     * result of printBinFile. It returns false on unmounted storage or, from API 23, missing write
     * permission.
     */
    public static boolean writeSdcardFile(String content, String url) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return false;
                }
            }
            String path = Environment.getExternalStorageDirectory().getPath();
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            XinydUtils.logE("writeFile:" + path + url);
            File file = new File(path + url);
            file.getParentFile().mkdirs();
            return XinydUtils.printBinFile(path + url, content);
        } else {
            return false;
        }
    }
    
    /**
     * Follows the same path rule and returns the result of File.delete, which is false when the
     * file does not exist.
     */
    public static boolean deleteSdcardFile(String url) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!XinydUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return false;
                }
            }
            String path = Environment.getExternalStorageDirectory().getPath();
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            XinydUtils.logE("deleteFile:" + path + url);
            File file = new File(path + url);
            return file.delete();
        } else {
            return false;
        }
    }
    
    /**
     * 获取设备信息
     */
    public static void getDeviceAndOSInfos(OnGetDeviceAndOSInfosListener getDeviceAndOSInfosListener) {
        // Builds the info synchronously and calls the listener on the caller's thread. A null
        // listener throws inside the try block, where the exception is only printed.
        try {
            JSONObject json = new JSONObject();
            json.put("device_id", Constant.deviceID);
            json.put("device_type", android.os.Build.MODEL);
            json.put("os_type", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            getDeviceAndOSInfosListener.onComplete(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * report gcm message view
     */
    public static void reportNotificationReceive(String notice_id) throws XinydCallMethodBeforeInitException {
        // Runs the init check, then forwards the notice id.
        XinydUtils.checkInit();
        XinydUtils.reportNotificationReceive(notice_id);
    }

    /**
     * report gcm message click
     * @throws XinydCallMethodBeforeInitException
     */
    public static void reportNotificationClick(String notice_id) throws XinydCallMethodBeforeInitException {
        // Runs the init check, then forwards the notice id as a string rather than an intent.
        XinydUtils.checkInit();
        XinydUtils.reportNotificationClick(notice_id);
    }
    
    /**
     * Passes no close listener, so any listener already stored stays in place.
     */
    public static void openMafiaForumActivity(final Activity activity, final String title, final String url) {
        openMafiaForumActivity(activity, title, url, null);
    }
    
    /**
     * A null listener leaves the previously stored one in place, and that listener then receives
     * this activity's close result. A null activity or an empty url starts nothing.
     */
    public static void openMafiaForumActivity(final Activity activity, final String title, final String url, OnCloseMafiaForumActivityListener onCloseMafiaForumActivityListener) {
        if (onCloseMafiaForumActivityListener != null) {
            Constant.onCloseMafiaForumActivityListener = onCloseMafiaForumActivityListener;
        }
        if (activity != null && !TextUtils.isEmpty(url) ) {
            Intent intent = new Intent(activity, MafiaForumActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_MAFIA_FORUM);
        }
    }
    
    /**
     * Line login
     */
    public static void lineLogin(XydLoginListener bindListener) {
        // Runs the Line helper in normal login mode.
        LineFunction.getInstance(Constant.activity).login(LineFunction.LineLoginMode.LOGIN_MODE_NOMAL, bindListener);
    }
    
    /**
     * Twitter login
     */
    public static void twitterLogin(XydLoginListener bindListener) {
        // Runs the Twitter helper in normal login mode.
        TwitterFunction.getInstance(Constant.activity).login(TwitterFunction.TwitterLoginMode.LOGIN_MODE_NOMAL, bindListener);
    }
    
    /**
     * Runs the VK helper in normal login mode.
     */
    public static void VKLogin(XydLoginListener loginListener) {
        VKFunction.getInstance(Constant.activity).login(VKFunction.VKLoginMode.LOGIN_MODE_NOMAL, loginListener);
    }
    
    /**
     * Runs the Amazon helper in normal login mode.
     */
    public static void AmazonLogin(XydLoginListener loginListener) {
        AmazonFunction.getInstance(Constant.activity).login(AmazonFunction.AmazonLoginMode.LOGIN_MODE_NOMAL, loginListener);
    }
    
    /**
     * get chat image from album
     */
    public static void getImageFromAlbum(OnSelectChatImageListener listener) {
        // Posts an ACTION_GET_CONTENT launch with code 519 to the UI thread. The stored listener
        // is not called in this method, and the result goes to the chat image window.
        Constant.onSelectChatImageListener = listener;
        Constant.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getImageIntent.setType("image/*");
                Constant.activity.startActivityForResult(getImageIntent, 519);
            }
        });
    }
    
    /**
     * A fixed value reported to callers as the SDK version.
     */
    public static int getSDKVersion() {
        return 8;
    }
    
    /**
     * get platform channel id
     */
    public static String getChannel() {
        return Constant.channel;
    }
    
    /**
     * 调用支付接口
     */
    public static void doOneStorePurchase(String productId, String extra, String channelID, String purchaseExtra, String purchaseIsSandbox) {
        // The purchase context is written to shared fields even when no OneStore helper exists,
        // and in that case no purchase starts and nothing is reported.
        Constant.channelID = channelID;
        Constant.purchaseExtra = purchaseExtra;
        Constant.purchaseIsSandbox = purchaseIsSandbox;
        if (Constant.oneStorePurchase != null) {
            Constant.oneStorePurchase.doOneStorePurchase(productId, extra);
        }
    }
    
    /**
     * 调用支付接口
     */
    public static void doAmazonPurchase(String productId, String extra, String channelID, String purchaseExtra, String purchaseIsSandbox) {
        // An empty sandbox flag keeps the previous Constant.purchaseIsSandbox, whereas
        // doOneStorePurchase always overwrites it.
        Constant.channelID = channelID;
        Constant.purchaseExtra = purchaseExtra;
        if (!TextUtils.isEmpty(purchaseIsSandbox)) {
            Constant.purchaseIsSandbox = purchaseIsSandbox;
        }
        AmazonPurchasing.amazonPay(productId, extra, channelID, purchaseExtra);
    }
    
    /**
     * 调用支付接口
     */
    public static void doAuMarketPurchase(String productId, String extra, String channelID, String purchaseExtra) {
        // Binds the market service on the current activity on every call before buying. The
        // sandbox flag is left untouched.
        Constant.channelID = channelID;
        Constant.purchaseExtra = purchaseExtra;
        AuMarketHelper.bindAuMarket(Constant.activity);
        AuMarketHelper.buy(productId, extra);
    }
    
    /**
     * OneStore 订阅
     */
    public static void buyOneStoreSubscription(String productId, String extra, String channelID, String purchaseExtra) {
        // Same as doOneStorePurchase, but the sandbox flag is not touched.
        Constant.channelID = channelID;
        Constant.purchaseExtra = purchaseExtra;
        if (Constant.oneStorePurchase != null) {
            Constant.oneStorePurchase.buySubscription(productId, extra);
        }
    }
    
    /**
     * Does nothing, and calls no listener, when no OneStore helper exists.
     */
    public static void changeOneStoreSubscriptionStatus(String productId, OneStorePurchase.onManagerSubscriptionStatusListener listener) {
        if (Constant.oneStorePurchase != null) {
            Constant.oneStorePurchase.managerSubscriptionStatus(productId, listener);
        }
    }
    
    /**
     * 默认方式支付，使用第一个礼包ID
     */
    public static void doPurchaseWithDefaultMethod(Activity activity, String channelID, String serverID, boolean isDefault, boolean isShowTips,
            int[] payMethodIds, int[] packageIDs, String extra, String itemName, String payAmount, String payMethodData) throws XinydCallMethodBeforeInitException {
        // Uses only the first package id, or an empty string when the array is null or empty.
        // Example: {12, 7} buys package 12.
        String packageID = (packageIDs != null && packageIDs.length > 0) ? String.valueOf(packageIDs[0]) : "";
        doGooglePurchase(activity, channelID, serverID, payAmount, packageID, extra, payMethodData);
    }
    
    /**
     * Google InApp purchase
     */
    public static void doGooglePurchase(final Activity activity, final String channelID, final String serverID, final String payAmount, final String packageID, final String extra, final String payMethodData) {
        // Follows login's wait. If startup is done, it buys on the calling thread. Otherwise it
        // shows a spinner (except in anonymous-only mode) and polls the startup flag every 500 ms
        // with no limit. It then dismisses the spinner and buys on the UI thread. Unlike login,
        // anonymous-only mode still waits for startup here.
        final Dialog loadingDialog = XinydUtils.createLoadingDialog(Constant.activity, XinydUtils.getWords("loading"));
        if (Constant.isStartUpFinished) {
            XinydUtils.doGooglePurchase(activity, channelID, serverID, payAmount, packageID, extra, payMethodData);
        } else {
            Constant.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (loadingDialog != null && !loadingDialog.isShowing() && !Constant.mode.equals(Mode.MODE_ANONYMOUS_ONLY)) {
                        loadingDialog.show();
                    }
                }
            });
            new Thread() {

                @Override
                public void run() {
                    while (true) {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (Constant.isStartUpFinished) {
                            break;
                        }
                    }
                    Constant.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            XinydUtils.doGooglePurchase(activity, channelID, serverID, payAmount, packageID, extra, payMethodData);
                        }
                    });
                }
            }.start();
        }
    }
    
    /**
     * Google checkout
     */
    public static void buyGoogleGood(Activity activity, boolean isSubscription, String productId, String extra, String purchaseExtra, String channelId, String developerPayload, String subscriptionData) {
        // Forwards unchanged to the utility purchase flow.
        XinydUtils.buyGoogleGood(activity, isSubscription, productId, extra, purchaseExtra, channelId, developerPayload, subscriptionData);
    }
    
    /**
     * Makes a subscription purchase on the current activity, with empty purchaseExtra and
     * subscriptionData.
     */
    public static void buySubscription(String extra, String channelId, String productId, String developerPayload) {
        XinydUtils.buyGoogleGood(Constant.activity, true, productId, extra, "", channelId, developerPayload, "");
    }
    
    /**
     * fireBase tracking
     */
    public static void firebaseLogEvent(String type, Bundle bundle) {
        // Forwards unchanged to the Firebase helper.
        Analytic.logEvent(type, bundle);
    }
    
    /**
     * 打点
     */
    public static void tracking(String event, String strData) {
        // Parses strData as three parallel arrays, key_name, key_type and key_value, read by
        // index. Example: names ["lv"], types ["number"], values [5] put lv=5 as an int into both
        // the map and the Bundle. Unknown types are skipped, and "number" is read as an int, so
        // 2.7 becomes 2. Invalid JSON or a missing array sends the event with no parameters. The
        // event then goes to Facebook tracking with amount 0, to the internal tracker and to
        // Firebase.
        Bundle params = new Bundle();
        HashMap<String, Object> map = new HashMap<>();
        if(!TextUtils.isEmpty(strData)) {
            try {
                JSONObject object = new JSONObject(strData);
                JSONArray keys = object.optJSONArray("key_name");
                JSONArray types = object.optJSONArray("key_type");
                JSONArray values = object.optJSONArray("key_value");
                if(keys != null && types != null && values != null) {
                    for(int i = 0; i < keys.length(); i++) {
                        String key = keys.optString(i);
                        String type = types.optString(i);
                        switch (type) {
                            case "string":
                                String value = values.optString(i);
                                map.put(key, value);
                                params.putString(key, value);
                                break;
                            case "number":
                                int intValue = values.optInt(i);
                                map.put(key, intValue);
                                params.putInt(key, intValue);
                                break;
                            case "boolean":
                                boolean booleanValue = values.optBoolean(i);
                                map.put(key, booleanValue);
                                params.putBoolean(key, booleanValue);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fbTracking(event, 0., params);
        XinydTracking.tracking(event, map);
        firebaseLogEvent(event, params);
    }
    
    /**
     * 分享Instagram
     * @param url
     * @param instagramShareListener
     */
    public static void instagramShare(String url, InstagramShareListener instagramShareListener) {
        // Shares the file at url through a system chooser with code REQUEST_CODE_INSTAGRAM_SHARE.
        // It uses a FileProvider Uri from API 24 and a file Uri below that. The chooser is not
        // limited to one app.
        Constant.instagramShareListener = instagramShareListener;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*"); 
        File file = new File(url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Constant.activity, Constant.packageName + ".fileprovider", file));
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        Constant.activity.startActivityForResult(Intent.createChooser(shareIntent, "Share to" ), Constant.REQUEST_CODE_INSTAGRAM_SHARE);
    }
    
    /**
     * 注册Amazon adm id
     */
    public static void registAmazonADMMessagingID() {
        // If ADM is supported, a device without a registration id starts registration, and one
        // that already has an id hands it to AmazonServerHandler. An unsupported device is only
        // logged.
        XinydUtils.logE("regist amazon adm id");
        ADM adm = new ADM(Constant.activity);
        if (adm.isSupported()) {
            if (TextUtils.isEmpty( adm.getRegistrationId())){
                adm.startRegister();
            } else {
                AmazonServerHandler amazonServerHandler = new AmazonServerHandler();
                amazonServerHandler.registerAppInstance(adm.getRegistrationId());
            }
        } else {
            XinydUtils.logE("adm is not supported");
        }
    }
    
    /**
     * 微信支付
     */
    public static void cnPay(final String serverId, final String giftbagId, final String giftbagName, final String defaultPrice,
            final int currencyAmount, final String currencyUnit, final String channelId, final String extra) {
        // Posts a WeChat payment to the UI thread. The literal arguments (true, "wechat", two
        // empty strings, true) are fixed here and cannot be set by the caller.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XinydPay.pay(true, "wechat", serverId, giftbagId, giftbagName, defaultPrice, "", "", true,
                        currencyAmount, currencyUnit, channelId, extra);
            }
        });
    }

    /**
     * Creates a new checker for each call and passes the result callback through.
     */
    public static void checkEmulator(EmulatorChecker.CheckResult result) {
        new EmulatorChecker().checkEmulator(result);
    }

    /**
     * Unlike the two-argument guestLogin, this goes straight to anonyLogin. This method itself
     * shows no view and does not store the listener.
     */
    public static void guestLogin(final XydLoginListener listener){
        XinydUtils.anonyLogin(listener);
    }

    /**
     * Forwards unchanged to the login from the stored account record.
     */
    public static void lastUserLogin(final XinydUtils.onLoginByDatabaseListener loginByDatabaseListener){
        XinydUtils.lastUserLogin(loginByDatabaseListener);
    }

    /**
     * Forwards unchanged; the password confirmation is passed through without comparison here.
     */
    public static void registerAccount(final String userName, final String password, final String passwordConfirmation, final XydLoginListener listener){
        XinydUtils.registerAccount(userName, password, passwordConfirmation, listener);
    }

    /**
     * Forwards the credentials unchanged to the utility login.
     */
    public static void accountLogin (final String email, final String password, final XydLoginListener listener){
        XinydUtils.accountLogin(email, password, listener);
    }

    /**
     * Forwards the name and id number unchanged.
     */
    public static void bindRealName(String realName, String IdNumber, XinydUtils.onBindRealNameListener bindRealNameListener){
        XinydUtils.bindRealName(realName, IdNumber, bindRealNameListener);
    }

    /**
     * Forwards every display argument unchanged to the translation lookup.
     */
    public static void getTranslateFrontend(String lang, String loginChannel, String resolution, String requestResolution, String bg_style, String style, String mode, XinydUtils.onGetTranslateFrontedListener getTranslateFrontedListener) {
        XinydUtils.getTranslateFrontend(lang, loginChannel, resolution, requestResolution, bg_style, style, mode, getTranslateFrontedListener);
    }

    /**
     * Reorders the arguments for the utility call, putting product type and id before the server
     * and role ids.
     */
    public static void checkSpecialOrder(String server_id, String role_id, String productType, String productId, String extra, onCheckSpecialOrderListener checkSpecialOrderListener) {
        XinydUtils.checkSpecialOrder(productType, productId, server_id, role_id, extra, checkSpecialOrderListener);
    }

    /**
     * Forwards the role and product ids unchanged.
     */
    public static void offerSpecialOrder(String role_id, String productId) {
        XinydUtils.offerSpecialOrder(role_id, productId);
    }
}
