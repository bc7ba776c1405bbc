/*
 * Static helpers run the client side of a game platform SDK, sharing state mostly through
 * Constant. init reads assets/settings.json, channel.txt and the stored device ID;
 * getGamePackageInfo must then finish before any auto-login path runs, and afterAutoLogin
 * reconciles and resumes stored store orders. Most server calls go through makeRequest. It fills
 * common fields into the caller's map, signs them with an MD5 over the sorted pairs, and posts a
 * mid and payload JSON body with the session cookie. It then copies any returned session cookies
 * into the current user. The device ID is kept in signed sys.bin files.
 */
package com.bravalio.platform.android.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.amazon.AmazonFunction;
import com.bravalio.platform.android.amazon.AmazonPurchasing;
import com.bravalio.platform.android.aumarket.AuMarketHelper;
import com.bravalio.platform.android.aumarket.AuOrder;
import com.bravalio.platform.android.aumarket.AuOrderDBManager;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.extra.MyFirebaseMessagingService;
import com.bravalio.platform.android.fb.FacebookInterface;
import com.bravalio.platform.android.fb.NewFBFunction;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.firebase.RemoteConfig;
import com.bravalio.platform.android.google.GoogleOrder;
import com.bravalio.platform.android.google.GoogleOrderDBManager;
import com.bravalio.platform.android.google.auth.GoogleLoginHelper;
import com.bravalio.platform.android.jrtt.TeaAgentHelper;
import com.bravalio.platform.android.line.LineFunction;
import com.bravalio.platform.android.login.oversea.LanguageSupport;
import com.bravalio.platform.android.model.Feedback;
import com.bravalio.platform.android.model.OneStoreOrder;
import com.bravalio.platform.android.model.PingResult;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.pay.XinydPay;
import com.bravalio.platform.android.track.Track;
import com.bravalio.platform.android.track.TrackConstant;
import com.bravalio.platform.android.track.utils.TrackFileUtils;
import com.bravalio.platform.android.twitter.TwitterFunction;
import com.bravalio.platform.android.utility.emulatorchecker.EmulatorChecker;
import com.bravalio.platform.android.vk.VKFunction;
import com.bravalio.platform.android.weibo.WeiboFunction;
import com.bravalio.platform.android.weixin.WeixinFunction;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static login and order-recovery helpers. All shared state lives in Constant.
 * Static helpers that share state through Constant: the activity, platform URLs, current user,
 * device ID and game ID.
 */
public final class XinydUtils {
    private static final String TAG = "XinydUtils";
    /**
     * Re-entry guard for buyGoogleGood: a call made while it is set returns at once. It is set on
     * entry and cleared both before the worker thread starts and in the finally block, so it only
     * covers the synchronous checks, not the order request itself.
     */
    private static boolean doGooglePurchaseFlag = false;

    /**
     * Named values for the urlType argument of makeRequest: 1 posts to the server/mobile_api_new/
     * path, 2 posts to server/customer_api/ and also adds uid, server_id and os_type to the
     * parameters.
     */
    public final static int REQUEST_TYPE_GAME = 1;
    public final static int REQUEST_TYPE_CUSTOMER = 2;

    /**
     * Dialog kept by showLoadingDialog so hideLoadingDialog can dismiss it later;
     * hideLoadingDialog nulls it after dismissing, so each show builds a new dialog.
     */
    public static Dialog loadingDialog;
    /**
     * Last dialog built by createLoadingDialog. That method clears it first and only assigns it
     * after a successful build, so a failed build returns null rather than an older dialog.
     */
    public static Dialog dialog;

    public static final int RC_REQUEST = 10001;

    /**
     * Lines collected by logE in debug mode for the on-screen debug view. It is null until
     * addDebugLog first creates it as a synchronized list, and only clearDebugLog empties it.
     */
    public static Collection<String> debugLogs;

    /**
     * Summary:
     * Init the platform, you should call this method first before
     * using any other function of other class.
     *
     * @param context        The activity
     * @param gameID         The same with which registes on website
     * @param language       Language of game
     * @param env            The same with which registes on website
     * @param clientID       The same with which registes on website
     * @param clientSecret   The same with which registes on website
     * @param debugMode      withLog
     * @param displayMode    display mode，'normal' or 'cn' or 'cn_channel' or 'anonymous_only'
     * @param packageName    your current application package name
     * @param resPackageName your resource package name, defaults to your current application package name if empty
     */
    public static void init(Activity context, int gameID, String language, int env,
                            String clientID, String clientSecret, boolean debugMode, String displayMode,
                            String packageName, String resPackageName) {
        // Debug mode is stored before anything else because logE prints and feeds the debug view
        // only while it is set, so the parameter dump below and every later init message depend on
        // it.
        Constant.isDebugMode = debugMode;
        logE("Context is null : " + (context == null) + ","
                + "gameID : " + gameID + ","
                + "language : " + language + ","
                + "clientID : " + clientID + ","
                + "clientSecret is empty : " + TextUtils.isEmpty(clientSecret) + ","
                + "debugMode : " + debugMode + ","
                + "displayMode : " + displayMode + ","
                + "packageName : " + packageName + ","
                + "resPackageName : " + resPackageName);

        // Rejecting a missing argument returns before Constant.activity or isInitFinished is
        // touched. checkInit therefore keeps throwing, and loginAutoProcessing refuses to start,
        // until a later init call passes all five checks.
        if (context == null
                || gameID <= 0
                || env <= 0
                || TextUtils.isEmpty(clientID)
                || TextUtils.isEmpty(clientSecret)) {
            logE("a parameter is empty");
            return;
        }

        // The activity is stored first because the AppsFlyer start, the package name defaults, the
        // files directory lookup and every later background request read it from Constant.
        Constant.activity = context;

        // Class.forName checks that the AppsFlyer library is packaged; when it is not, the
        // ClassNotFoundException lands in the catch and init carries on without it. The same probe
        // pattern guards each optional third-party library in this class.
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            AppsFlyerLib.getInstance().startTracking(Constant.activity.getApplication());
            AppsFlyerLib.getInstance().sendDeepLinkData(Constant.activity);
        } catch (Exception e) {
            logE("Appsflyer init failed");
        }

        // Firebase Analytics is initialised here and once more further down, after the device ID
        // and channel are set up; both calls sit behind the same class probe.
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Analytic.initialize(context);
        } catch (Exception e) {
            logE("Analytic init failed");
        }
        // loadSettings fills the env-to-URL tables and the word tables, so it has to run before
        // the four lookups below and before the language check reads Constant.words.
        loadSettings(context);
        Constant.gameID = gameID;
        // env picks one entry from each SparseArray, and an env with no entry gives null. With
        // settings.json holding a platform URL only under key "1", env 1 yields that URL and env 2
        // yields null, which stops init at the emptiness check below.
        Constant.platformURL = Constant.platformURLs.get(env);
        Constant.backupPlatformURL = Constant.backupPlatformURLs.get(env);
        Constant.rootPlatformURL = Constant.rootPlatformURLS.get(env);
        Constant.payURL = Constant.payURLs.get(env);

        // Without a platform URL no request could be built, so init stops here. Client ID, secret,
        // mode, package names and the device ID are then left unset, and isInitFinished stays as
        // it was.
        if (TextUtils.isEmpty(Constant.platformURL)) {
            logE("Constant.platformURL is empty");
            return;
        }
        // The language is only switched when settings.json supplied a word table for it; otherwise
        // Constant.language keeps its previous value, and getWords falls back to the en_EN table
        // for keys missing there.
        if (Constant.words.get(language) != null) {
            Constant.language = language;
        }
        Constant.clientID = clientID;
        Constant.clientSecret = clientSecret;

        // Only the four known modes are copied, and any other string leaves Constant.mode
        // unchanged. displayMode must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (displayMode) {
            case "normal":
                Constant.mode = "normal";
                break;
            case "cn":
                Constant.mode = "cn";
                break;
            case "cn_channel":
                Constant.mode = "cn_channel";
                break;
            case "anonymous_only":
                Constant.mode = "anonymous_only";
                break;
            default:
                break;
        }
        // An empty packageName falls back to the running application's package. packageName is
        // sent with requests and names the external device folder. resPackageName is where
        // createLoadingDialog looks up its drawables, animation and style.
        if (TextUtils.isEmpty(packageName)) {
            Constant.packageName = Constant.activity.getPackageName();
        } else {
            Constant.packageName = packageName;
        }
        if (TextUtils.isEmpty(resPackageName)) {
            Constant.resPackageName = Constant.activity.getPackageName();
        } else {
            Constant.resPackageName = resPackageName;
        }

        // Two locations may hold the device ID record: a device folder under downloads on external
        // storage, and the app's private files directory. A null external root makes the path
        // start at /downloads.
        File dataBaseDir = Environment.getExternalStorageDirectory();
        String deviceIdLogExternalFilePath = (dataBaseDir != null ? dataBaseDir.getPath() : "")
                + "/downloads/" + Constant.packageName
                + "/device";

        // An empty private path would make the lookups below read /sys.bin at the file system
        // root.
        File writeDir = Constant.activity.getFilesDir();
        String deviceIdLogWithoutPermissionFilePath = ((writeDir != null) ? writeDir.getAbsolutePath() : "");

        logE("deviceIdLogExternalFilePath: " + deviceIdLogExternalFilePath);
        logE("deviceIdLogWithoutPermissionFilePath: " + deviceIdLogWithoutPermissionFilePath);

        // The private directory is checked first and external storage second. checkDeviceIdFile
        // returns an empty string for a missing file or one whose signature does not match; when
        // both are empty this run counts as a first install and setDeviceId() creates a new
        // record.
        String deviceIdTemp = checkDeviceIdFile(deviceIdLogWithoutPermissionFilePath);
        if (TextUtils.isEmpty(deviceIdTemp)) {
            deviceIdTemp = checkDeviceIdFile(deviceIdLogExternalFilePath);
            if (TextUtils.isEmpty(deviceIdTemp)) {
                // isFisrtInstall selects the sdk_flag sent with the package info request. It also
                // makes a failed package info fetch delete the device file again, so the next
                // start is treated as a first install too.
                Constant.isFisrtInstall = true;
                setDeviceId();
            } else {
                Constant.deviceID = deviceIdTemp;
                logE("path: " + deviceIdLogExternalFilePath + ",device id on file: " + deviceIdTemp);
            }
        } else {
            Constant.deviceID = deviceIdTemp;
            logE("path: " + deviceIdLogWithoutPermissionFilePath + ",device id on file: " + deviceIdTemp);
        }

        // The attribute language is looked up in the same order, private directory then external
        // storage, and becomes an empty string when neither file exists; makeRequest only sends
        // attribute_lang when it is non-empty.
        String langTemp = checkAttributeLang(deviceIdLogWithoutPermissionFilePath);
        if (TextUtils.isEmpty(langTemp)) {
            langTemp = checkAttributeLang(deviceIdLogExternalFilePath);
            if (TextUtils.isEmpty(langTemp)) {
                Constant.AttributeLang = "";
            } else {
                Constant.AttributeLang = langTemp;
                logE("path: " + deviceIdLogExternalFilePath + ",attribute lang on file: " + langTemp);
            }
        } else {
            Constant.AttributeLang = langTemp;
            logE("path: " + deviceIdLogWithoutPermissionFilePath + ",attribute lang on file: " + langTemp);
        }

        // Only the first line of assets/channel.txt is used as the channel. A missing file is
        // logged and leaves the channel as it was; the check below turns null or empty into an
        // empty string so it can go into request parameters.
        AssetManager assetManager = context.getAssets();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(assetManager.open("channel.txt")));
            Constant.channel = br.readLine();
            br.close();
        } catch (IOException e) {
            logE("channel.txt is not found");
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(Constant.channel)) {
            Constant.channel = "";
        }

        // OneStore support is detected by the presence of its IAP plugin class; isOneStore is set
        // either way.
        try {
            Class.forName("com.skplanet.dodo.IapPlugin");
            Constant.isOneStore = true;
        } catch (ClassNotFoundException e) {
            Constant.isOneStore = false;
        }

        // Second Firebase Analytics initialisation, now that the device ID, attribute language and
        // channel are in place.
        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Analytic.initialize(context);
        } catch (Exception e) {
            logE("firebase analytic init failed");
        }

        // A failure while merging stored third-party users is printed and ignored so init still
        // completes.
        try {
            UserDBManager.mergeTpUser(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remote config is started only when its class is packaged, and any failure is ignored.
        try {
            Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            RemoteConfig.init();
        } catch (Exception e) {
            // remote config is optional
        }

        // Set only after every step above has run; checkInit and loginAutoProcessing test it, and
        // each early return above leaves it unset.
        Constant.isInitFinished = true;

        logE("XinydUtils init success");

    }

    /**
     * Fills the env to URL tables, the third-party hosts and Constant.words from
     * assets/settings.json. A missing or broken file leaves them as they are, so init then stops
     * at the empty platform URL.
     */
    private static void loadSettings(Context context) {
        // The whole asset is read into memory and decoded as UTF-8. Expected shape: four URL
        // tables keyed by env number, an optional hosts object, and a words object mapping each
        // language to key-to-text pairs.
        try {
            JSONObject settings = new JSONObject(new String(readStream(context.getAssets().open("settings.json")), "UTF-8"));
            putURLs(settings.optJSONObject("platformURLs"), Constant.platformURLs);
            putURLs(settings.optJSONObject("backupPlatformURLs"), Constant.backupPlatformURLs);
            putURLs(settings.optJSONObject("rootPlatformURLS"), Constant.rootPlatformURLS);
            putURLs(settings.optJSONObject("payURLs"), Constant.payURLs);
            JSONObject hosts = settings.optJSONObject("hosts");
            // Each host keeps its current value when its key is absent, since optString falls back
            // to the supplied default.
            if (hosts != null) {
                Constant.weixinApiURL = hosts.optString("weixin", Constant.weixinApiURL);
                Constant.weiboApiURL = hosts.optString("weibo", Constant.weiboApiURL);
                Constant.pubsubURL = hosts.optString("pubsub", Constant.pubsubURL);
                Constant.googleDnsURL = hosts.optString("googleDns", Constant.googleDnsURL);
            }
            // words is required: getJSONObject throws when it is missing, which aborts the load
            // here after the URL tables and hosts were already applied, so a partial load is
            // possible.
            JSONObject words = settings.getJSONObject("words");
            for (Iterator<String> languages = words.keys(); languages.hasNext(); ) {
                String language = languages.next();
                JSONObject texts = words.getJSONObject(language);
                HashMap<String, String> table = new HashMap<String, String>();
                for (Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    table.put(key, texts.getString(key));
                }
                // A language's table replaces any table already stored for that language; tables
                // for other languages stay.
                Constant.words.put(language, table);
            }
        } catch (Exception e) {
            logE("settings.json not loaded: " + e);
        }
    }

    /**
     * Copies env-number-to-URL pairs into the table, overwriting entries with the same env. A null
     * object is skipped. A key that is not a decimal integer throws NumberFormatException, which
     * loadSettings catches, ending the load at that point.
     */
    private static void putURLs(JSONObject urls, SparseArray<String> table) throws JSONException {
        if (urls == null) {
            return;
        }
        for (Iterator<String> envs = urls.keys(); envs.hasNext(); ) {
            String env = envs.next();
            table.put(Integer.parseInt(env), urls.getString(env));
        }
    }

    /**
     * Called by entry points that need init to have completed; the exception it throws carries an
     * empty message.
     */
    public static void checkInit() throws XinydCallMethodBeforeInitException {
        if (!Constant.isInitFinished) {
            throw new XinydCallMethodBeforeInitException("");
        }
    }

    /**
     * Runs the package info fetch off the calling thread and, on success, afterAutoLogin. The
     * anonymous listener counts failures: the first three each sleep five seconds and retry with
     * the same listener. The fourth shows the network error toast and stops, so at most four
     * attempts are made.
     */
    public static void startup() {
        Thread startupThread = new Thread() {
            @Override
            public void run() {
                XinydUtils.getGamePackageInfo(new OnGetGamePackageInfoListener() {
                    int count = 0;

                    @Override
                    public void onFailed() {
                        // count belongs to this listener instance, so each startup call gets its
                        // own retry budget. A duplicate call refused by getGamePackageInfo also
                        // reaches onFailed and uses up one retry.
                        count++;
                        if (count > 3) {
                            if (Constant.activity != null) {
                                XinydToastUtil.showMessage(Constant.activity,
                                        getWords("networkError"));
                            }
                        } else {
                            try {
                                // The sleep and retry run on whichever thread delivered onFailed:
                                // the request thread of the failed fetch, or the caller's thread
                                // when a duplicate call was refused.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            XinydUtils.getGamePackageInfo(this);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // Runs on the request thread that finished the fetch, so afterAutoLogin's
                        // order checks and feedback upload start off the UI thread.
                        afterAutoLogin();
                    }
                });
            }
        };
        startupThread.start();
    }

    /**
     * getGamePackageInfo reports its outcome through this listener, and startup retries by passing
     * the same instance back in.
     * onFailed is called for a duplicate call or a failed request. onSuccess is called from the
     * worker thread.
     * Reports whether getGamePackageInfo finished, and login waits on it.
     */
    public interface OnGetGamePackageInfoListener {
        void onSuccess();

        void onFailed();
    }

    /**
     * Fetches the package configuration and device data from the platform in two hops. The calling
     * thread first waits for a device ID; then the emulator check's callback starts a new thread
     * for the request and the follow-up steps. isGetGamePackageInfoIng marks a fetch in flight,
     * and a duplicate call gets onFailed synchronously.
     */
    public static void getGamePackageInfo(final OnGetGamePackageInfoListener onGetGamePackageInfoListener) {
        //防止多次重复调用
        if (Constant.isGetGamePackageInfoIng) {
            if (onGetGamePackageInfoListener != null) {
                onGetGamePackageInfoListener.onFailed();
            }
            return;
        }
        // Set before the blocking wait so a second call arriving during the wait is already
        // refused; the request thread clears it again at the end of its run.
        Constant.isGetGamePackageInfoIng = true;

        // The loop always counts to 30 but only sleeps while the device ID is still empty. With an
        // ID already set it ends at once; otherwise it gives up after about 30 seconds and carries
        // on with whatever ID exists.
        int i = 0;
        //deviceID为空时等待，最多30秒
        while (i < 30) {
            if (TextUtils.isEmpty(Constant.deviceID)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            i++;
        }

        // The request is built inside the CheckResult callback, on a new thread, so it only starts
        // after checkEmulator reports a cpu_type, and it sends that value as cpu_type.
        EmulatorChecker checker = new EmulatorChecker();
        checker.checkEmulator(new EmulatorChecker.CheckResult() {
            @Override
            public void onReceive(final String cpu_type) {
                //异步调用http请求
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.dnsURL = "http://" + getGoogleDNS() + "/";
                        //组装参数
                        Map params = new HashMap<>();
                        // These fields go in alongside the ones makeRequest adds itself, such as
                        // client_id, device_id, game_id and lang. A key set here is kept as is,
                        // because makeRequest only fills absent keys.
                        params.put("package_name", Constant.packageName);//游戏包名
                        params.put("sdk_version", "1.201207.1");//sdk版本号
                        params.put("sdk_flag", Constant.isFisrtInstall ? "IFTFT" : "ATMT");//sdk标示
                        params.put("os_type", "android");//平台
                        params.put("os_version", Build.VERSION.RELEASE);//系统版本
                        params.put("device_type", Build.BRAND + ":" + Build.MODEL);//手机型号
                        params.put("device_abi", Build.CPU_ABI);
                        // ANDROID_ID is sent separately as sub_device_id; the SDK's own deviceID
                        // goes in device_id through makeRequest.
                        String sub_device_id = Settings.Secure.getString(Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        params.put("sub_device_id", sub_device_id);
                        params.put("system_lang", Locale.getDefault().toString());
                        params.put("channel", Constant.channel);//渠道
                        params.put("cpu_type", cpu_type);//cpu类型
                        params.put("adjust_id", AdjustHelper.getAdjsutID());
                        // Version code and resolution share one try, so a failure in either
                        // silently skips what remains of it. The resolution puts the shorter side
                        // first: a 1920 by 1080 landscape display is reported as 1080*1920.
                        try {
                            params.put("version_code", String.valueOf(Constant.activity.getApplicationContext().getPackageManager().getPackageInfo(Constant.activity.getPackageName(), 0).versionCode));
                            if (Constant.activity != null) {
                                int width = Constant.activity.getWindowManager().getDefaultDisplay().getWidth();
                                int height = Constant.activity.getWindowManager().getDefaultDisplay().getHeight();
                                String resolution = Math.min(width, height) + "*" + Math.max(width, height);
                                params.put("device_resolution", resolution);
                            }
                        } catch (Exception e) {
                        }
                        // appsflyer_id is only added when the library is packaged and returns a
                        // non-empty ID.
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(Constant.activity);
                            if (!TextUtils.isEmpty(appsFlyerUID)) {
                                params.put("appsflyer_id", appsFlyerUID);
                            }
                        } catch (Exception e) {
                        }
                        // The advertising ID lookup blocks, which is why it sits on this
                        // background thread. Without Play Services, or on any error, a fixed
                        // placeholder text is sent instead of leaving the field out.
                        try {
                            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                            AdvertisingIdClient.Info info = null;
                            info = AdvertisingIdClient.getAdvertisingIdInfo(Constant.activity.getApplicationContext());
                            params.put("advertising_id", info == null ? "googleplay_services_not_available or IllegalStateException" : info.getId());
                        } catch (Exception ex) {
                            params.put("advertising_id", "googleplay_services_not_available or IllegalStateException");
                        }

                        JSONObject json = null;
                        try {
                            // Network failures do not throw here: makeRequest returns an empty
                            // string or the literal root, and parsing either as JSON throws the
                            // JSONException handled below.
                            String str = makeRequest(Constant.platformURL, params, XinydMid.mid("get_game_package_info"));
                            logE("game package info:" + str);
                            XinydDebug.log("XinydUtils", "初始网络加载数据", 1);
                            json = new JSONObject(str);

                            XinydDebug.log("XinydUtils", "error_code:" + String.valueOf(json.getInt("error_code")), 1);
                            // getInt throws when error_code is missing, which is handled as a JSON
                            // failure below.
                            if (json.getInt("error_code") == 0) {
                                String deviceId = json.optString("device_id");
                                String attributeLang = json.optString("attribute_lang", "");
                                // On later installs the server's device_id wins over the local one
                                // when they differ: the old records are deleted, the new ID is
                                // written, and it is stored in Constant.deviceID. An empty server
                                // value changes nothing.
                                if (!Constant.isFisrtInstall) {
                                    logE("返回的deviceId: " + deviceId);
                                    logE("本地的deviceId: " + Constant.deviceID);
                                    boolean hasPermission = false;
                                    try {
                                        // With write permission the comparison uses the external
                                        // record itself, read again through checkDeviceIdFile,
                                        // which gives an empty string when the file is missing.
                                        // Without permission the in-memory ID is compared instead.
                                        // On API 33 and above selfPermissionGranted reports this
                                        // permission as granted, so the external branch is taken.
                                        hasPermission = selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        if (hasPermission) {
                                            File externalDir = Environment.getExternalStorageDirectory();
                                            String externalPath = null;
                                            if (externalDir != null) externalPath = externalDir.getPath();
                                            else externalPath = "";
                                            String filePath = externalPath + "/downloads/" + Constant.packageName + "/device";
                                            String content = checkDeviceIdFile(filePath);
                                            if (!TextUtils.isEmpty(deviceId) && !content.equals(deviceId)) {
                                                //删除旧的deviceID
                                                delDeviceId();
                                                //写入新的deviceID
                                                Constant.deviceID = deviceId;
                                                setDeviceId(deviceId);
                                                logE("更改后的deviceId: " + Constant.deviceID);
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(deviceId) && !Constant.deviceID.equals(deviceId)) {
                                                delDeviceId();
                                                Constant.deviceID = deviceId;
                                                setDeviceId(deviceId);
                                                logE("更改后的deviceId: " + Constant.deviceID);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // First install: Firebase gets a first_open_true event, then
                                    // the server's ID replaces any record, and isFisrtInstall is
                                    // cleared only when the server actually returned an ID.
                                    try {
                                        Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
                                        Analytic.logEvent("first_open_true", new Bundle());
                                    } catch (Exception e) {
                                        logE("firebase analytic init failed");
                                    }
                                    //删除旧的deviceID
                                    delDeviceId();
                                    //写入新的deviceID
                                    if (!TextUtils.isEmpty(deviceId)) {
                                        // delDeviceId runs first because setDeviceId only writes
                                        // when sys.bin is absent; with an existing file it would
                                        // read that file back and keep the stored ID instead of
                                        // this one. setDeviceId also stores the result in
                                        // Constant.deviceID.
                                        setDeviceId(deviceId);
                                        Constant.isFisrtInstall = false;
                                    }
                                }
                                // recorded_cpu_type is written to a local file as text, 0 when the
                                // response lacks it.
                                XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "recorded_cpu_type.txt"), "" + json.optInt("recorded_cpu_type", 0));

                                // The attribute language is rewritten only when the server sends a
                                // non-empty value that differs from the stored one.
                                if (!TextUtils.isEmpty(attributeLang)) {
                                    logE("返回的attributeLang: " + attributeLang);
                                    logE("本地的attributeLang: " + Constant.AttributeLang);
                                    if (!attributeLang.equals(Constant.AttributeLang)) {
                                        Constant.AttributeLang = attributeLang;
                                        setAttributeLang(attributeLang);
                                        logE("更改后的attributeLang: " + Constant.AttributeLang);
                                    }
                                }
                                // package_info is required: a missing object throws JSONException,
                                // handled as a failed fetch, even though the device ID and
                                // attribute language changes above have already been applied.
                                JSONObject packageInfoJson = json.getJSONObject("package_info");
                                Constant.fbAppID = packageInfoJson.optString("fbAppId");
                                Constant.gameDomain = "https://" + packageInfoJson.optString("game_domain") + "/";
                                Constant.OneStoreAppId = packageInfoJson.optString("onestoreAppId");

                                // payment id and currency
                                try {
                                    // payment_id and currency_name later gate buyGoogleGood, which
                                    // refuses to create an order while either is empty.
                                    Constant.googlePaymentId = packageInfoJson.optString("payment_id");
                                    Constant.googlePaymentCurrency = packageInfoJson.optString("currency_name");
                                } catch (Exception e) {
                                    logE("payment_id and currency_name wrong");
                                }
                                // game api url test
                                try {
                                    String game_api_url = packageInfoJson.optString("game_api_url");
                                    String game_api_keyword = packageInfoJson.optString("game_api_keyword");

                                    // The reachability test runs on its own thread, so it does not
                                    // delay this fetch; an empty keyword makes it look for
                                    // error_code in the reply.
                                    if (!TextUtils.isEmpty(game_api_url)) {
                                        testTargetAddressAvailable(game_api_url, game_api_keyword);
                                    }
                                } catch (Exception e) {
                                    logE("game_api_url and game_api_keyword wrong");
                                }
                                // open RechargeView switch
                                try {
                                    // Only the integer 1 opens the recharge view; a missing key or
                                    // any other value gives false.
                                    Constant.shouldOpenRechargeView = packageInfoJson.optInt("openRechargeView", 0) == 1;
                                    logE("recharge view:" + Constant.shouldOpenRechargeView);
                                } catch (Exception e) {
                                    logE("openRechargeView wrong");
                                }
                                // fb purchase amount tracking
                                try {
                                    // Only the exact string 1 enables amount tracking; otherwise
                                    // checkOrders reports Facebook purchases with an amount of
                                    // zero.
                                    Constant.isNeedFbPurchaseAmountTracking = "1".equals(packageInfoJson.optString("isNeedFbPurchaseAmountTracking", ""));
                                } catch (Exception e) {
                                    logE("isNeedFbPurchaseAmountTracking wrong");
                                }
                                //line login
                                try{
                                    //line中channelId
                                    Constant.lineChannelID = packageInfoJson.optString("line_channel_id", "");
                                    logE("line id -----> " + Constant.lineChannelID);
                                }catch (Exception e){
                                }

                                //twitter 初始化
                                try {
                                    // Twitter keys are read only when the Twitter SDK is packaged,
                                    // and initTwitter runs on the UI thread only when both key and
                                    // secret are non-empty.
                                    Class.forName("com.twitter.sdk.android.core.TwitterConfig");
                                    Constant.twitterAppKey = packageInfoJson.optString("twitter_app_key", "");
                                    Constant.twitterAppSecret =packageInfoJson.optString("twitter_app_secret", "");
                                    logE("twitter key: " + Constant.twitterAppKey);
                                    if (!(TextUtils.isEmpty(Constant.twitterAppKey)) && !(TextUtils.isEmpty(Constant.twitterAppSecret))) {
                                        Constant.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                TwitterFunction.initTwitter(Constant.activity);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    logE("no twitter sdk");
                                }
                                // VK的appId
                                try {
                                    Constant.VKChannelID = packageInfoJson.optString("vk_channel_id", "");
                                    logE("vk id: " + Constant.VKChannelID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // microendUrl
                                try {
                                    Constant.MircorEndUrl = packageInfoJson.optString("micro_end_url","");
                                    XinydUtils.logE("microend url : " +Constant.MircorEndUrl);
                                }catch (Exception e){

                                }


                                // onestore
                                try {
                                    // OneStorePurchase is only built when the OneStore IAP client
                                    // is packaged. afterAutoLogin needs this instance to finish
                                    // leftover OneStore orders and skips them while it is null.
                                    Class.forName("com.onestore.iap.api.PurchaseClient");
                                    Constant.OneStoreBase64PublicKey = packageInfoJson.optString("onestore_base64publickey", "");
                                    logE("onestore_base64publickey: " + Constant.OneStoreBase64PublicKey);
                                    Constant.oneStorePurchase = new OneStorePurchase(Constant.activity);
                                } catch (Exception e) {
                                    logE("no onestore sdk1: " + e.getMessage());
                                }

                                //pubsub info
                                JSONObject pubSubInfo = packageInfoJson.optJSONObject("pubsub_info");
                                // Tracking credentials are copied only when pubsub_info is
                                // present; otherwise TrackConstant keeps its values.
                                if (pubSubInfo != null) {
                                    TrackConstant.projectId = pubSubInfo.optString("project_id");
                                    TrackConstant.topic = pubSubInfo.optString("topic");
                                    TrackConstant.accessToken = pubSubInfo.optString("access_token");
                                }
                                // 微信相关
                                if (Constant.mode.equals("cn")) {
                                    // In cn mode the top-level channel_sdk object, not
                                    // package_info, supplies the Weixin and Weibo keys before
                                    // Weixin payment is set up, so a cn response is expected to
                                    // carry it.
                                    JSONObject sdkInfo = json.optJSONObject("channel_sdk");
                                    WeixinFunction.APP_ID = sdkInfo.optString("weixin_app_id");
                                    WeixinFunction.APP_SECRET = sdkInfo.optString("weixin_app_secret");
                                    WeiboFunction.APP_KEY = sdkInfo.optString("weibo_app_key");
                                    XinydPay.initXinydPay("wechat"); //初始化支付（cnPay 的支付方式与微信支付）
                                }
                                // 依赖平台侧开关控制新支付的权限
                                Constant.isNewPay = packageInfoJson.optBoolean("is_new_pay", false);

                                // isNewPay, read just above with false as default, decides in
                                // checkSpecialOrder whether platform_type or the payment ID and
                                // currency are sent. The finished flag set here is what
                                // loginAutoProcessing, annoyLogin and autoLogin wait for. It is
                                // only reached when every required field above parsed.
                                Constant.isGetGamePackageInfoFinished = true;

                                //处理FirebaseMessagingService中的token问题
                                MyFirebaseMessagingService.reportTokenInFile();
                            } else {
                                // A non-zero error_code fails the fetch. On a first install the
                                // device file is deleted so the next start retries as a first
                                // install. The listener hears onFailed before the log upload and
                                // app link steps below, which still run.
                                logE("getGamePackageInfo makeRequest error");
                                if (Constant.isFisrtInstall) {
                                    delDeviceId();
                                }
                                Constant.isGetGamePackageInfoIng = false;
                                if (onGetGamePackageInfoListener != null) {
                                    onGetGamePackageInfoListener.onFailed();
                                }
                            }
                        } catch (JSONException e) {
                            // This also catches the empty or root strings makeRequest returns
                            // after a network failure, so that case is handled as a JSON error
                            // rather than through the connection report below.
                            logE("getGamePackageInfo json error");
                            if (Constant.isFisrtInstall) {
                                delDeviceId();
                            }
                            logE(e.getMessage());
                            Constant.isGetGamePackageInfoIng = false;
                            if (onGetGamePackageInfoListener != null) {
                                onGetGamePackageInfoListener.onFailed();
                            }
                        } catch (Exception e) {
                            // Any other exception shows the network toast and fails the fetch. It
                            // then posts a web_connect diagnostic, with the DNS server and ping
                            // figures for the platform URL, to the backup platform.
                            logE("web connect report start");
                            XinydToastUtil.showMessage(Constant.activity, getWords("networkError"));
                            if (Constant.isFisrtInstall) {
                                delDeviceId();
                            }
                            Constant.isGetGamePackageInfoIng = false;
                            if (onGetGamePackageInfoListener != null) {
                                onGetGamePackageInfoListener.onFailed();
                            }
                            Map<String, String> params1 = new HashMap<>();
                            params1.put("type", "web_connect");
                            params1.put("device_id", Constant.deviceID);
                            params1.put("game_id", String.valueOf(Constant.gameID));
                            params1.put("dns_ip", XinydUtils.getDNSIP());
                            // When Ping returns nothing, a net_work_error marker is sent instead
                            // of loss and delay figures, together with the host's resolved
                            // address, or the URL itself when resolution fails.
                            PingResult pingResult = Ping.ping(Constant.platformURL, 20);
                            if (pingResult != null) {
                                params1.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                                params1.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                                params1.put("delay", String.valueOf(pingResult.getAverageDelay()));
                                params1.put("target_domain", Constant.platformURL);
                            } else {
                                String targetIP = Ping.getTargetIP(Constant.platformURL);
                                targetIP = TextUtils.isEmpty(targetIP) ? Constant.platformURL : targetIP;
                                params1.put("target_ip", targetIP);
                                params1.put("error", "net_work_error");
                                params1.put("target_domain", Constant.platformURL);
                            }
                            // The report is posted up to three times and stops at the first reply
                            // with error_code 0; a reply without that field counts as a failure
                            // through the -1 default.
                            if (!TextUtils.isEmpty(Constant.backupPlatformURL)) {
                                for (int i = 0; i < 3; i++) {
                                    try {
                                        String reString = makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params1);
                                        JSONObject jsonObject = new JSONObject(reString);
                                        if (jsonObject.optInt("error_code", -1) == 0) {
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        try {
                            // SDK log upload and the deferred app link fetch run after every
                            // fetch, successful or not.
                            SDKLog.setLog_level(0);
                            SDKLog.uploadLog(SDKLog.log_level);
                            logE("open upload sdkLog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The deferred app link result is only logged; its target URI is not
                            // stored or acted on here.
                            Class.forName("com.facebook.applinks.AppLinkData");
                            AppLinkData.fetchDeferredAppLinkData(Constant.activity, Constant.fbAppID,
                                    new AppLinkData.CompletionHandler() {
                                        @Override
                                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                                            logE("on facebook deferred app link data fetched");
                                            if (appLinkData != null) {
                                                Uri handleUri = appLinkData.getTargetUri();
                                                if (handleUri == null) {
                                                    logE("target uri is null");
                                                } else {
                                                    logE("deferred link data uri is " + handleUri.toString());
                                                }
                                            } else {
                                                logE("link data is null");
                                            }
                                        }
                                    }
                            );
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        // Cleared last so a duplicate call stays refused while the steps above
                        // run. onSuccess fires only when the finished flag is set, so a fetch that
                        // fails on a fresh start reports onFailed alone.
                        Constant.isGetGamePackageInfoIng = false;
                        if (onGetGamePackageInfoListener != null) {
                            if (Constant.isGetGamePackageInfoFinished) {
                                onGetGamePackageInfoListener.onSuccess();
                            }
                        }
                    }
                }).start();
            }
        });
    }

    public static void afterAutoLogin() {
        afterAutoLogin(false);
    }

    /**
     * Starts the auto login once package info is available. Already fetched: annoyLogin runs. A
     * fetch in flight: a thread polls once per second, then retries or fails with -1. Nothing
     * fetched: a new fetch runs, retrying this method on success or failing with -401. The
     * listener is stored in Constant.mXydLoginListener, where annoyLogin reports its result.
     */
    public static void loginAutoProcessing(final Xinyd.XydLoginListener xydLoginListener, final boolean isLandscape) throws XinydCallMethodBeforeInitException {
        checkInit();
        Constant.mXydLoginListener = xydLoginListener;
        Log.e("xydSDK", "mafiaLogin start");
        // annoyLogin is posted to the UI thread but starts its own thread for the request, so the
        // UI thread is not blocked.
        if (Constant.isGetGamePackageInfoFinished) {
            XinydUtils.logE("Xinyd getGamePackageInfo success");
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    annoyLogin();
                }
            });
        } else {
            // Another fetch is already running, so this call only waits for its finished flag
            // instead of starting a second fetch, which getGamePackageInfo would refuse.
            if (Constant.isGetGamePackageInfoIng) {
                XinydUtils.logE("Xinyd getGamePackageInfo doing");
                // wait up to about 20 seconds for the package info request already running
                new Thread() {
                    @Override
                    public void run() {
                        int num = 0;
                        // num rises after each completed one-second sleep, and the loop continues
                        // while num is at most 20. It therefore stops after the 21st sleep, about
                        // 21 seconds, unless the fetch finishes first. Interrupted sleeps do not
                        // count.
                        do {
                            try {
                                this.sleep(1000);
                                num++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (!Constant.isGetGamePackageInfoFinished && num <=20);
                        // The recursive call sees the finished flag and takes the annoyLogin path;
                        // checkInit passes there because init already succeeded.
                        if (Constant.isGetGamePackageInfoFinished) {
                            try {
                                loginAutoProcessing(xydLoginListener, isLandscape);
                            } catch (XinydCallMethodBeforeInitException e) {
                                e.printStackTrace();
                            }
                        } else {
                            xydLoginListener.onFail(-1, "Get Game Package Info Failed");
                        }
                    }
                }.start();
            } else {
                // A plain thread is used because getGamePackageInfo blocks its caller while
                // waiting for the device ID.
                new Thread() {
                    @Override
                    public void run() {
                        // onSuccess re-enters loginAutoProcessing, which then finds the finished
                        // flag and runs annoyLogin.
                        XinydUtils.getGamePackageInfo(new OnGetGamePackageInfoListener() {
                            @Override
                            public void onSuccess() {
                                try {
                                    loginAutoProcessing(xydLoginListener, isLandscape);
                                } catch (XinydCallMethodBeforeInitException e) {
                                    e.printStackTrace();
                                    if (xydLoginListener != null) {
                                        xydLoginListener.onFail(-101, "before init use class");
                                    }
                                }
                            }

                            @Override
                            public void onFailed() {
                                if (xydLoginListener != null) {
                                    xydLoginListener.onFail(-401, "network error");
                                }
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * Auto login that reports through Constant.mXydLoginListener rather than a parameter. The
     * first stored user becomes current so makeRequest sends that user's session cookie. On
     * success a new user object with the returned uid replaces it and is saved, tracked and passed
     * to the listener, followed by doAfterLogin.
     */
    public static void annoyLogin() {

        XinydDebug.log("XinydUtils", "开始快速登录", 5);
        // Returns without calling any listener when package info has not been fetched.
        if (!Constant.isGetGamePackageInfoFinished) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int mid = XinydMid.mid("auto_login");
                Map<String, String> params = new HashMap<>();
                params.put("game_id", String.valueOf(Constant.gameID));
                ArrayList<XinydUser> users = UserDBManager.getAllUser(Constant.activity);
                if (users != null && users.size() != 0) {
                    Constant.CURRENT_USER = users.get(0);
                }

                try {
                    // No credentials are added here; besides game_id the request carries only what
                    // makeRequest fills in and the stored user's session cookie.
                    String result = XinydUtils.makeRequest(Constant.platformURL, params, mid);
                    XinydUtils.logE("auto_login result : " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.getInt("error_code");
                    if (errorCode == 0) {
                        XinydDebug.log("XinydUtils", "快速登录成功", 5);
                        String userId = jsonObject.getString("uid");
                        String email = jsonObject.optString("nickname");
                        XinydUtils.logE("login_email:" + email);
                        String tp_code = jsonObject.optString("tp_code");
                        int isAnonymous = jsonObject.optInt("is_anonymous", -1);
                        // Type selection: tp_code email gives 3; otherwise a positive is_anonymous
                        // gives 0, and everything else, including a missing is_anonymous read as
                        // -1, stays 3. For example tp_code fb with is_anonymous 0 gives 3.
                        int userType = 3;
                        if (tp_code.equals("email")) {
                            userType = 3;
                        } else {
                            if (isAnonymous > 0) {
                                userType = 0;
                            }
                        }

                        XinydUser user = new XinydUser();
                        user.setUserId(userId);
                        user.setUserType(userType);
                        user.setEmail(email);
                        // With no stored user no session is fetched. Otherwise getLoginSession
                        // returns the current session at once when it already holds an SID, which
                        // setCookie wrote while makeRequest read the auto_login response cookies,
                        // and only replays the request when it does not.
                        if (Constant.CURRENT_USER != null) {
                            XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("auto_login"), 0);
                            user.setSession(userSession);
                        }
                        // Login times are stored in seconds, not milliseconds.
                        user.setLastLoginTime(System.currentTimeMillis() / 1000);
                        UserDBManager.insertUser(Constant.activity, user);
                        Constant.CURRENT_USER = user;
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            int isReg = jsonObject.optInt("is_reg", -1);
                            if (isReg == 1) {
                                XinydTracking.registerTracking(user);
                            } else {
                                XinydTracking.loginTracking(user);
                            }
                        } catch (ClassNotFoundException cne) {
                            XinydDebug.log("XinydUtils", "no com.appsflyer.AppsFlyerLib", 8);
                        }
                        if (Constant.mXydLoginListener != null) {
                            // The response code packs the mid value into the upper 16 bits and the
                            // error into the lower ones; with a mid of 5 and error 0 the code is
                            // 327680.
                            Constant.mXydLoginListener.onComplete(new XinydResponse(0 | (XinydMid.mid("auto_login") << 16), XinydUtils.getWords("loginSuccess"), null), user);
                            XinydUtils.logE("login session set:" + (user.getSession().getSID() != null));
                            XinydUtils.logE("auto login success");
                        }
                        XinydUtils.doAfterLogin();
                    } else {
                        // A server error keeps its own code in the low bits and its own message,
                        // falling back to the exception word; the listener gets a null user.
                        String errorMsg = jsonObject.optString("error_msg", getWords("exception"));
                        XinydUtils.logE("autoLogin failed:" + errorMsg);
                        if (Constant.mXydLoginListener != null) {
                            Constant.mXydLoginListener.onComplete(new XinydResponse(errorCode | (XinydMid.mid("auto_login") << 16), errorMsg, null), null);
                        }
                    }
                } catch (JSONException je) {
                    XinydUtils.logE("autoLogin json failed");
                    if (Constant.mXydLoginListener != null) {
                        // Local failures put 0x1000 in the low bits: with a mid of 5 the code is
                        // 327680 plus 4096, that is 331776. The failure strings makeRequest
                        // returns for network errors also end up here, through JSON parsing.
                        Constant.mXydLoginListener.onComplete(new XinydResponse((XinydMid.mid("auto_login") << 16) | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
                    }
                } catch (Exception e) {
                    XinydUtils.logE("autoLogin IO failed");
                    if (Constant.mXydLoginListener != null) {
                        Constant.mXydLoginListener.onComplete(new XinydResponse((XinydMid.mid("auto_login") << 16) | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
                    }
                }
            }

        }).start();
    }


    /**
     * Same flow as annoyLogin, but the user type can come from the local database, and
     * doAfterLogin is not called afterwards.
     */
    public static void autoLogin() {
        XinydDebug.log("XinydUtils", "开始自动登录", 5);
        if (!Constant.isGetGamePackageInfoFinished) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int mid = XinydMid.mid("auto_login");
                Map<String, String> params = new HashMap<>();
                params.put("game_id", String.valueOf(Constant.gameID));
                ArrayList<XinydUser> users = UserDBManager.getAllUser(Constant.activity);
                if (users != null && users.size() != 0) {
                    Constant.CURRENT_USER = users.get(0);
                }

                try {
                    String result = XinydUtils.makeRequest(Constant.platformURL, params, mid);
                    XinydUtils.logE("auto_login result : " + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.getInt("error_code");
                    if (errorCode == 0) {
                        XinydDebug.log("XinydUtils", "快速登录成功", 5);
                        String userId = jsonObject.getString("uid");
                        String email = jsonObject.optString("nickname");
                        XinydUtils.logE("login_email:" + email);
                        String tp_code = jsonObject.optString("tp_code");

                        int isAnonymous = jsonObject.optInt("is_anonymous", -1);

                        // non-anonymous email/bound accounts keep the user type stored locally
                        int userType = 3;
                        // is_anonymous 1 gives type 0. tp_code email or is_anonymous 0 keeps the
                        // type stored locally for that uid, so a stored row for the uid is
                        // expected there. Any other combination gives 3. So a positive value such
                        // as 2, which annoyLogin maps to 0, gives 3 here unless tp_code is email.
                        if (isAnonymous == 1) {
                            userType = 0;
                        } else if (tp_code.equals("email") || isAnonymous == 0) {
                            XinydUser usr = UserDBManager.getUserById(Constant.activity, userId);
                            userType = usr.getUserType();
                        } else {
                            userType = 3;
                        }

                        Log.d("XinydUtils", "user_type:" + userType);

                        XinydUser user = new XinydUser();
                        user.setUserId(userId);
                        user.setUserType(userType);
                        user.setEmail(email);
                        if (Constant.CURRENT_USER != null) {
                            XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("auto_login"), 0);
                            user.setSession(userSession);
                        }
                        user.setLastLoginTime(System.currentTimeMillis() / 1000);
                        UserDBManager.insertUser(Constant.activity, user);
                        Constant.CURRENT_USER = user;
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            int isReg = jsonObject.optInt("is_reg", -1);
                            if (isReg == 1) {
                                XinydTracking.registerTracking(user);
                            } else {
                                XinydTracking.loginTracking(user);
                            }
                        } catch (ClassNotFoundException cne) {
                            XinydDebug.log("XinydUtils", "no com.appsflyer.AppsFlyerLib", 8);
                        }
                        if (Constant.mXydLoginListener != null) {
                            Constant.mXydLoginListener.onComplete(new XinydResponse(0 | (XinydMid.mid("auto_login") << 16), XinydUtils.getWords("loginSuccess"), null), user);
                            XinydUtils.logE("login session set:" + (user.getSession().getSID() != null));
                            XinydUtils.logE("auto login success");
                        }

                    } else {
                        String errorMsg = jsonObject.optString("error_msg", getWords("exception"));
                        XinydUtils.logE("autoLogin failed:" + errorMsg);
                        if (Constant.mXydLoginListener != null) {
                            Constant.mXydLoginListener.onComplete(new XinydResponse(errorCode | (XinydMid.mid("auto_login") << 16), errorMsg, null), null);
                        }
                    }
                } catch (JSONException je) {
                    XinydUtils.logE("autoLogin json failed");
                    if (Constant.mXydLoginListener != null) {
                        Constant.mXydLoginListener.onComplete(new XinydResponse((XinydMid.mid("auto_login") << 16) | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
                    }
                } catch (Exception e) {
                    XinydUtils.logE("autoLogin IO failed");
                    if (Constant.mXydLoginListener != null) {
                        Constant.mXydLoginListener.onComplete(new XinydResponse((XinydMid.mid("auto_login") << 16) | 0x1000, XinydUtils.getWords("loginFailed"), null), null);
                    }
                }
            }
        }).start();
    }


    /**
     * Explicit anonymous login with tp_code anonymous. The listener must not be null, since it is
     * called unchecked. Response codes are passed through as the server sent them, without the mid
     * packing used by annoyLogin.
     */
    public static void anonyLogin(final Xinyd.XydLoginListener listener) {
        XinydDebug.log("XinydUtils", "开始快速登录", 5);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int mid = XinydMid.mid("anony_login");
                Map<String, String> params = new HashMap<>();
                params.put("tp_code", "anonymous");
                params.put("game_id", String.valueOf(Constant.gameID));

                try {
                    String result = XinydUtils.makeRequest(Constant.platformURL, params, mid);
                    JSONObject jsonObject = new JSONObject(result);
                    int errorCode = jsonObject.getInt("error_code");

                    // The user is built from is_anonymous and tp_code in the response. 1 means
                    // anonymous. 0 with email, mobile, fb or google gives that type plus a
                    // third-party record keyed by login_email. Any other combination, such as a
                    // missing is_anonymous, falls back to anonymous.
                    if (errorCode == 0) {
                        XinydDebug.log("XinydUtils", "快速登录成功", 5);
                        String userId = jsonObject.getString("uid");
                        String email = jsonObject.optString("nickname");
                        XinydUtils.logE("login_email:" + email);
                        XinydUser user = new XinydUser();
                        int isAnonymous = jsonObject.optInt("is_anonymous", -1);
                        String tp_code = jsonObject.optString("tp_code");
                        String login_email = jsonObject.optString("login_email");
                        if (isAnonymous == 1) {
                            user.setUserId(userId);
                            user.setUserType(XinydUser.XinydUserType.TYPE_ANONYMOUS);
                            user.setEmail(email);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                        } else if (tp_code.equals("email") && isAnonymous == 0) {
                            user.setUserId(userId);
                            user.setUserType(XinydUser.XinydUserType.TYPE_NORMAL);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);

                            // For email, fb and google the third-party record's data is a JSON
                            // object holding the nickname under name.
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("name", jsonObject.optString("nickname"));
                            user.addTpUser(XinydUser.XinydUserType.TYPE_NORMAL, login_email, userInfo.toString());
                        } else if (tp_code.equals("mobile") && isAnonymous == 0) {
                            user.setUserId(userId);
                            user.setUserType(XinydUser.XinydUserType.TYPE_MOBILE);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                            // The mobile record stores the bare nickname text rather than a JSON
                            // object.
                            user.addTpUser(XinydUser.XinydUserType.TYPE_MOBILE, login_email, jsonObject.optString("nickname"));
                        } else if (tp_code.equals("fb") && isAnonymous == 0) {
                            user.setUserId(userId);
                            user.setUserType(XinydUser.XinydUserType.TYPE_FACEBOOK);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("name", jsonObject.optString("nickname"));
                            user.addTpUser(XinydUser.XinydUserType.TYPE_FACEBOOK, login_email, userInfo.toString());
                        } else if (tp_code.equals("google") && isAnonymous == 0) {
                            user.setUserId(userId);
                            user.setUserType(XinydUser.XinydUserType.TYPE_GOOGLE);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("name", jsonObject.optString("nickname"));
                            user.addTpUser(XinydUser.XinydUserType.TYPE_GOOGLE, login_email, userInfo.toString());
                        } else {
                            user.setUserId(userId);
                            user.setUserType(XinydUser.XinydUserType.TYPE_ANONYMOUS);
                            user.setEmail(email);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                        }

                        // The new user is saved and becomes current before tracking and the
                        // listener run, so those callbacks already see it in Constant.
                        UserDBManager.insertUser(Constant.activity, user);
                        Constant.CURRENT_USER = user;

                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            int isReg = jsonObject.optInt("is_reg", -1);
                            if (isReg == 1) {
                                XinydTracking.registerTracking(user);
                            } else {
                                XinydTracking.loginTracking(user);
                            }
                        } catch (ClassNotFoundException cne) {
                            XinydDebug.log("XinydUtils", "no com.appsflyer.AppsFlyerLib", 8);
                        }

                        // TeaAgent registration or login tracking only runs when its class is
                        // packaged; a missing class is printed.
                        try {
                            Class.forName("com.ss.android.common.applog.TeaAgent");
                            int isReg = jsonObject.optInt("is_reg", -1);
                            if (isReg == 1) {
                                TeaAgentHelper.trackRegister("anony", true);
                            } else {
                                TeaAgentHelper.trackLogin("anony", true);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                        // In cn mode a user with neither real_name nor id_number sets the flag for
                        // the real-name window; the flag is not cleared here when either is
                        // present.
                        if (Constant.mode.equals("cn")) {
                            String realName = jsonObject.optString("real_name", "");
                            String idNumber = jsonObject.optString("id_number", "");
                            if (TextUtils.isEmpty(realName) && TextUtils.isEmpty(idNumber)) {
                                Constant.isShowCheckRealNameWindow = true;
                            }
                        }


                        // The listener gets the server's code and message along with the user.
                        listener.onComplete(new XinydResponse(errorCode, jsonObject.optString("error_msg"), null), user);
                    } else {
                        String errorMsg = jsonObject.optString("error_msg");
                        listener.onComplete(new XinydResponse(errorCode, jsonObject.optString("error_msg"), null), null);
                    }
                } catch (JSONException je) {
                    // JSON and other failures both go to onException, wrapped with the original
                    // message.
                    listener.onException(new XinydLoginException(je.getMessage()));
                } catch (Exception e) {
                    listener.onException(new XinydLoginException(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Runs after package info arrives. It reconciles stored orders with the server and, outside cn
     * mode, resumes unfinished Google Play, OneStore and au Market orders. It then flushes stored
     * feedback and marks start-up as finished.
     */
    public static void afterAutoLogin(boolean refresh) {

        if (!Constant.mode.equals("cn")) {
            try {

                // Facebook app events are activated and the shared logger created on the UI
                // thread; checkOrders and fbTracking create the logger themselves when it is still
                // null.
                Constant.activity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Class.forName("com.facebook.appevents.AppEventsLogger");
                                    com.facebook.appevents.AppEventsLogger.activateApp(Constant.activity, Constant.fbAppID);
                                    Constant.fbAppEventsLogger = com.facebook.appevents.AppEventsLogger.newLogger(Constant.activity);

                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // checkOrders asks the server about every stored order first, tracks the paid ones and
        // queues deletions on the UI thread, before the store-specific loops below read the same
        // tables.
        checkOrders();

        if (!Constant.mode.equals("cn")) {
            try {

                // Both Play Services classes must load; otherwise the exception skips the Google
                // loop.
                Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                Class.forName("com.google.android.gms.common.ConnectionResult");
                int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity);
                // SERVICE_VERSION_UPDATE_REQUIRED also counts as usable, so pending orders are
                // resumed on devices whose Play Services only needs an update.
                if (googlePlayServicesAvailable == ConnectionResult.SUCCESS || googlePlayServicesAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    List<GoogleOrder> allGoogleOrders = GoogleOrderDBManager.getAllGoogleOrders(Constant.activity);
                    for (GoogleOrder googleOrder : allGoogleOrders) {
                        XinydUtils.logE("googleOrder: " + googleOrder.toString());
                        // Only orders with status 0, 1 or 2 are resumed. They pass false as the
                        // fifth argument, where a new purchase passes true, and an extra of subs
                        // marks a subscription. A logged-in current user is needed, since its ID
                        // is read for each order.
                        if (googleOrder.getOrderStatus() >= 0 && googleOrder.getOrderStatus() < 3) {
                            XinydGoogleUtils.initGooglePlay(Constant.activity, googleOrder.getSku(), googleOrder.getOrderSn(), Constant.CURRENT_USER.getUserId(), false, googleOrder.getExtra().equals("subs"));
                        }

                    }
                }
                XinydUtils.logE("open google play services success");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 处理OneStore残留订单
            try {
                Class.forName("com.onestore.iap.api.PurchaseClient");
                List<OneStoreOrder> onestoreList = OneStoreOrderDBManager.getAllOrder(Constant.activity);
                for (OneStoreOrder order : onestoreList) {
                    // Orders with status 2 are skipped, and so is every order when no
                    // OneStorePurchase was built during package info.
                    if (order.getOrderStatus() != 2 && Constant.oneStorePurchase != null) {
                        String orderID = order.getOrderSn();
                        // A serial containing subs is split on underscores and its second part is
                        // passed on: subs_A1 gives A1.
                        if (orderID.contains("subs")) {
                            String[] strs = orderID.split("_");
                            Constant.oneStorePurchase.completeSubscribeOrder(strs[1], order.getPurchaseId(), order.getProductId());
                        } else {
                            Constant.oneStorePurchase.completeOneStoreOrder(order.getOrderSn(), order.getPurchaseId(), order.getProductId());
                        }
                    }
                }
            } catch (Exception ne) {
                XinydUtils.logE("no onestore sdk2");
            }

            // 处理au market残留订单
            try {
                Class.forName("com.kddi.market.alml.lib.ALMLClient");
                List<AuOrder> m_auOrders = AuOrderDBManager.getAllAuOrders(Constant.activity);
                for (AuOrder auOrder: m_auOrders) {
                    // au Market orders with status 1 get a receipt confirmation. Status 2 is
                    // completed when all six fields are present, and otherwise marked 4 and saved
                    // so it is not tried again. Other statuses are left alone.
                    if (auOrder.getOrderStatus() == 1) {
                        AuMarketHelper.confirmReceipt(auOrder.getItemId(), auOrder.getOrderSn(), auOrder.getCommodityId());
                    } else if (auOrder.getOrderStatus() == 2) {
                        if (!TextUtils.isEmpty(auOrder.getPayInfoNO())
                                && !TextUtils.isEmpty(auOrder.getCommodityId()) && !TextUtils.isEmpty(auOrder.getItemId())
                                && !TextUtils.isEmpty(auOrder.getOrderSn()) && !TextUtils.isEmpty(auOrder.getReceipt()) && !TextUtils.isEmpty(auOrder.getSignature())) {
                            AuMarketHelper.completeAuOrder(auOrder.getPayInfoNO(),
                                    auOrder.getCommodityId(), auOrder.getItemId(),
                                    auOrder.getOrderSn(), auOrder.getReceipt(),
                                    auOrder.getSignature());
                        } else {
                            auOrder.setOrderStatus(4);
                            AuOrderDBManager.insertOrUpdateAuOrder(Constant.activity, auOrder);
                            continue;
                        }
                    }
                }
            } catch (Exception ne) {
                XinydUtils.logE("no au market sdk");
            }
        }

        // These steps run in every mode, including cn, after the order steps above.
        sendFeedbackToWebsite();
        Constant.isStartUpFinished = true;
        Analytic.logPlatformEvent();


    }

    // tp handle
    public static XinydUser tpLogin(final String tp_code,
                                    final String tp_data, final String tp_id, final String access_token,
                                    final Xinyd.XydLoginListener lis) {
        // The login runs on a new thread and tpLogin itself always returns null; the result only
        // reaches the listener, which must not be null. The request uses the tp_login mid string.
        new Thread(new Runnable() {

            public void run() {
                try {
                    HashMap<String, String> pairs = new HashMap<String, String>();
                    pairs.put("tp_code", tp_code);
                    pairs.put("tp_data", tp_data);
                    pairs.put("tp_user_id", tp_id);
                    pairs.put("access_token", access_token);

                    String ret = makeRequest(Constant.platformURL, pairs, "tp_login");
                    JSONObject js = new JSONObject(ret);
                    int error_code = js.getInt("error_code");
                    if (error_code != 0) {
                        lis.onComplete(new XinydResponse(error_code,
                                js.optString("error_msg"), null), null);
                    } else {
                        String server_id = js.getString("uid");
                        XinydUser temp = new XinydUser();
                        temp.setUserId(server_id);
                        // Only mobile, wb and wx set a user type, session and third-party record;
                        // any other tp_code still saves and selects a user holding only its ID and
                        // login time. All three fetch the session with the anony_login mid.
                        if (tp_code.equals("mobile")) {
                            temp.setUserType(XinydUser.XinydUserType.TYPE_MOBILE);
                            if (Constant.CURRENT_USER != null)
                                temp.setSession(getLoginSession(pairs, XinydMid.mid("anony_login"), 0));
                            // The mobile record drops the first six characters of tp_id: abcdef123
                            // is stored as 123. A tp_id shorter than six characters throws and
                            // reaches onException.
                            temp.addTpUser(XinydUser.XinydUserType.TYPE_MOBILE,
                                    tp_id.substring(6),
                                    js.optString("nickname"));
                        } else if (tp_code.equals("wb")) {
                            // For wb and wx the record data is JSON holding the nickname and the
                            // access token.
                            temp.setUserType(XinydUser.XinydUserType.TYPE_WEIBO);
                            JSONObject login_token = new JSONObject();
                            login_token.put("name", js.optString("nickname"));
                            login_token.put("access_token", access_token);
                            if (Constant.CURRENT_USER != null)
                                temp.setSession(getLoginSession(pairs, XinydMid.mid("anony_login"), 0));
                            temp.addTpUser(XinydUser.XinydUserType.TYPE_WEIBO,
                                    tp_id,
                                    login_token.toString());
                        } else if(tp_code.equals("wx")){
                            temp.setUserType(XinydUser.XinydUserType.TYPE_WEIXIN);
                            JSONObject login_token = new JSONObject();
                            login_token.put("name", js.optString("nickname"));
                            login_token.put("access_token", access_token);
                            if (Constant.CURRENT_USER != null)
                                temp.setSession(getLoginSession(pairs, XinydMid.mid("anony_login"), 0));
                            temp.addTpUser(XinydUser.XinydUserType.TYPE_WEIXIN,
                                    tp_id,
                                    login_token.toString());
                        }
                        temp.setLastLoginTime(System.currentTimeMillis() / 1000);
                        Constant.CURRENT_USER = temp;
                        UserDBManager.insertUser(Constant.activity, temp);
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            // set tracking user info
                            if (js.optInt("is_reg", -1) == 1) {
                                XinydTracking.registerTracking(temp);
                            } else {
                                XinydTracking.loginTracking(temp);
                            }
                        }catch(ClassNotFoundException e){
                            XinydDebug.log(XinydUtils.class.getSimpleName(),"no com.appsflyer.AppsFlyerLib",8);
                        }
                        try{
                            Class.forName("com.ss.android.common.applog.TeaAgent");
                            if (js.optInt("is_reg",-1) == 1){
                                TeaAgentHelper.trackRegister(tp_code,true);
                            }else{
                                TeaAgentHelper.trackLogin(tp_code,true);
                            }
                        }catch(ClassNotFoundException e){
                            e.printStackTrace();
                        }
                        if (Constant.mode.equals("cn")) {
                            String real_name = js.optString("real_name", "");
                            String id_number = js.optString("id_number", "");
                            if (TextUtils.isEmpty(real_name) && TextUtils.isEmpty(id_number)) {
                                Constant.isShowCheckRealNameWindow = true;
                            }
                        }

                        // Success passes code 0 with no message.
                        lis.onComplete(new XinydResponse(error_code, null, null), temp);
                    }
                } catch (Exception e) {
                    lis.onException(new XinydLoginException(e.getMessage()));
                }
            }

        }).start();
        return null;
    }

    /**
     * Returns the display text for a key: first from the current language's table, then from en_EN
     * for a key that table lacks, then the key itself. If the current language has no table at
     * all, the lookup throws, en_EN is not tried, and getWords("loading") returns loading.
     */
    public static String getWords(String name) {
        // falls back to the key itself when the lookup fails
        String rst = name;
        try {
            String word = Constant.words.get(Constant.language).get(name);
            if(TextUtils.isEmpty(word)){
                word = Constant.words.get("en_EN").get(name);
            }
            if (!TextUtils.isEmpty(word)) {
                rst = word;
            }
        } catch (Exception e) {
        }
        return rst;
    }

    /**
     * Prints under the xydSDK tag and feeds the debug view, only in debug mode. An empty message
     * is replaced for Log.e but stored as given in the debug buffer.
     */
    public static void logE(String data) {
        if (Constant.isDebugMode) {
            String msg = "xydSDK";
            String text = data;
            if (TextUtils.isEmpty(text)) {
                text = "Log message is empty";
            }
            Log.e(msg, text);
            // Each call appends to debugLogs and re-renders the whole buffer on the UI thread.
            addDebugLogAndShow(data);
        }
    }

    /**
     * Posts the pairs as a flat JSON object to an exact URL and returns the body as one line.
     * Unlike makeRequest it adds no common fields, signature, mid envelope or cookie. It throws
     * IOException to the caller, including for HTTP error statuses, where getInputStream throws.
     */
    public static String makePostRequest(String url, Map<String, String> pairs) throws IOException {
        List<NameValuePair> ls = new ArrayList<NameValuePair>();
        Set<String> keys = pairs.keySet();
        Object[] keyArr = keys.toArray();
        Arrays.sort(keyArr);
        for (Object key : keyArr) {
            ls.add(new BasicNameValuePair(String.valueOf(key), pairs.get(key)));
        }

        JSONObject payload = new JSONObject();
        try {
            for (String key : keys) {
                payload.put(key, pairs.get(key));
            }
            logE("post payload:" + payload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonsend = String.valueOf(payload);
        // Ten-second connect and 100-second read timeouts, the same as makeRequest uses.
        HttpURLConnection urlConnection =
                (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setConnectTimeout(10*1000);
        urlConnection.setReadTimeout(100*1000);
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");

        //connect
        urlConnection.connect();

        //posts
        BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
        os.write(jsonsend.getBytes("UTF-8"));
        os.flush();
        os.close();
        InputStream is = urlConnection.getInputStream();
        //result
        String content = read(is);
        logE("post response:" + content);
        return content;
    }

    /**
     * Converts the numeric mid to text and uses the default mobile API path with cookie capture.
     */
    public static String makeRequest(String url,
                                     Map<String, String> pairs,
                                     int mid) {
        return makeRequest(url, pairs, String.valueOf(mid));
    }

    public static String makeRequest(String url,
                                     Map<String, String> pairs,
                                     int mid, boolean isMobileApi) {
        return makeRequest(url, pairs, String.valueOf(mid));
    }

    /**
     * Default request form: the mobile API path, urlType 1, with returned session cookies copied
     * into the current user.
     */
    public static String makeRequest(String url,
                                     Map<String, String> pairs,
                                     String mid) {
        return makeRequest(url, pairs, mid, true,1);
    }

    /**
     * Customer API form: urlType 2 adds uid, server_id and os_type, so a current user must exist,
     * and returned cookies are not copied into the session.
     */
    public static String makeCustomerRequest(String url,
                                             Map<String, String> pairs,
                                             String mid){
        return makeRequest(url, pairs, mid, false,2);
    }

    /**
     * Adds host fallback around the single request. An I/O failure makes the inner call return the
     * literal root, which triggers a retry at rootPlatformURL. If that also gives root and dnsURL
     * has a host, platformURL itself is switched to dnsURL for this and every later call, and the
     * request goes there. If every step fails, callers receive root, which fails JSON parsing.
     */
    public static String makeRequest(String url,
                                     Map<String, String> pairs,
                                     String mid, boolean isMobileApi, int urlType) {

        String result = makeRequest(url, pairs, mid, isMobileApi, false, urlType);

        // The inner call never returns null: every path sets result to a string or returns root,
        // and only runtime exceptions escape.
        if (result.equals("root") &&
                !TextUtils.isEmpty(Constant.rootPlatformURL)) {
            result = makeRequest(Constant.rootPlatformURL, pairs, mid, isMobileApi, true, urlType);
            // The root and DNS retries pass is_root true, so their own failures also come back as
            // root without further fallback.
            if(result.equals("root") && !TextUtils.isEmpty(Constant.dnsURL)
                    && !TextUtils.isEmpty(Uri.parse(Constant.dnsURL).getHost())){
                Constant.platformURL = Constant.dnsURL;
                result = makeRequest(Constant.dnsURL, pairs, mid, isMobileApi, true, urlType);
            }
        }

        return result;
    }

    /**
     * Sends one signed request and returns the body: an empty string after a malformed URL or TLS
     * handshake failure, root after any other I/O failure. It changes the caller's map: absent
     * common fields are added and explicit values kept. client_secret is removed again after
     * signing, so a map reused for retries gets it added afresh each time.
     */
    public static String makeRequest(String url,
                                      Map<String, String> pairs,
                                      String mid, boolean isMobileApi, boolean is_root,int urlType) {
        String result = null;

        logE("makerequest url: " + url);
        logE("mid: "+ mid);

        HttpURLConnection urlConnection = null;
        if (!pairs.containsKey("client_secret"))
            pairs.put("client_secret", Constant.clientSecret);
        if (!pairs.containsKey("client_id"))
            pairs.put("client_id", Constant.clientID);
        if (!pairs.containsKey("device_id"))
            pairs.put("device_id", Constant.deviceID);
        if (!pairs.containsKey("game_id"))
            pairs.put("game_id", String.valueOf(Constant.gameID));
        if (!pairs.containsKey("lang"))
            pairs.put("lang", Constant.language);
        if (!pairs.containsKey("sdk_version"))
            pairs.put("sdk_version", "1.201207.1");
        if (!pairs.containsKey("attribute_lang") && !TextUtils.isEmpty(Constant.AttributeLang))
            pairs.put("attribute_lang", Constant.AttributeLang);
        if (!pairs.containsKey("package_name"))
            pairs.put("package_name", Constant.packageName);
        // For the customer API the current user must not be null, since its ID is read unchecked.
        if(urlType == 2) {
            if (!pairs.containsKey("uid"))
                pairs.put("uid", Constant.CURRENT_USER.getUserId());
            if (!pairs.containsKey("server_id"))
                pairs.put("server_id", Constant.CURRENT_SERVER);
            if (!pairs.containsKey("os_type"))
                pairs.put("os_type", "android");
        }

        // Keys are sorted so the signed string is stable whatever the HashMap order: pairs b=2 and
        // a=1 give a=1&b=2 before hashing. URL-decoding after form-encoding means the hash covers
        // the raw values, not their percent-encoded form.
        List<NameValuePair> ls = new ArrayList<NameValuePair>();
        Set<String> keys = pairs.keySet();
        Object[] keyArr = keys.toArray();
        Arrays.sort(keyArr);
        for (Object key : keyArr) {
            ls.add(new BasicNameValuePair(String.valueOf(key), pairs.get(key)));
        }

        String sig;

        // A new CookieManager becomes the process-wide default handler for each request, so the
        // cookie store read after the response only holds cookies from this request.
        CookieManager manager = new CookieManager();
        CookieHandler.setDefault(manager);

        // sign over the sorted, url-decoded parameters (client_secret included)
        String srcStr = URLEncodedUtils.format(ls, "utf-8");
        srcStr = URLDecoder.decode(srcStr);
        sig = md5(srcStr);
        // client_secret is part of the hash but removed before the payload is built; keys is a
        // live view of the map, so the loop below no longer sees it.
        pairs.remove("client_secret");

        JSONObject payload = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            for (String key : keys) {
                payload.put(key, pairs.get(key));
            }
            payload.put("sign", sig);
            // Body shape: a mid field, sent as a string, and a payload object with all fields plus
            // sign.
            request.put("mid", mid);
            request.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonsend = String.valueOf(request);
        if(Constant.isDebugMode){
            XinydDebug.log(XinydUtils.class.getSimpleName(),jsonsend,-3);
        }
        String content = "";
        InputStream in = null;
        try {
            if(urlType == 1) { // mobile api
                urlConnection =
                        (HttpURLConnection) new URL(url+"server/mobile_api_new/").openConnection();
            }else if(urlType == 2){ // customer api
                urlConnection =
                        (HttpURLConnection) new URL(url+"server/customer_api/").openConnection();
            }else{
                urlConnection =
                        (HttpURLConnection) new URL(url).openConnection();
            }

            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(100 * 1000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            //send session if login
            String userSession = "";
            // The session cookie is only sent when all four parts are non-empty; otherwise an
            // empty Cookie header goes out. The current user's session is expected to be non-null
            // here.
            if (Constant.CURRENT_USER != null) {
                //set session
                XinydUser.UserSession session = Constant.CURRENT_USER.getSession();
                Constant.CURRENT_USER.show();
                if (!TextUtils.isEmpty(session.getSID()) && !TextUtils.isEmpty(session.getToken()) &&
                        !TextUtils.isEmpty(session.getUID()) && !TextUtils.isEmpty(session.getUNAME())){
                    //make cookie
                    userSession = "QQWSID=" + session.getSID() +
                            ";QQWTOKEN=" + session.getToken() +
                            ";QQWUID=" + session.getUID() +
                            ";QQWUNAME="+session.getUNAME();
                }
            }
            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "send session:" + (userSession == null ? "null" : userSession), -3);
            }
            urlConnection.setRequestProperty("Cookie", userSession);

            //connect
            urlConnection.connect();

            //posts
            BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            os.write(jsonsend.getBytes("UTF-8"));
            os.flush();
            os.close();

            // Header logging is wrapped separately, so a failure there is written to the SDK log
            // without aborting the request.
            try {
                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                Set<String> headerKey = headerFields.keySet();
                for(String key :headerKey){
                    if(Constant.isDebugMode){
                        XinydDebug.log(XinydUtils.class.getSimpleName(), "http Key: "+key+" / values:"+headerFields.get(key), 7);
                    }
                }
            }catch (Exception e){
                SDKLog.writeLogToFile("makeRequest connection getHeaderFields exception",2,e);
            }
            //get cookies
            List<HttpCookie> cookies = manager.getCookieStore().getCookies();
            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "cookies size:" + cookies.size(), -3);
            }
            // Each returned cookie goes through setCookie and overwrites one part of the current
            // user's session, so a current user is expected to exist when the response sets
            // cookies.
            if(isMobileApi) {
                for (HttpCookie cookie : cookies) {
                    setCookie(cookie.toString());
                    if (Constant.isDebugMode) {
                        XinydDebug.log(XinydUtils.class.getSimpleName(), "get session:" + (cookie.toString() == null ? "null" : cookie.toString()), -3);
                    }
                }
            }
            in = urlConnection.getInputStream();
            //result
            content = read(in);
            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "response:" + (content == null ? "null" : content), -3);
            }
            // read joins lines without newlines, so a multi-line body arrives as one line.
            result = content;
        } catch (MalformedURLException e) {
            logE(e.getMessage() + " in makeRequest. mid : " + mid);

            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "response:" + (content != null ? content : "null"), -3);
            }

            result = content;
        } catch (SSLHandshakeException ssl) {
            logE("ssl handshake failed ---> url: " + url);
            result = content;

        } catch (IOException e) {

            // Any other I/O failure, including HTTP error statuses where getInputStream throws,
            // returns the root sentinel.
            logE(e.getMessage() + " in makeRequest. mid : " + mid);

            String response = "";
            // response only feeds the debug log; result is set to root below whatever it holds.
            // The only early return of root is when reading the status code itself fails.
            if (!TextUtils.isEmpty(Constant.rootPlatformURL) &&
                    !is_root) {
                logE("visit root url: " + Constant.rootPlatformURL);
                response = content;
                if (urlConnection != null) {
                    try {
                        if (urlConnection.getResponseCode() != 502) {
                            response = "root";
                        }
                    } catch (Exception e1) {
                        return "root";
                    }

                }
            }

            if (Constant.isDebugMode) {
                XinydDebug.log(XinydUtils.class.getSimpleName(), "response:" + (response == null ? "null" : response), -3);
            }
            result = "root";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }


    /**
     * Replaces each ? in order with the next parameter when the counts match exactly: "? has ?"
     * with x and 5 gives "x has 5". Otherwise the source comes back unchanged, as does a null,
     * empty or ?-free source.
     */
    public static String replaceQuestionMark(String source, String[] params) {
        if (TextUtils.isEmpty(source) || params == null || params.length < 1) {
            return source;
        }
        if (!source.contains("?")) {
            return source;
        }
        String result = "";
        try {
            // split drops trailing empty strings, so a source ending in ? has one part fewer: a?b?
            // splits into two parts, never matches two parameters, and is returned unchanged.
            String[] arr = source.split("\\?");
            if (arr != null && arr.length >= 1) {
                if (arr.length == (params.length + 1)) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < arr.length - 1; i++) {
                        sb.append(arr[i]).append(params[i]);
                    }
                    sb.append(arr[arr.length - 1]);
                    result = sb.toString();
                } else {
                    result = source;
                }

            } else {
                result = source;
            }


        } catch (Exception e) {
            return result;
        }
        return result;
    }


    /**
     * Blocks on the caller's thread. CURRENT_SERVER is updated after the request returns whatever
     * the server answered, because makeRequest reports failures as strings rather than exceptions.
     * A current user is required.
     */
    public static void selectServer(int server_id, String playerId) {
        Map<String, String> pairs = new HashMap<String, String>();
        pairs.put("server_internal_id", String.valueOf(server_id));
        pairs.put("uid", Constant.CURRENT_USER.getUserId());
        if(!TextUtils.isEmpty(playerId)) {
            pairs.put("player_id", playerId);
        }
        try {
            makeRequest(Constant.platformURL, pairs, XinydMid.mid("update_played_server"));
            Constant.CURRENT_SERVER = String.valueOf(server_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setActivity(Activity activity){
        Constant.activity = activity;
    }

    //check orderlist
    
    private static void checkOrders(){

			// Reconciles every locally stored order with the server. Serials from the extra,
			// Google, OneStore and au tables go out in one check_order_status request. Unpaid
			// orders older than a day are deleted, and each paid one is reported to every packaged
			// tracker and then deleted. One try covers the whole loop, so an exception on one
			// order, such as an unparsable pay_amount, skips the rest.
			logE("check order start");
			try {
				JSONArray orderArray = new JSONArray();
				int orderSize = 0;
				List<String> extraOrderSnList = ExtraOrderDBManager.getAllExtraOrderList();
				for(String orderSn:extraOrderSnList){
					orderArray.put(orderSn);
					orderSize++;
				}
				List<GoogleOrder> googleOrders = GoogleOrderDBManager.getAllGoogleOrders(Constant.activity);
				for(GoogleOrder googleOrder:googleOrders){
					orderArray.put(googleOrder.getOrderSn());
					orderSize++;
				}
				List<OneStoreOrder> oneStoreOrders = OneStoreOrderDBManager.getAllOrder(Constant.activity);
				for(OneStoreOrder oneStoreOrder:oneStoreOrders){
					orderArray.put(oneStoreOrder.getOrderSn());
					orderSize++;
				}
				List<AuOrder> auOrders = AuOrderDBManager.getAllAuOrders(Constant.activity);
				for(AuOrder auOrder:auOrders){
					orderArray.put(auOrder.getOrderSn());
					orderSize++;
				}
				logE("orderSize:" + orderSize);
				// With no stored orders no request is sent.
				if(orderSize == 0){
					return ;
				}
				
				
				
				Map<String, String> map = new HashMap<String, String>();
		    	map.put("order_list", orderArray.toString());
		    	String checkRes = XinydUtils.makeRequest(Constant.platformURL, map, XinydMid.mid("check_order_status"));
				logE("check order res:" + checkRes);
				JSONObject checkResObj = new JSONObject(checkRes);
				// getJSONArray throws when order_check_res is missing, ending reconciliation
				// through the outer catch; an empty array does nothing.
				JSONArray orderCheckRes = checkResObj.getJSONArray("order_check_res");
				for(int i= 0; i< orderCheckRes.length(); i++){
					final JSONObject singleOrderObj = orderCheckRes.getJSONObject(i);
					final String orderSn = singleOrderObj.optString("order_sn");
					
					
					// A get_payment other than 1 means unpaid. Such an order is only deleted once
					// it is a day old, and otherwise it is kept for the next check.
					int getPayMent = singleOrderObj.getInt("get_payment");
					if(getPayMent != 1){
						// create_time is read in seconds. With create_time 1000 and now 90000 the
						// age is 89000, less than 86400 is false, so the order is deleted. A
						// missing create_time gives an empty string, which Long.parseLong rejects.
						long createOrderTime = Long.parseLong(singleOrderObj.optString("create_time"));
						long currentTime = System.currentTimeMillis()/1000;
						logE("createOrderTime: " + createOrderTime);
						logE("currentTime: " + currentTime);
						// if greater than 24 hours, then delete it.
						if(currentTime - createOrderTime >= 24*60*60 ){
							// Deletion covers the extra, Google and OneStore tables; au orders are
							// handled by their own status logic in afterAutoLogin.
							Constant.activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ExtraOrderDBManager.deleteExtraOrderWithOrderSN(singleOrderObj.optString("order_sn"));
									GoogleOrderDBManager.deleteGoogleOrder(Constant.activity,singleOrderObj.optString("order_sn"));
									OneStoreOrderDBManager.deleteOrderBySn(Constant.activity, singleOrderObj.optString("order_sn"));
								}
							});
						}
						
						continue;
					}
					
					// pay_amount is required for paid orders; getString throws when it is missing.
					String payAmount = singleOrderObj.getString("pay_amount");
					String itemName = singleOrderObj.optString("channel");
					
					//monitoring purchase request
					AdjustHelper.purchaseTrack(Double.parseDouble(payAmount),orderSn); // adjust
					// AppsFlyer events are cumulative: an amount of 12 reaches both thresholds and
					// sends af_purchase_small and af_purchase_plus, while 5 sends only the small
					// one.
					try{
						Class.forName("com.appsflyer.AppsFlyerLib");
						XinydTracking.purchaseTracking(payAmount,orderSn);// check appsflyerHelper if Appsflyer is used.
						if(Double.parseDouble(payAmount)>=4.99){
							Map<String, Object> eventValues = new HashMap<String, Object>();
			                eventValues.put("af_param_1", itemName);
			                eventValues.put("af_param_2", "small");
			                XinydTracking.tracking("af_purchase_small", eventValues);
			            }
			            if(Double.parseDouble(payAmount)>=9.99){
			            	Map<String, Object> eventValues = new HashMap<String, Object>();
			                eventValues.put("af_param_1", itemName);
			                eventValues.put("af_param_2", "plus");
			                XinydTracking.tracking("af_purchase_plus", eventValues);
			            }
					}catch(Exception e){
					}
		            
		            try{
		            	Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
		            	Bundle params = new Bundle();
	    	            params.putString("currency", "USD");
	    	            // Firebase always receives USD as the currency, and purchase_small and
	    	            // purchase_plus use the same thresholds as the AppsFlyer events.
	    	            params.putDouble("value", Double.valueOf(payAmount));
	    	            Analytic.logEvent("purchase", params);
	    	            Analytic.logEvent("purchase_90days", params);
	    	            if(Double.parseDouble(payAmount)>=4.99){
	    	            	Bundle params_small = new Bundle();
	    	            	Analytic.logEvent("purchase_small", params_small);
	    	            }
	    	            if(Double.parseDouble(payAmount)>=9.99){
	    	            	Bundle params_plus = new Bundle();
	    	            	Analytic.logEvent("purchase_plus", params_plus);
	    	            }
		            }catch(Exception e){
		            	logE("firebase analytic init failed");
		            }
		            
		            
		            try{
		            	Class.forName("com.facebook.appevents.AppEventsLogger");
		            	//fb track begin
    	            	final BigDecimal fbAmout = BigDecimal.valueOf(
    	            				Constant.isNeedFbPurchaseAmountTracking?Double.valueOf(payAmount):0);
    	            	// With no logger yet, it is created on the UI thread, and the purchase is
    	            	// logged from a new thread started there; otherwise only the new thread is
    	            	// needed. fbAmout is zero unless amount tracking is switched on, and the
    	            	// currency is always USD.
    	            	if(Constant.fbAppEventsLogger == null){
    	            		try{
        						Constant.activity.runOnUiThread(new Runnable() {
        							
        							@Override
        							public void run() {
        								Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
        								new Thread(){
                							public void run() {
                								try{
                									Constant.fbAppEventsLogger.logPurchase(fbAmout,
                			    	                        Currency.getInstance(Locale.US));
                								}catch(Exception e){
                									
                								}
                			    	            super.run();
                							}
                	            		}.start();
        							}
        						});
                			}catch(Exception e){
                				e.printStackTrace();
                			}
    	            	}else{
        	           new Thread(){
            				public void run() {
            					try{
            						Constant.fbAppEventsLogger.logPurchase(fbAmout,
            	                        Currency.getInstance(Locale.US));
            					}catch(Exception e){
            						
            					}
            	            super.run();
            				}
    	            	}.start();
    	            	}
    	            	//fb track end
		            }catch(Exception e){
		            }
		           
				    try{
				    	Class.forName("com.ss.android.common.applog.TeaAgent");
				    	// TeaAgent uses the rounded CNY amount: 67.6 becomes 68 and fires buy_30
				    	// and buy_68. A missing pay_amount_CNY reads as NaN, which Math.round
				    	// turns into 0.
				    	int amountCNY = (int)Math.round(singleOrderObj.optDouble("pay_amount_CNY"));
				    	TeaAgentHelper.trackPurchase(amountCNY, true);
				    	if (amountCNY >= 30) {
					    	TeaAgentHelper.track("buy_30");
				    	}
				    	if (amountCNY >= 68) {
				    		TeaAgentHelper.track("buy_68");
				    	}
				    	if (amountCNY >= 128) {
				    		TeaAgentHelper.track("buy_128");
				    	}
				    }catch(ClassNotFoundException e){
				    	e.printStackTrace();
				    }

				    
				    // Paid orders are removed from the same three tables after tracking, on the UI
				    // thread.
				    Constant.activity.runOnUiThread(new Runnable() {
    					
    					@Override
    					public void run() {
    						ExtraOrderDBManager.deleteExtraOrderWithOrderSN(singleOrderObj.optString("order_sn"));
    						GoogleOrderDBManager.deleteGoogleOrder(Constant.activity,singleOrderObj.optString("order_sn"));
    						OneStoreOrderDBManager.deleteOrderBySn(Constant.activity, singleOrderObj.optString("order_sn"));
    					}
    				});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
    }
    /**
     * 创建loading框
     * @param context 上下文
     * @param message 提示文字
     * @param cancelable 是否可返回
     * @param iconName 图片资源名称
     * @return Dialog
     */
    public static Dialog createLoadingDialog(Context context,String message,boolean cancelable,String iconName){
        // Builds, but does not show, a centred vertical layout with an animated icon above a black
        // message. Resources are looked up by name in resPackageName: drawable loading_background,
        // drawable iconName, anim loading_animation and style loading_dialog. A missing drawable
        // gives identifier 0, getDrawable throws, and null is returned.
        try{
        	if(dialog!=null){
        		dialog=null;
        	}
        	
          LinearLayout.LayoutParams lp;//LinearLayout容器
         
          LinearLayout mainLayout = new LinearLayout(context);//定义LinearLayout
          ImageView imageView = new ImageView(context);//定义ImageView
          TextView textView = new TextView(context);//定义textView
          
          mainLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));//设置linearLayout的宽度和高度为包裹内容
          mainLayout.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);//设置LinerLayout容器中组件内容居中
          mainLayout.setPadding(10, 10, 10, 10);//背景四周10个像素
          
          /*
           * 获取loading对话框的背景图片,并设置linearLayout容器的背景
           */
          int loadBackgroundId = context.getResources().getIdentifier("loading_background", "drawable", Constant.resPackageName);//获取loading的drawable
          mainLayout.setBackgroundDrawable(context.getResources().getDrawable(loadBackgroundId));
          mainLayout.setMinimumHeight(40);//设置最小高度
          mainLayout.setMinimumWidth(80);//设置最小宽度
               
          mainLayout.setOrientation(LinearLayout.VERTICAL);//设置线性布局方式
          
          lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);//加载组件
          lp.gravity = Gravity.CENTER_HORIZONTAL;//设置组件居中
          imageView.setLayoutParams(lp);//设置ImageView的LinearLayout容器
          
          //根据传入的iconName得到loading对话框中间显示的图片资源
          int imgResId = context.getResources().getIdentifier(iconName, "drawable", Constant.resPackageName);
          imageView.setBackgroundDrawable(context.getResources().getDrawable(imgResId));//ImageView获取图片资源
          mainLayout.addView(imageView);//添加ImageView组件
         
          lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);//加载组件
          lp.setMargins(15,15,15, 0);//设置组件之间的间隔
          lp.gravity = Gravity.CENTER_HORIZONTAL;//设置组件居中
          textView.setLayoutParams(lp);//设置textView
          
          mainLayout.addView(textView);//添加TextView组件
          
          //根据传入的context获取动画资源对象
          int animationId = context.getResources().getIdentifier("loading_animation", "anim", Constant.resPackageName);
          /*loadingAnimation为界面上要进行动画的对象*/
          Animation loadingAnimation = AnimationUtils.loadAnimation(context, animationId);
          imageView.startAnimation(loadingAnimation);//开始动画
          
          textView.setTextColor(Color.BLACK);//设置文本的颜色
          textView.setText(message);//设置显示的提示文字
          int styleId = context.getResources().getIdentifier("loading_dialog", "style", Constant.resPackageName);
          //定义Dialog对象loadingDialog，并设置cancelable属性
          Dialog loadingDialog = new Dialog(context,styleId);
          // Dialog construction needs a thread with a Looper, so a caller on a plain worker thread
          // gets the exception logged and null returned. This local shadows the static
          // loadingDialog, which only showLoadingDialog assigns.
          loadingDialog.setCancelable(cancelable);
          //设置Dialog的内容视图
          loadingDialog.setContentView(mainLayout, new 
                  LinearLayout.LayoutParams(
                          LayoutParams.FILL_PARENT, 
                          LayoutParams.FILL_PARENT));
          dialog = loadingDialog;
      }catch(Exception e){
		// Failures are logged with their class, then one logE line per stack frame.
		logE("create dialog exception:"+e.getMessage()+",class:"+e.getClass().getName());
		for(StackTraceElement stackTraceElement:e.getStackTrace()){
			logE(stackTraceElement.toString());
		}
	}
          return dialog;
        }
       /*
        * 重载creatLoadingDialog方法,当传入的参数为三个时
        */
        public static Dialog createLoadingDialog(Context context,String message,boolean cancelable){
        	// The overloads fill in cancelable false and the loading icon where not given;
        	// showLoadingDialog picks the pay_loading icon instead.
        	return createLoadingDialog(context, message, cancelable, "loading");
        }
        /*
         * 重载creatLoadingDialog方法,当传入的参数为两个时
         */
         public static Dialog createLoadingDialog(Context context,String message){
        	 return createLoadingDialog(context, message, false, "loading");
         }
         
         /*
          * 重载creatLoadingDialog方法,当传入的参数为两个参数但是类型有所改变时
          */
          public static Dialog createLoadingDialog(Context context,String message,String iconName){
        	  return createLoadingDialog(context, message,false,iconName);
          } 
        
      
    /**
     * 带文字描述的loading框
     */
    public static void showLoadingDialog(String message) {
    	// The dialog is built on the calling thread, so this needs a thread with a Looper,
    	// normally the UI thread. Showing is posted to the UI thread and skipped when the build
    	// returned null.
    	loadingDialog = createLoadingDialog(Constant.activity, message,"pay_loading");
    	 Constant.activity.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
        			if(loadingDialog!=null&&!loadingDialog.isShowing())	
        			loadingDialog.show();
    			}
    		});
    }
    
    public static void showLoadingDialog() {
    	showLoadingDialog(getWords("loading"));
    }

    public static void hideLoadingDialog() {
    	// Dismissal runs on the UI thread and clears the field, so a later show builds a new
    	// dialog; nothing happens when the dialog is not showing.
    	Constant.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	    		if(loadingDialog!=null&&loadingDialog.isShowing()){
	    			loadingDialog.dismiss();
	    			loadingDialog = null;
	    		}
			}
		});
    }
       
    /**
     * Returns the lower-case hex MD5 of the UTF-8 text, 32 characters long, or null when the
     * digest or encoding is unavailable.
     */
    public static String md5(String text) {
		MessageDigest msgDigest = null;
		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			return null;
		}
		byte[] bytes = null;
		try {
			bytes = msgDigest.digest(text.getBytes("utf-8"));
		} catch (Exception e1) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(2 * bytes.length);
		String s;
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing 0x100 keeps a leading zero: byte 0x0a becomes 0x10a, hex 10A, and
			// substring(1, 3) keeps 0A. Byte -1 masks to 0xff and gives FF. The final toLowerCase
			// undoes the upper-casing.
			s = Integer.toHexString(0x00000100 | (0x000000ff & bytes[i]))
					.toUpperCase().substring(1, 3);
			buffer.append(s);
		}
		return buffer.toString().toLowerCase();
	}
    
    // String utility functions.
	
	public static String read(InputStream is) throws IOException {
		// A null stream gives an empty string. Lines are joined without separators, so lines a and
		// b read back as ab. Decoding uses the platform default charset, UTF-8 on Android, and the
		// stream is closed on success.
		if (is == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(is), 1024);
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}

    
    
    
    
    private static void setCookie(String cookie) {
		// Copies one cookie into the current user's session. It matches the name anywhere in the
		// text and takes what lies between the first and second equals sign: QQWSID=abc stores abc
		// as the SID. The current user must exist.
		XinydUser.UserSession session = Constant.CURRENT_USER.getSession();
		if (cookie.contains("QQWSID")) {
			session.setSID(cookie.split("=")[1]);
		} else if (cookie.contains("QQWUID")) {
			session.setUID(cookie.split("=")[1]);
		} else if (cookie.contains("QQWUNAME")) {
			session.setUNAME(cookie.split("=")[1]);
		} else if (cookie.contains("QQWTOKEN")) {
			session.setTOKEN(cookie.split("=")[1]);
		}
	}
    
    public static int dip2px(Context context, float dpValue) {
        // Rounds to nearest by adding 0.5 before truncation: 10 dp at density 2.625 is 26.25, plus
        // 0.5 is 26.75, giving 26 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
 
    public static int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding: 27 px at density 2.625 is about 10.29, plus
        // 0.5 gives 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
    
    
    public static int px2sp(Context context, float pxValue) {
        // Uses scaledDensity, which includes the user's font scale, so results change with the
        // font size setting: 42 px at a scaled density of 2.625 gives 16 sp.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // 48 sp at a scaledDensity of 3.0 is 144, plus 0.5 truncates to 144 px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
   
    /*
	 * Get or refresh login session, using recursion.
	 */
    public static XinydUser.UserSession getLoginSession(Map<String, String> param, int reqType, int count) {
    	// Returns the current user's session once it holds an SID; otherwise it replays the login
    	// request up to three times, count 0 to 2, so makeRequest's cookie capture can fill it. An
    	// empty user is created first so that capture has a target.
    	if (Constant.CURRENT_USER == null) {
    		Constant.CURRENT_USER = new XinydUser();
    	}
	    		
    	XinydUser.UserSession us = Constant.CURRENT_USER.getSession();
    	logE(us.toString());

    	// Any SID ends the recursion immediately, without checking the token or the other parts.
    	if (us != null && !TextUtils.isEmpty(us.getSID())) {
    	    return us;
    	}
    		
    	logE("no SID.");
    	
		try {
			// On the first and last try a diagnostic with the parameters is sent to the website
			// before the replay. It omits password and repassword and is tagged first_try or
			// last_try.
			if (count == 0 || count == 2) {
				HashMap<String,String> loginParam = new HashMap<String, String>();
				loginParam.putAll(param);
				loginParam.remove("password");
				loginParam.remove("repassword");
				loginParam.put("try times", ((count == 0) ? "first_try" : "last_try"));
				logE(loginParam.toString());
				Map<String, String> map = new HashMap<String, String>();
				map.put("msg", loginParam.toString());
		    	makeRequest(Constant.platformURL, map, XinydMid.mid("send_information_to_website"));
			}
	    	// A register_platform call is replayed as a platform_user_login carrying only
	    	// login_email and password; every other type replays the original parameters with the
	    	// same mid.
	    	if (reqType != XinydMid.mid("register_platform")) {
	    		makeRequest(Constant.platformURL, param, reqType);
	    	} else {
	    		Map<String, String> loginParam = new HashMap<String, String>();
	    		loginParam.put("login_email", param.get("login_email"));
	    		loginParam.put("password", param.get("password"));
	    		makeRequest(Constant.platformURL, loginParam, XinydMid.mid("platform_user_login"));
	    	}
		} catch (Exception e) {

		}
			
		// Trace with no cookies ever returned: count 0 reports and replays, count 1 replays, count
		// 2 reports, replays and returns the session object still without an SID. Failures inside
		// the try are ignored, so every round runs.
		if (count < 2) {
			return getLoginSession(param, reqType, count+1);
		} else {
			return us;
		}
    }
    
    /*
	 * Get or refresh login session, using recursion.
	 */
    public static XinydUser.UserSession getLoginSession(Map<String, String> param, String reqUrl, int count) {
    	// Same retry scheme keyed by a mid string: only password is removed from the diagnostic,
    	// and every round replays the original parameters.
    	if (Constant.CURRENT_USER == null) {
    		Constant.CURRENT_USER = new XinydUser();
    	}
	    		
    	XinydUser.UserSession us = Constant.CURRENT_USER.getSession();
    	logE(us.toString());

    	if (us != null && !TextUtils.isEmpty(us.getSID())) {
    	    return us;
    	}
    		
    	logE("no SID.");
    	
		try {
			if (count == 0 || count == 2) {
				HashMap<String,String> loginParam = new HashMap<String, String>();
				loginParam.putAll(param);
				loginParam.remove("password");
				loginParam.put("try times", ((count == 0) ? "first_try" : "last_try"));
				logE(loginParam.toString());
				Map<String, String> map = new HashMap<String, String>();
				map.put("msg", loginParam.toString());
		    	makeRequest(Constant.platformURL, map, XinydMid.mid("send_information_to_website"));
			}
    		makeRequest(Constant.platformURL, param, reqUrl);
		} catch (Exception e) {

		}
			
		if (count < 2) {
			return getLoginSession(param, reqUrl, count+1);
		} else {
			return us;
		}
    }
   
    /**
	 * Url post, sending the parameters form-encoded and returning the response body.
	 */
	public static String urlPost(String url, Map<String, String> param) throws IOException {
		// Posts form-encoded pairs to an exact URL and returns the body as one line; no signature,
		// common fields or cookie are added. An empty map sends nothing and returns an empty
		// string.
		String postStr = "";
		URL u = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(100000);
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        for (Object p : param.keySet().toArray()) {
        	nameValuePairs.add(new BasicNameValuePair(String.valueOf(p), (String)param.get(p)));
        }
		postStr = URLEncodedUtils.format(nameValuePairs, "utf-8");
		// only the parameter names are logged, the values may hold credentials
		logE("postKeys:"+param.keySet());
        if (!TextUtils.isEmpty(postStr)) {
        	byte[] entitydata = postStr.getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-length",
                    String.valueOf(entitydata.length));
            urlConnection.connect();
            OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
            outputStream.write(entitydata);
            outputStream.flush();
            outputStream.close();
            return read(urlConnection.getInputStream());
        }
        return "";
	}
    
    /**
	 * Url get having no parameters
	 */
	public static String urlGet(String url) throws IOException {  
		// Plain GET without a body; an HTTP error status makes getInputStream throw IOException to
		// the caller.
		URL u = new URL(url);  
		HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
		urlConnection.setConnectTimeout(10000);
		urlConnection.setReadTimeout(100000);
        urlConnection.setRequestProperty("Content-Type",
                "application/json");
        urlConnection.setRequestProperty("Connection", "Keep-Alive");
        urlConnection.connect();
        return read(urlConnection.getInputStream());
	  } 

    /**
     * Checks in the background that the game API URL answers with a body containing the keyword,
     * error_code by default; keyword ok matches a body of {"state":"ok"}. On a miss or a
     * connection failure it posts a game_connect diagnostic to the backup platform, up to three
     * times, with HTTP status, DNS server and ping figures.
     */
    public static void testTargetAddressAvailable(final String ipAddress, final String keyword) {
        new Thread() {
            public void run() {
                final String word;
                if(TextUtils.isEmpty(keyword)) {
                    word = "error_code";
                } else {
                    word = keyword;
                }
                logE("ipAddress: " + ipAddress + ",keyword: " + keyword +",word: " + word);
                //-233,网络异常
                int errorCode = -233;
                // The code stays at -233 unless a keyword match sets it to 0; the finally block
                // below tests for it.
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(ipAddress).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(100000);
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.connect();

                    String res = read(connection.getInputStream());
                    logE("testTargetAddressAvailable res:" + res);

                    try {
                        if(res.contains(word)) {
                            errorCode = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // After an I/O failure, usually an HTTP error status, both the error stream
                    // and the input stream are searched for the keyword, so an error page
                    // containing it still counts as reachable. read returns an empty string for a
                    // null error stream.
                    if (connection != null) {
                        try {
                            String errRes = read(connection.getErrorStream());
                            logE("err res:" + errRes);
                            try {
                                if(errRes.contains(word)) {
                                    errorCode = 0;
                                } else {
                                    errorCode = -233;
                                }
                            } catch (Exception ex) {
                                e.printStackTrace();
                                errorCode = -233;
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            errorCode = -233;
                        }
                        try {
                            String res = read(connection.getInputStream());
                            logE("in res:" + res);
                            try {
                                if(res.contains(word)) {
                                    errorCode = 0;
                                }
                            } catch (Exception ex) {
                                e.printStackTrace();
                            }
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                } finally {
                    // The report runs in finally, so it is sent whenever no keyword matched,
                    // whichever path led here.
                    if(errorCode == -233) {
                        logE("game connect report start");
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "game_connect");
                        params.put("device_id", Constant.deviceID);
                        params.put("game_id", String.valueOf(Constant.gameID));
                        params.put("dns_ip", getDNSIP());
                        String message;
                        // message holds the HTTP status and reason, such as 503 Service
                        // Unavailable; an unreadable status gives an empty message.
                        if(connection != null) {
                            try {
                                message = connection.getResponseCode() + " " + connection.getResponseMessage();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                message = "";
                            }
                        } else {
                            message = "-233 no network or no connection";
                        }
                        params.put("message", message);
                        //ping
                        PingResult pingResult = Ping.ping(ipAddress, 20);
                        if(pingResult != null) {
                            params.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            params.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            params.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            params.put("target_domain", ipAddress);
                        } else {
                            String targetIp = Ping.getTargetIP(ipAddress);
                            params.put("target_ip", TextUtils.isEmpty(targetIp) ? ipAddress : targetIp);
                            params.put("error", "net_work_error");
                            params.put("target_domain", ipAddress);
                        }
                        // The report goes out up to three times and stops at the first reply with
                        // error_code 0.
                        if(!TextUtils.isEmpty(Constant.backupPlatformURL)) {
                            for (int i = 0; i < 3; i ++) {
                                try {
                                    String result = makePostRequest(Constant.backupPlatformURL + "home_api/receive_sdk_error_info", params);
                                    JSONObject jsonObject = new JSONObject(result);
                                    int error = jsonObject.optInt("error_code", -1);
                                    if(error == 0) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Binds the current account to this device ID as an anonymous third-party identity. With no
     * current user ID the listener gets -3001 before anything else happens. The loading dialog is
     * built on the calling thread, which therefore needs a Looper.
     */
    public static void bindDeviceUser(final Xinyd.TpBindListener listener) {
        String tpUserId = "";

        if(Constant.CURRENT_USER != null) {
            tpUserId = Constant.CURRENT_USER.getUserId();
        }

        String uid = tpUserId;

        if(TextUtils.isEmpty(uid)) {
            if(listener != null) {
                listener.onException(-3001, new NullPointerException("there is no user to bind"));
            }
            return;
        }

        final Dialog dialog = createLoadingDialog(Constant.activity, getWords("loading"));

        // createLoadingDialog may return null, in which case the bind runs without a dialog.
        if(dialog != null && !dialog.isShowing()) {
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.show();
                    } catch (Exception e) {

                    }
                }
            });
        }

        final Map<String,String> params = new HashMap<>();
        String tp_code = "anonymous";
        params.put("uid",uid);
        params.put("tp_code",tp_code);
        params.put("tp_user_id",Constant.deviceID);
        new Thread(){
            public void run(){
                try {
                    String res = makeRequest(Constant.platformURL,params, XinydMid.mid("tp_user_bind"));
                    // Dialog.dismiss forwards itself to the dialog's own thread when called from
                    // elsewhere, so the worker thread calls it directly.
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(res);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    String retMsg = jsonObject.optString("error_msg", getWords("exception"));
                    if(errorCode == 0) {
                        if(listener != null) {
                            listener.onComplete("");
                        }
                    } else {
                        // A failed bind passes back the server's player_id, an empty string when
                        // absent, along with the code and message.
                        String player_id = jsonObject.optString("player_id", "");
                        if(listener != null) {
                            listener.onFailed(errorCode, retMsg, player_id);
                        }
                    }
                }catch (JSONException e){
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(listener != null) {
                        listener.onException(-401, e);
                    }
                }catch (Exception e){
                    if(dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if(listener != null) {
                        listener.onException(-401, e);
                    }
                }
            }
        }.start();
    }

    /**
     * Unbinds one third-party login from the current account. Only the listed tp codes are
     * accepted. An unknown code gets -101 and an empty current user -3001, both before any dialog
     * or request.
     */
    public static void TpUnbind(String tp_code, final Xinyd.TpUnbindListener listener){
        String tpUserId = "";

        if(Constant.CURRENT_USER != null) {
            tpUserId = Constant.CURRENT_USER.getUserId();
        }

        String uid = tpUserId;
        if (TextUtils.isEmpty(uid)){
            logE("tpUnbind uid is empty");
            if(listener!=null){
                listener.onFailed(-3001, getWords("exception"));
            }
            return;
        }
        final Map<String,String> params = new HashMap<>();
        params.put("uid",uid);
        switch (tp_code){
            case "fb":
                params.put("tp_code","fb");
                // Facebook unbinds also send the Facebook app ID taken from package info.
                params.put("tp_app_id", Constant.fbAppID);
                break;
            case "vk":
                params.put("tp_code","vk");
                break;
            case "google":
                params.put("tp_code","google");
                break;
            case "line":
                params.put("tp_code","line");
                break;
            case "amazon":
                params.put("tp_code","amazon");
                break;
            case "gpg":
                params.put("tp_code", "gpg");
                break;
            case "twitter":
                params.put("tp_code", "twitter");
                break;
            case "anonymous":
                params.put("tp_code", "anonymous");
                break;
            default:
                if(listener!=null){
                    listener.onFailed(-101, getWords("exception"));
                }
                return;
        }
        final Dialog dailog = createLoadingDialog(Constant.activity, getWords("loading"));
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dailog != null && !dailog.isShowing()) {
                        dailog.show();
                    }
                } catch (Exception e) {

                }
            }
        });
        new Thread(){
            public void run(){
                try {
                    String res = makeRequest(Constant.platformURL,params,XinydMid.mid("unbind_tp_user"));
                    if(dailog != null && dailog.isShowing()) {
                        dailog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(res);
                    int errorCode = jsonObject.optInt("error_code",-1);
                    if(errorCode == 0){
                        if(listener!=null){
                            listener.onComplete();
                        }
                    }else {
                        String retMsg = jsonObject.optString("error_msg", getWords("exception"));
                        logE("tpUnbind failed: error_code != 0");
                        if(listener!=null){
                            listener.onFailed(errorCode,retMsg);
                        }
                    }

                }catch (JSONException e){
                    logE("tpUnbind failed: unBind Exception");
                    if(listener!=null){
                        listener.onFailed(-401, getWords("exception"));
                    }
                }catch (Exception e){
                    logE("tpUnbind failed: unBind Exception");
                    if(listener!=null){
                        listener.onFailed(-401, getWords("exception"));
                    }
                } finally {
                    // finally dismisses again, so an exception path does not leave the dialog up.
                    if(dailog != null && dailog.isShowing()) {
                        dailog.dismiss();
                    }
                }
            }
        }.start();
    }

    /**
     * 获取当前用户已绑定第三方账号类型，异步线程调用
     * @param listener
     */
    public static void getCurrentUserBindedTpTypes(final Xinyd.GetBindedTpTypesListener listener) {
        // Runs on a new thread and calls the listener from it; the listener must not be null.
        // Success passes the bind_data array as a JSON string, or an empty string when it is
        // absent or unreadable.
        new Thread() {
            @Override
            public void run() {
                if(Constant.CURRENT_USER == null || TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())) {
                    logE("getBindInfo failed: no login user");
                    listener.onFailed(-3001, "");
                    return;
                }
                Map<String,String> params = new HashMap<>();
                params.put("uid", Constant.CURRENT_USER.getUserId());
                params.put("tp_code","all");
                params.put("tp_app_id", "");
                try {
                    String res = makeRequest(Constant.platformURL, params, XinydMid.mid("get_user_tp_info"));

                    logE("getCurrentUserBindedTpTypes res:" + res);
                    JSONObject jsonObject = new JSONObject(res);

                    try {
                        JSONArray bindJsonArray = jsonObject.optJSONArray("bind_data");
                        logE("bind_data: " + bindJsonArray);
                        if (bindJsonArray != null) {
                            listener.onComplete(bindJsonArray.toString());
                        } else {
                            listener.onComplete("");
                        }

                    } catch (Exception e) {
                        logE("getBindInfo failed: json analysis error");
                        listener.onComplete("");
                    }
                } catch (Exception e) {
                    // Network failures arrive here as JSON parse errors on the root or empty
                    // strings returned by makeRequest, and are reported as -401.
                    logE("getBindInfo failed: network error");
                    listener.onFailed(-401, getWords("networkerror"));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Maps its arguments onto buyGoogleGood as a one-time purchase: goodID becomes the channel ID,
     * payAmount the amount and roleID the extra.
     */
    public static void doGooglePurchase(Activity activity, String goodID, String serverID,
                                        String payAmount, String packageID, String roleID, String payMethodData) {
        buyGoogleGood(activity, false, goodID, serverID, payAmount, packageID, roleID, payMethodData);
    }

	  /**
	   * google 购买商品流程
	   * @param activity 当前activity
	   * @param isSubscribe 是否是订阅制商品
	   * @param channelID 厂商渠道id
	   * @param serverID 区服ID（可为空）
	   * @param cnPaymentAmout 支付金额（可为空）
	   * @param packageID 礼包id（可为空）
	   * @param extra 厂商透传信息
	   * @param payMethodData 支付方式数据（可为空）
	   */
	  public static void buyGoogleGood(final Activity activity, final boolean isSubscribe,
	      final String channelID, final String serverID, final String cnPaymentAmout,
	      final String packageID, final String extra, final String payMethodData) {
	    // Starts a Google Play order. It checks init and stores the channel ID, server and extra
	    // in Constant. Then, on a new thread, it creates the platform order and hands its SKU and
	    // serial to XinydGoogleUtils.initGooglePlay. Errors only surface as toasts; there is no
	    // listener.
	    if (doGooglePurchaseFlag) {
	      return;
	    }
	    doGooglePurchaseFlag = true;
	    try {
	      // checkInit throws when init has not finished; the catch below logs it and the purchase
	      // does not start.
	      checkInit();
	      Constant.channelID = (TextUtils.isEmpty(channelID)) ? "" : channelID;
	      Constant.CURRENT_SERVER = serverID;
	      Constant.purchaseExtra = (TextUtils.isEmpty(extra)) ? "" : extra;
	        doGooglePurchaseFlag = false;
	      Thread thread =
	          new Thread() {
	            @Override
	            public void run() {
	              Map<String, String> params = new HashMap<String, String>();
	              // A current user ID, and the payment ID and currency from package info, are all
	              // required; otherwise the initial_order_failed toast is shown and no order is
	              // created.
	              if (Constant.CURRENT_USER == null || TextUtils.isEmpty(Constant.CURRENT_USER.getUserId())
	                  || TextUtils.isEmpty(Constant.googlePaymentId)
	                  || TextUtils.isEmpty(Constant.googlePaymentCurrency)) {
	                logE("do google purchase current user or user id is empty");
	                  XinydToastUtil.showMessage(activity, getWords("initial_order_failed"));
	                  return;
	              }
	              params.put("uid", Constant.CURRENT_USER.getUserId());
	              params.put("server_id", serverID);
	              params.put("payment_id", Constant.googlePaymentId);
	              params.put("currency_name", Constant.googlePaymentCurrency);
	              params.put("pay_amount", TextUtils.isEmpty(cnPaymentAmout)? "" : cnPaymentAmout);
	              params.put("package_name", Constant.packageName);
	              if (!TextUtils.isEmpty(packageID)) {
	                params.put("giftbag_id", packageID);
	              }
	              if (!TextUtils.isEmpty(payMethodData)) {
	                params.put("pay_method_data", payMethodData);
	              }
	              String responseString = "";
	              String url = "";
	              // game_data holds sdk_id, the channel ID, and extra only when one was given;
	              // extra_data carries the channel from channel.txt.
	              JSONObject gameDataObject = new JSONObject();
	              try {
	                gameDataObject.put("sdk_id", String.valueOf(Constant.channelID));
	                if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
	                  gameDataObject.put("extra", Constant.purchaseExtra);
	                }
	              } catch (JSONException e1) {
	                e1.printStackTrace();
	              }
	              params.put("game_data", gameDataObject.toString());
	              JSONObject extra_data = new JSONObject();
	              try {
	                extra_data.put("channel", Constant.channel);
	              } catch (JSONException e1) {
	                e1.printStackTrace();
	              }
	              params.put("extra_data", extra_data.toString());
	              try {
	                // Subscriptions use the create_subscribe_order mid and one-time purchases
	                // cn_channel_pay.
	                if (isSubscribe) {
	                  url = String.valueOf(XinydMid.mid("create_subscribe_order"));
	                } else {
	                  url = String.valueOf(XinydMid.mid("cn_channel_pay"));
	                }
	                responseString = XinydUtils.makeRequest(Constant.platformURL, params, url);
	                logE("do google purchase order res:" + responseString);
	                JSONObject obj = new JSONObject(responseString);
	                int errorCode = obj.getInt("error_code");
	                if (errorCode == 0) {
	                  logE("do google purchase cnchannel pay success");
	                  // order_sn and initial_res.third_product_id are required on success; a
	                  // missing one throws JSONException and shows the network toast.
	                  String order_id = obj.getString("order_sn");
	                  JSONObject initial_res = obj.getJSONObject("initial_res");
	                  String thidProductId = initial_res.getString("third_product_id");
	                  XinydGoogleUtils.initGooglePlay(activity, thidProductId, order_id,
	                      Constant.CURRENT_USER.getUserId(), true, isSubscribe);
	                } else {
	                  logE("do google purchase cnchannel pay errorCode != 0");
	                  String errorMsg = obj.optString("error_msg", getWords("initial_order_failed"));
	                  XinydToastUtil.showMessage(activity, errorMsg);
	                }
	              } catch (JSONException e) {
	                logE("do google purchase cnchannel pay get Exception");
	                XinydToastUtil.showMessage(activity, getWords("networkError"));
	                SDKLog.writeLogTOFile("JSONException - GooglePlayPurchaseFragment:handleOrder " +  responseString, 2);
	              } catch (Exception e) {
	                logE("do google purchase cnchannel pay get Exception");
	                e.printStackTrace();
	              }
	            }
	          };
	      thread.start();
	      return;
	    } catch (Exception e) {
	      logE("do google purchase cnchannel pay get Exception");
	      logE("google purchase error:" + e.getMessage());
	      return;
	    } finally {
	      doGooglePurchaseFlag = false;
	    }
	  }
	  /**
	   * 6.0以上检查是否已获得某一权限
	   * @return 是否已获得权限
	   */
	  public static boolean selfPermissionGranted(String permission) {
	    // Answers whether a runtime permission is held. Below API 23 permissions are granted at
	    // install time, so true is returned; from 23 on the check depends on the app's
	    // targetSdkVersion.
	    boolean result = true;
	    // From 33 on WRITE_EXTERNAL_STORAGE has no effect and is never granted; nothing needs it there.
	    if (Build.VERSION.SDK_INT >= 33 && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
	      return true;
	    }
	    if (Build.VERSION.SDK_INT >= 23 ) {
	    	int targetSdkVersion = -1;
		    try {
		        // If the package lookup fails, targetSdkVersion stays -1 and the PermissionChecker
		        // branch is used.
		        targetSdkVersion = Constant.activity.getPackageManager().getPackageInfo(Constant.packageName, 0).applicationInfo.targetSdkVersion;
		    } catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		    }
		    // Apps targeting 23 or later use the normal runtime check. Older targets go through
		    // PermissionChecker, which also reflects permissions the user revoked in settings for
		    // such legacy apps.
		    if(targetSdkVersion >= 23){
		    	if (ActivityCompat.checkSelfPermission(Constant.activity,permission) != PackageManager.PERMISSION_GRANTED ) {
			        result = false;
			    }
		    } else{
		    	if (PermissionChecker.checkSelfPermission(Constant.activity,permission)
			            != PackageManager.PERMISSION_GRANTED ) {
			        result = false;
			    }
		    }
	    }
	    return result;
	  }
	  /**
	   * 6.0以上申请某一权限
	   */
	  public static boolean getPermission(String permission,int actionType){
	    // Returns true only when the permission is already held. Otherwise it starts the system
	    // request with actionType as the request code and returns false, and the outcome arrives
	    // in onRequestPermissionsResult. Exceptions are swallowed and give false.
	    boolean resultPermission = false;
	      try {
	    	  if (selfPermissionGranted(permission)) {
		          logE("have permission");
		          resultPermission = true;
		        } else {
		          logE("request permission");
		          ActivityCompat.requestPermissions(Constant.activity, new String[]{permission}, actionType);
		        }
	      } catch (Exception e) {
	      }
	    return resultPermission;
	  }
	  /**
	   * 6.0以上申请某一权限后获得结果调用
	   */
	  public static void onRequestPermissionsResult(int requestCode,
	      String permissions[], int[] grantResults){
	    // Only the listed request codes are handled, and any other code is ignored. The outcome
	    // goes to Constant.onRequestPermissionListener when it is set.
	    switch (requestCode) {
	      case 28672:
	      case 28673:
	      case 28674:
	      case 28675:
	    	case Constant.REQUEST_CODE_ALL:
	        // An empty result array, which Android delivers when the request was interrupted,
	        // counts as a denial with code -1.
	        if (grantResults.length > 0) {
	          boolean isGranted = true;
	          for (int i = 0; i < grantResults.length; i++) {
	            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
	              isGranted = false;
	              break;
	            }
	          }
	          if (isGranted) {
	            if (Constant.onRequestPermissionListener != null) {
	              Constant.onRequestPermissionListener.onSuccess();
	            }
	          } else {
	            if (Constant.onRequestPermissionListener != null) {
	              // shouldShowRequest is true while the system would still show the dialog again,
	              // that is, the user denied without choosing never ask again. Only then, and with
	              // refusedCode 1, is refusedCode passed on; every other denial reports -1.
	              Constant.isRefusedOnce = shouldShowRequest(Constant.activity,permissions);
	              if(Constant.isRefusedOnce && Constant.refusedCode == 1){
	            	  Constant.onRequestPermissionListener.onFailed(Constant.refusedCode);
	              } else{
	            	  Constant.onRequestPermissionListener.onFailed(-1);
	                  
	              }
	            }
	          }
	        }else{
	        	if (Constant.onRequestPermissionListener != null) {
		            Constant.onRequestPermissionListener.onFailed(-1);
		        }
	        }
	        break;
	    }
	  }
	/**
	 * Deletes sys.bin from the external device folder and from the private files directory. Both
	 * deletions are skipped when external storage is not mounted, the private copy included.
	 */
	public static void delDeviceId() {
		boolean b = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    String path = Environment.getExternalStorageDirectory().getPath()+"/downloads/"+Constant.packageName+"/device";
	    String localPath = Constant.activity.getFilesDir().getAbsolutePath();
	    try {
	    	if(b) {
	    		File file = new File(path+"/sys.bin");
	    		File localFile = new File(localPath+"/sys.bin");
	    		if(file.exists()){
	    			file.delete();
	    		}
	    		if(localFile.exists()){
	    			localFile.delete();
	    		}
	    	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}
	/**
	 * Creates or loads the device ID with no preferred value, so a newly written record holds
	 * ANDROID_ID.
	 */
	public static void setDeviceId() {
		setDeviceId("");
	}
	public static void setDeviceId(String deviceId) {
		// Writes or loads the device ID record and stores the outcome in Constant.deviceID. The
		// external device folder is used when storage is mounted and write permission is held, the
		// private files directory otherwise. A missing sys.bin is created with the given ID or
		// ANDROID_ID; an existing one is read back, and its stored ID replaces the argument.
		boolean b = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    String path = Environment.getExternalStorageDirectory().getPath()+"/downloads/"+Constant.packageName+"/device";
	    String localPath = Constant.activity.getFilesDir().getAbsolutePath();
	    File file;
	    try {
	      if (!b) {
	        logE("sd card not exist");
	        path = localPath;
	      } else if (!selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	        logE("has not storage permission");
	        path = localPath;
	      } else {
	        logE("has Storage Permission");
	      }
	    } catch (Exception e) {
	      path = "";
	    }
	    // An empty path means the file route failed; the code after the file handling then falls
	    // back to ANDROID_ID.
	    if (!TextUtils.isEmpty(path)) {
	      file = new File(path);
	      // mkdirs can return false when the folder appeared meanwhile, so a directory that exists
	      // afterwards still counts as success.
	      if (!file.exists()) {
	        if (!file.mkdirs()) {
	          if (!file.isDirectory()) {
	            logE("make/find path failed");
	            path = "";
	          } else {
	            logE("make/find path success");
	          }
	        } else {
	          logE("make/find path success");
	        }
	      } else if (!file.isDirectory()) {
	        logE("make/find path failed");
	        path = "";
	      } else {
	        logE("make/find path success");
	      }
	      if (!TextUtils.isEmpty(path)) {
	        file = new File(path + "/sys.bin");
	        if (!file.exists()) {
	          logE("start write new file");
	          boolean creatable = false;
	          try {
	            creatable = file.createNewFile();
	            if (!creatable) {
	              logE("weite new file failed");
	            }
	          } catch (IOException e) {
	            e.printStackTrace();
	          }
	          if (!creatable) {
	            path = "";
	          } else {
	          	// The record is id;signature, where the signature is the md5 of the ID followed by
	          	// a fixed suffix; checkDeviceIdFile and the read branch below recompute it to
	          	// detect edits.
	          	if(TextUtils.isEmpty(deviceId)){
	          		deviceId =  Settings.Secure.getString(
	      	              Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	          	}
	          	if (!TextUtils.isEmpty(deviceId)) {
	                  try {
	                    String logData = deviceId + ";" + md5(deviceId + "xyddevicelog");
	                    printBinFile(file.getAbsolutePath(), logData);
	                    logE("logString:" + logData);
	                  } catch (Exception e) {
	                  }
	                }
	          }
	        } else if (!file.exists() || file.isDirectory()) {
	          // This branch is only reached for an existing file, so it catches a directory
	          // sitting where sys.bin should be.
	          logE("can not create new file");
	          path = "";
	        } else {
	          String logString = "";
	          logE("find file,check data");
	          try {
	            String storedId = "";
	            // A record without exactly two parts leaves storedId empty and keeps the file,
	            // while a bad signature deletes it. Either way the ID becomes empty and is
	            // refilled from ANDROID_ID below.
	            logString = readBinFile(file.getAbsolutePath());
	            if (!TextUtils.isEmpty(logString)) {
	              String info[] = logString.split(";");
	              if (info.length == 2) {
	                String tmpAppID = info[0];
	                String tmpSign = info[1];
	                String sign = md5(tmpAppID + "xyddevicelog");
	                if (!sign.equals(tmpSign)) {
	              	  file.delete();
	                } else {
	                  storedId = tmpAppID;
	                }
	              }
	            }
	            deviceId = storedId;
	          } catch (Exception e) {
	            logE("check data exception occurred:" + e.getMessage());
	            path = "";
	          }
	        }
	      }
	    }
	    // When no file route worked, the ID comes straight from ANDROID_ID and nothing is written.
	    if (TextUtils.isEmpty(path)) {
	      deviceId =  Settings.Secure.getString(
	              Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	    }
	    try {
	      // An empty ID is refilled from ANDROID_ID, and if that is empty too a fixed text is
	      // used, so this path never leaves Constant.deviceID empty. A null ID makes replaceAll
	      // throw, and the catch applies the same fallback.
	      String compare = deviceId.replaceAll("0", "");
	      if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(compare)) {
	        if (TextUtils.isEmpty(deviceId)) {
	          deviceId = Settings.Secure.getString(
	              Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	        }
	        if (TextUtils.isEmpty(deviceId)) {
	          deviceId = "can not get device id";
	        }
	      }
	      Constant.deviceID = deviceId;
	      logE("device id : " + Constant.deviceID);
	    } catch (Exception e) {
	      if (TextUtils.isEmpty(deviceId)) {
	        deviceId = Settings.Secure.getString(
	            Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	      }
	      if (TextUtils.isEmpty(deviceId)) {
	        deviceId = "can not get device id";
	      }
	      Constant.deviceID = deviceId;
	      logE("device id : " + Constant.deviceID);
	    }
	}
	/**
	 * 返回当前目录下设备id
	 */
	public static String checkDeviceIdFile(String path){
		// Returns the ID stored in path/sys.bin when its signature matches, and deletes the file
		// when it does not. It returns an empty string when the file is missing, a directory, not
		// in id;signature form, or unreadable.
		String deviceId = "";
	    File file;
	    try {
    		file = new File(path + "/sys.bin");
    		if (!file.exists() || file.isDirectory()) {
    			logE("no device id file exists, file path:" + file.getAbsolutePath());
    	      } else {
    	        String logString = "";
    	        try {
    	          logString = readBinFile(file.getAbsolutePath());
    	          if (!TextUtils.isEmpty(logString)) {
    	            String info[] = logString.split(";");
    	            if (info.length == 2) {
    	              String tmpAppID = info[0];
    	              String tmpSign = info[1];
    	              String sign = md5(tmpAppID + "xyddevicelog");
    	              if (!sign.equals(tmpSign)) {
    	            	  file.delete();
    	              }else { 
    	            	  deviceId = tmpAppID;
    	              }
    	            }
    	          }
    	        } catch (Exception e) {
    	          logE("check data failed:" + e.getMessage());
    	        }
    	      }
	    } catch (Exception e) {
	    }
	    return deviceId;
	}
	/**
	 * Reads the attribute language file from the given folder; a missing file or any error gives
	 * an empty string.
	 */
	public static String checkAttributeLang(String path){
		String content = "";
		try {
	    	File langfile = new File(path + "/" + Constant.AttributeLangFileName);
		    if(langfile.exists() && !langfile.isDirectory()) {
		    	content = XinydFileUtils.readContentFromFile(langfile);
		    }
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
		return content;
	}
	/**
	 * Rewrites the attribute language file: in the external device folder when write permission is
	 * held, in the private files directory otherwise. On API 33 and above the permission check
	 * passes, so the external folder is chosen.
	 */
	public static void setAttributeLang(String content){
		String path = Environment.getExternalStorageDirectory().getPath()+"/downloads/"+Constant.packageName+"/device";
	    String localPath = Constant.activity.getFilesDir().getAbsolutePath();
		try {
	    	if (selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	    		File langfile = new File(path + "/" + Constant.AttributeLangFileName);
	    		if(langfile.exists()) {
	    			langfile.delete();
	    		}
	    		XinydFileUtils.writeContentToFile(langfile, content);
	    	} else {
	    		File langfile = new File(localPath + "/" + Constant.AttributeLangFileName);
	    		if(langfile.exists()) {
	    			langfile.delete();
	    		}
	    		XinydFileUtils.writeContentToFile(langfile, content);
	    	} 
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	}
	 /**
	   * 只处理 数字 和 字母
	   * Encrypt String
	   * @param input    拟加密的字符串
	   * @return 加密后的字符串
	   */
	  public static String encryptString(String input) throws InputMismatchException {
	    // Only ASCII letters and digits are accepted, and at least one of them: an empty string
	    // also throws InputMismatchException.
	    String pattern = "[A-Za-z0-9]+";
	    Pattern r = Pattern.compile(pattern);
	    Matcher m = r.matcher(input);
	    if (!m.matches()) {
	      throw new InputMismatchException("input has unknown character");
	    }
	    char[] originChars = input.toCharArray();
	    char[] encrptChars = new char[originChars.length];

	    // Each character is rotated within its own class, digits by 3, upper case by 6 and lower
	    // case by 9, wrapping at the end of the class. So a1 becomes j4, 9 becomes 2 and Z becomes
	    // F. The result is then Base64-encoded, with the trailing newline Base64.DEFAULT adds.
	    for (int i = 0; i < originChars.length; i++) {
	      char curentChar = originChars[i];
	      //===================various scenes=========================
	      if (curentChar >= 48 && curentChar <= 54) { // 0-6
	        curentChar = (char) (curentChar + 3);
	      } else if (curentChar >= 55 && curentChar <= 57) { // 7-9
	        curentChar = (char) (curentChar - 7);
	      } else if (curentChar >= 65 && curentChar <= 84) { // A-T
	        curentChar = (char) (curentChar + 6);
	      } else if (curentChar >= 85 && curentChar <= 90) { // U-Z
	        curentChar = (char) (curentChar - 20);
	      } else if (curentChar >= 97 && curentChar <= 113) { // a-q
	        curentChar = (char) (curentChar + 9);
	      } else if (curentChar >= 114 && curentChar <= 122) { // r-z
	        curentChar = (char) (curentChar - 17);
	      }
	      //===================various scenes=========================
	      encrptChars[i] = curentChar;
	    }
	    String result = Base64.encodeToString(String.copyValueOf(encrptChars).getBytes(), Base64.DEFAULT);
	    if (!TextUtils.isEmpty(result)) {
	      // The prefix is only added when encoding produced output; decryptString requires it.
	      result = "WESTLAKE@" + result;
	    }
	    return result;
	  }
	  public static String decryptString(String input) throws InputMismatchException {
	    // Reverses encryptString: the prefix is checked and removed, the Base64 decoded, and each
	    // rotation undone, so j4 returns to a1. A missing prefix throws InputMismatchException,
	    // and characters outside the three classes pass through.
	    if (TextUtils.isEmpty(input) || !input.startsWith("WESTLAKE@")) {
	      throw new InputMismatchException("input mismatch:" + input);
	    }
	    String raw = input.substring("WESTLAKE@".length());
	    String restore = new String(Base64.decode(raw, Base64.DEFAULT));
	    char[] originChars = restore.toCharArray();
	    char[] decrptChars = new char[originChars.length];

	    for (int i = 0; i < originChars.length; i++) {
	      char curentChar = originChars[i];
	      //===================various scenes=========================
	      if (curentChar >= 51 && curentChar <= 57) { // 3-9
	        curentChar = (char) (curentChar - 3);
	      } else if (curentChar >= 48 && curentChar <= 50) { // 0-2
	        curentChar = (char) (curentChar + 7);
	      } else if (curentChar >= 71 && curentChar <= 90) { // G-Z
	        curentChar = (char) (curentChar - 6);
	      } else if (curentChar >= 65 && curentChar <= 70) { // A-F
	        curentChar = (char) (curentChar + 20);
	      } else if (curentChar >= 106 && curentChar <= 122) { // j-z
	        curentChar = (char) (curentChar - 9);
	      } else if (curentChar >= 97 && curentChar <= 105) { // a-i
	        curentChar = (char) (curentChar + 17);
	      }
	      //===================various scenes=========================
	      decrptChars[i] = curentChar;
	    }
	    return String.copyValueOf(decrptChars);
	  }
	  /**
	   * 获取第三方账号的角色区服信息
	   */
	  public static void getTpUserGameInfo(String type, final String serverId, final Xinyd.GetTpUserGameInfoListener listener) {
	    // Fetches role and server info for a third-party account by running that provider's login
	    // in check-info mode. An unknown type maps to -1, hits the default branch and never calls
	    // the listener.
	    int typeInt = -1;
	      switch (type) {
	          case "vk":
	              typeInt = 4;
	              break;
	          case "google":
	              typeInt = 0;
	              break;
	          case "fb":
	              typeInt = 1;
	              break;
	          case "line":
	              typeInt = 2;
	              break;
	          case "twitter":
	              typeInt = 3;
	              break;
	          case "amazon":
	              typeInt = 5;
	              break;
	      }
	    switch (typeInt) {
	      case 0:
	        logE("========= getTpUserGameInfo google ========");
	        XinydGoogleUtils.googleBindFlag = false;
	        Constant.activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	              // 记得登出fb
	              try {
	                  NewFBFunction.getInstance(Constant.activity).logout();
	              } catch (Exception e) {
	                  e.printStackTrace();
	              }
	              GoogleLoginHelper helper = GoogleLoginHelper.getNewInstance(Constant.activity, "check_info", new GoogleLoginHelper.GoogleLoginListener() {
	                  @Override
	                  public void onFailed(int errorCode, String errorMsg, Exception e) {
	                      if (e != null) {
	                          if (listener != null) {
	                              listener.onException(e);
	                          }
	                      } else {
	                          if (listener != null) {
	                              listener.onFailed(null, errorCode, errorMsg);
	                          }
	                      }
	                  }
	                  @Override
	                  public void onComplete(XinydResponse response, XinydUser user) {
	                      try {
	                          String userGameInfo = response.getExtras();
	                          int errorCode = response.getShortErrorCode();
	                          String errorMsg = response.getMsg();
	                          logE("google check Info errorCode: " + errorCode + " , errorMsg: " + errorMsg);
	                          // Only two outcomes call back: a non-zero code with a message goes
	                          // to onFailed, and code 0 with an empty message to onSuccess. Code 0
	                          // with a message, or a non-zero code without one, produces no
	                          // callback.
	                          if (listener != null && errorCode != 0 && !TextUtils.isEmpty(errorMsg)) {
	                              listener.onFailed(userGameInfo, errorCode, errorMsg);
	                          }
	                          if (listener != null && errorCode == 0 && TextUtils.isEmpty(errorMsg)) {
	                              listener.onSuccess(userGameInfo);
	                          }
	                      } catch (Exception e) {
	                          if (listener != null) {
	                              listener.onException(e);
	                          }
	                      }
	                  }
	              });
	              if (helper != null) {
	                  helper.setServerId(serverId);
	                  if (Build.VERSION.SDK_INT >= 11) {
	                      helper.executeOnExecutor(Executors.newCachedThreadPool());
	                  } else {
	                      helper.execute();
	                  }
	              }
	          }
	        });
	        break;
	      case 1:
	        // Facebook check-info needs API 15; older devices get a toast and no callback.
	        if (Build.VERSION.SDK_INT >= 15) {
	          logE("use new facebook function: check info");
	          NewFBFunction.getInstance(Constant.activity).logout();
	          NewFBFunction.getInstance(Constant.activity).checkInfo(serverId, NewFBFunction.NewFBFunctionMode.LOGIN_MODE_CHECK_INFO, new FacebookInterface.OnCheckInfoListener() {
	            @Override
	            public void onComplete(XinydResponse response, String username, int errorCode, Exception e) {
	              logE("facebook check Info errorCode: " + errorCode + " , errorMsg: " + username);
	              // With a response, a non-zero code goes to onFailed and zero to onSuccess, both
	              // with the extras; a failure reading the extras first reports onException.
	              // Without a response, an exception goes to onException and a non-zero code to
	              // onFailed.
	              if (response != null) {
	                String userGameInfo = "";
	                try {
	                  userGameInfo = response.getExtras();
	                } catch (Exception ex) {
	                  if (listener != null) {
	                    listener.onException(ex);
	                  }
	                }
	                if (errorCode != 0) {
	                  if (listener != null) {
	                    listener.onFailed(userGameInfo, errorCode, username);
	                  }
	                }
	                if (errorCode == 0) {
	                  if (listener != null) {
	                    listener.onSuccess(userGameInfo);
	                  }
	                }
	              } else {
	                if (e != null) {
	                  if (listener != null) {
	                    listener.onException(e);
	                  }
	                }
	                if (e == null && errorCode != 0) {
	                  if (listener != null) {
	                    listener.onFailed(null, errorCode, username);
	                  }
	                }
	              }
	            }
	          });
	        } else {
	          logE("facebook sdk不支持api15以下系统");
	          XinydToastUtil.showMessage(Constant.activity, getWords("facebook_low_api"));
	        }
	        break;
	      // Amazon, VK, Line and Twitter receive the listener directly and report through it
	      // themselves.
	      case 5: // amazon
	          AmazonFunction.getInstance(Constant.activity).checkInfo(serverId, AmazonFunction.AmazonLoginMode.LOGIN_MODE_CHECK_INFO, listener);
	          break;
	      case 4: //vk
	          VKFunction.getInstance(Constant.activity).checkInfo(serverId, VKFunction.VKLoginMode.LOGIN_MODE_CHECK_INFO, listener);
	          break;
	      case 2: // line
	          LineFunction.getInstance(Constant.activity).checkInfo(serverId, LineFunction.LineLoginMode.LOGIN_MODE_CHECK_INFO, listener);
	          break;
	      case 3: //twitter
	          TwitterFunction.getInstance(Constant.activity).checkInfo(serverId, TwitterFunction.TwitterLoginMode.LOGIN_MODE_CHECK_INFO, listener);
	          break;
	      default:
	        break;
	    }
	  }

	/**
	 * Writes the device record as one marker byte 1, then writeUTF of the Base64 of the rotated
	 * text. The rotation is the same as encryptString's, and characters outside letters and
	 * digits, such as the semicolon, pass through. Returns true only when the write completes.
	 */
	public static boolean printBinFile(String path,String txt){
		File fileName = new File(path);
		// A failed createNewFile is only printed; the existence check below then returns false.
		if(!fileName.exists()){
			try {
				fileName.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!fileName.exists()){
			return false;
		}

		DataOutputStream out = null;  
		try {  
			out =new DataOutputStream(new FileOutputStream(fileName));  
			out.writeByte(1);  
			
			char[] c = txt.toCharArray();
			char[] d = new char[c.length];
			for (int i = 0; i < c.length; i++){
				if (c[i] >= '0' && c[i] <= '6') {
					d[i] = (char) (c[i] + 3);
				}else if(c[i] >= '7' && c[i] <= '9'){
					d[i] = (char) (c[i] - 7);
				}else if(c[i] >= 'A' && c[i] <= 'T'){
					d[i] = (char) (c[i] + 6);
				}else if(c[i] >= 'U' && c[i] <= 'Z'){
					d[i] = (char) (c[i] - 20);
				}else if(c[i] >= 'a' && c[i] <= 'q'){
					d[i] = (char) (c[i] + 9);
				}else if(c[i] >= 'r' && c[i] <= 'z'){
					d[i] = (char) (c[i] - 17);
				}else{
					d[i] = c[i];
				}
			}
			
			// writeUTF stores a two-byte length before the modified UTF-8 data, which readUTF in
			// readBinFile expects; the trailing newline from Base64.DEFAULT is accepted by
			// Base64.decode.
			out.writeUTF(Base64.encodeToString(String.copyValueOf(d).getBytes(), Base64.DEFAULT));  
			out.flush();  
			return true;
		} catch (IOException e) {
			e.printStackTrace();  
		} finally {  
			if (out != null) {  
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();  
				}  
			}  
		}  
		return false;
	}
	
	/**
	 * Reads a record written by printBinFile: it skips the marker byte, decodes the Base64 and
	 * undoes the rotation. A missing file or any I/O error gives an empty string.
	 */
	public static String readBinFile(String path){
		File fileName = new File(path);
		if(!fileName.exists()){
			
			return "";
		}
		DataInputStream in = null;  
		String fileRead = "";
		try {  
			in =new DataInputStream(new FileInputStream(fileName));
			in.readByte();  
			byte[] b = Base64.decode(in.readUTF(), Base64.DEFAULT);  
			char[] c = (new String(b)).toCharArray();
			char[] d = new char[c.length];
			// Inverse mapping: 3 to 9 go back by 3 and 0 to 2 forward by 7, G to Z back by 6 and A
			// to F forward by 20, j to z back by 9 and a to i forward by 17.
			for (int i = 0; i < c.length; i++){
				if (c[i] >= '3' && c[i] <= '9') {
					d[i] = (char) (c[i] - 3);
				}else if(c[i] >= '0' && c[i] <= '2'){
					d[i] = (char) (c[i] + 7);
				}else if(c[i] >= 'G' && c[i] <= 'Z'){
					d[i] = (char) (c[i] - 6);
				}else if(c[i] >= 'A' && c[i] <= 'F'){
					d[i] = (char) (c[i] + 20);
				}else if(c[i] >= 'j' && c[i] <= 'z'){
					d[i] = (char) (c[i] - 9);
				}else if(c[i] >= 'a' && c[i] <= 'i'){
					d[i] = (char) (c[i] + 17);
				}else{
					d[i] = c[i];
				}
			}
			fileRead = String.copyValueOf(d);  
		} catch (IOException e) {
			e.printStackTrace();  
		} finally {  
			if (in != null) {  
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();  
				}  
			}  
		} 
		logE("read bin file:"+fileRead);
		return fileRead;
	}
	
	public static void clearAllNotify(){
		// Cancels every notification this app has posted.
		NotificationManager mNotificationManager = (NotificationManager) Constant.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		try{
		    mNotificationManager.cancelAll();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads the stream to its end in 1 KB chunks and closes it, even though the stream belongs to
	 * the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

    //debug
    public static void addDebugLog(String log){
        // Creates the buffer on first use as a synchronized list.
        if(debugLogs==null){
            debugLogs = Collections.synchronizedCollection(new ArrayList<String>());
        }
        synchronized(debugLogs) {
            debugLogs.add(log);
        }
    }

    public static void addDebugLogAndShow(String logMsg){
        addDebugLog(logMsg);
        debugLogShow();
    }

    /**
     * Adds one debug line per stack frame, without the exception message, then refreshes the view.
     */
    public static void addDebugLogAndShow(Exception e){
        try{
            StackTraceElement[] traces = e.getStackTrace();
            for(StackTraceElement trace:traces){
                addDebugLog(trace.toString());
            }
            debugLogShow();
        }catch(Exception exception){
        }
    }

    /**
     * Replaces the buffer with an empty list, so debugLogShow renders nothing until new lines
     * arrive.
     */
    public static void clearDebugLog(){
        debugLogs = new ArrayList<String>();
    }

    /**
     * Renders the whole buffer, one entry per line, into Constant.debugText on the UI thread, and
     * does nothing until setDebugView supplies a view. Errors are swallowed so logging cannot
     * throw.
     */
    public static void debugLogShow(){
        try{
            if(Constant.debugText!=null){
                final StringBuffer sb = new StringBuffer();
                for(String s:debugLogs){
                    sb.append(s);
                    sb.append('\n');
                }
                if(Constant.activity!=null){
                    Constant.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Constant.debugText.setText(sb);
                        }
                    });
                }

            }
        }catch(Exception e){

        }

    }

    public static void setDebugView(TextView text){
        Constant.debugText = text;
    }



    /**
     * Count carried by the last notification click that was reported, used to ignore repeated
     * deliveries of the same intent; -1 before any report.
     */
    private static int lastNotificationCount = -1;

    public static void reportNotificationClick(Intent intent){
        logE("report notification click");
        if(intent!=null) {
            int count = intent.getIntExtra("xinyd_notification_count", -1);
            logE("notification count:" + count + ",last:" + lastNotificationCount);
            // A click is reported only when the intent carries a non-negative count different from
            // the last one: counts 3, 3, 4 report the first and the third. A missing count reads
            // as -1 and is ignored.
            if (count != lastNotificationCount && count >= 0) {
                reportNotificationClick(intent.getStringExtra("notice_id"));
                lastNotificationCount = count;
            }
        }
    }

    /**
     * report when notification is clicked
     *
     * @param noticeId id of notification
     */
    public static void reportNotificationClick(String noticeId){
        // Logs a click as one event row: the current time in milliseconds, two fixed codes, the
        // notice ID and the device ID. When Track has no player ID or context yet, it is first
        // started with the stored player ID. An empty notice ID sends nothing.
        try {
            if(!TextUtils.isEmpty(noticeId)){
                JSONArray a = new JSONArray();

                a.put(String.valueOf(System.currentTimeMillis()));
                a.put("50");
                a.put("3");
                a.put(noticeId);
                a.put(Constant.deviceID);

                JSONArray arr = new JSONArray();
                arr.put(a);
                String pid = "";
                if(!TextUtils.isEmpty(TrackConstant.playerId) && TrackConstant.context!=null){
                    pid = TrackConstant.playerId;
                }else{
                    pid = TrackFileUtils.getPlayerId(Constant.activity);
                    Track.start(Constant.activity, pid);
                }
                Track.logEvent(arr.toString());
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Reports a notification receipt from a new thread. A reply with a non-zero code is retried,
     * up to three attempts, and after the third it is stored as feedback with that code. An
     * exception stores feedback with -3 for bad JSON or -1 otherwise, and stops without retrying.
     */
    public static void reportNotificationReceive(String noticeId){
        if(!TextUtils.isEmpty(noticeId)) {
            Log.e("xydSDKextra","has noticeId:"+noticeId);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("game_id", String.valueOf(Constant.gameID));
            params.put("device_id", Constant.deviceID);
            params.put("type", "receive");
            params.put("notice_id", noticeId);

            new Thread() {
                public void run() {
                    for (int i = 0; i < 3; i++) {
                        try {
                            String result =
                                    makeRequest(Constant.platformURL, params, XinydMid.mid("record_push_data"));
                            logE("record_push_data result: " + result);
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("error_code", -1) == 0) {
                                break;
                            } else {
                                // Trace: codes 7, 7, 7 retry twice and store feedback 7 on the
                                // third attempt; code 0 on any attempt stops at once.
                                if (i == 2) {
                                    String feedbackBody =
                                            getFeedbackBody(params, XinydMid.mid("record_push_data"));
                                    FeedbackDBManager.insertFeedback(Constant.activity, new Feedback(
                                            String.valueOf(json.optInt("error_code", -1)), feedbackBody,
                                            String.valueOf(System.currentTimeMillis())));
                                }
                                continue;
                            }
                        } catch (JSONException e) {
                            // Network failures usually land here, since makeRequest's root or
                            // empty string fails JSON parsing.
                            String feedbackBody = getFeedbackBody(params, XinydMid.mid("record_push_data"));
                            FeedbackDBManager.insertFeedback(Constant.activity,
                                    new Feedback("-3", feedbackBody, String.valueOf(System.currentTimeMillis())));
                            e.printStackTrace();
                        } catch (Exception e) {
                            String feedbackBody = getFeedbackBody(params, XinydMid.mid("record_push_data"));
                            FeedbackDBManager.insertFeedback(Constant.activity,
                                    new Feedback("-1", feedbackBody, String.valueOf(System.currentTimeMillis())));
                            e.printStackTrace();
                        }
                        break;
                    }
                };
            }.start();
        }
    }

    /**
     * Builds the stored form of a request for later resending: the same mid and payload envelope
     * makeRequest sends, but without a signature. It changes the passed map: client_secret and
     * client_id are removed, device_id and game_id filled when missing or empty, and lang when
     * missing.
     */
    public static String getFeedbackBody(Map<String, String> params, int mid) {

        if (params.containsKey("client_secret")) {
            params.remove("client_secret");
        }
        if (params.containsKey("client_id")) {
            params.remove("client_id");
        }
        if (!params.containsKey("device_id") || TextUtils.isEmpty(params.get("device_id"))) {
            params.put("device_id", Constant.deviceID);
        }
        if (!params.containsKey("game_id") || TextUtils.isEmpty(params.get("game_id"))) {
            params.put("game_id", String.valueOf(Constant.gameID));
        }
        if (!params.containsKey("lang")) {
            params.put("lang", Constant.language);
        }

        List<BasicNameValuePair> qparams = new ArrayList<BasicNameValuePair>();
        Set<String> keys = params.keySet();
        Object[] arr = keys.toArray();
        Arrays.sort(arr);
        for (Object key : arr) {
            qparams.add(new BasicNameValuePair(String.valueOf(key), params
                    .get(key)));
        }

        JSONObject payload = new JSONObject();
        JSONObject feedbackResult = new JSONObject();
        try {
            for (String s : keys) {
                payload.put(s, params.get(s));
            }

            feedbackResult.put("mid", mid);
            feedbackResult.put("payload", payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(feedbackResult);
    }

    /**
     * Sends every stored feedback entry in one batch_request and, on error_code 0, calls
     * deleteFeedback; otherwise the entries stay for the next start. Nothing is sent without an
     * activity or when the table is empty.
     */
    public static void sendFeedbackToWebsite(){

        if(Constant.activity!=null) {

            JSONArray batchArray = new JSONArray();
            ArrayList<Feedback> feedbacks = FeedbackDBManager.selectAllFeedback(Constant.activity);
            if (feedbacks == null || feedbacks.size() == 0) {
                logE("no feedbacks in database");
            } else {
                for(int i=0;i<feedbacks.size();i++){
                    Feedback feedback = feedbacks.get(i);
                    JSONObject batchObj = new JSONObject();
                    try{
                        // type is stored as text and sent as an integer, so a stored -3 goes out
                        // as the number -3.
                        batchObj.put("type",Integer.valueOf(feedback.getType()));
                        String body = feedback.getBody();
                        try{
                            JSONObject bodyObj = new JSONObject(body);
                            JSONObject innerObj = bodyObj.optJSONObject("payload");
                            String uid = innerObj.optString("device_id","no device id");
                            String game_id = innerObj.optString("game_id","no game id");
                            boolean changeFlag = false;
                            // Bodies stored before the device ID or game ID were known are
                            // repaired: an empty device_id gets the current ID, and a game_id of
                            // -1 gets the current game ID. The JSON is only rewritten when
                            // something changed.
                            if("".equals(uid)){
                                innerObj.put("device_id",Constant.deviceID);
                                changeFlag = true;
                            }
                            if("-1".equals(game_id)){
                                innerObj.put("game_id",String.valueOf(Constant.gameID));
                                changeFlag = true;
                            }
                            if(changeFlag){
                                bodyObj.put("payload",innerObj);
                                body = bodyObj.toString();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        batchObj.put("body",body);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                    batchArray.put(batchObj);
                }
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("batch", batchArray.toString());
                params.put("device_id", Constant.deviceID);
                params.put("game_id", String.valueOf(Constant.gameID));
                new Thread() {
                    public void run() {
                        try {
                            String result = makeRequest(Constant.platformURL, params, XinydMid.mid("batch_request"));
                            logE("sendFeedbackToWebsite res:"+result);
                            JSONObject resJson = new JSONObject(result);
                            // Feedback is only deleted after a reply with error_code 0, so a
                            // failed upload keeps every entry.
                            if (resJson.optInt("error_code", -1) == 0) {
                                FeedbackDBManager.deleteFeedback(Constant.activity);
                                logE("send feedback to website success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                }.start();
            }
        }
    }

    /**
     * Hides the navigation bar. API 12 to 18 pass View.GONE as the visibility value, API 19 and
     * above use immersive sticky full screen, and API 11 and below do nothing.
     */
    public static void hideNavigation(Activity activity){
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = activity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Records a Facebook share result with the same three-attempt retry and feedback storage as
     * reportNotificationReceive; uid is included only when someone is logged in.
     */
    public static void recordShareData(final boolean isSharedSuccess,final String player_id,final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> map = new HashMap<String, String>();
                if (Constant.CURRENT_USER != null) {
                    map.put("uid", Constant.CURRENT_USER.getUserId());
                }
                map.put("status",isSharedSuccess?"1":"0");
                map.put("player_id",player_id);
                map.put("type",type);
                map.put("tp_code","fb");
                for (int i = 0; i < 3; i++) {
                    try {
                        String result =
                                makeRequest(Constant.platformURL, map, XinydMid.mid("record_share_data"));
                        logE("record_push_data result: " + result);
                        JSONObject json = new JSONObject(result);
                        if (json.optInt("error_code", -1) == 0) {
                            break;
                        } else {
                            if (i == 2) {
                                String feedbackBody =
                                        getFeedbackBody(map, XinydMid.mid("record_share_data"));
                                FeedbackDBManager.insertFeedback(Constant.activity, new Feedback(
                                        String.valueOf(json.optInt("error_code", -1)), feedbackBody,
                                        String.valueOf(System.currentTimeMillis())));
                            }
                            continue;
                        }
                    } catch (JSONException e) {
                        String feedbackBody = getFeedbackBody(map, XinydMid.mid("record_share_data"));
                        FeedbackDBManager.insertFeedback(Constant.activity,
                                new Feedback("-3", feedbackBody, String.valueOf(System.currentTimeMillis())));
                        e.printStackTrace();
                    } catch (Exception e) {
                        String feedbackBody = getFeedbackBody(map, XinydMid.mid("record_share_data"));
                        FeedbackDBManager.insertFeedback(Constant.activity,
                                new Feedback("-1", feedbackBody, String.valueOf(System.currentTimeMillis())));
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }).start();
    }

    /**
     * True for large and xlarge screen layouts, since the size values are ordered and compared
     * against LARGE.
     */
    public static boolean isTablet(Activity context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Pings each address, plus the platform URL when the game was clicked, one after another on a
     * single-thread executor, then calls the listener with the summary array. Each summary is a
     * JSON string with target IP, loss and delay. A full receive_sdk_error_info entry goes into
     * Constant.pingResultArray for uploadConsoleLog. Without a backup URL it returns at once,
     * never calling the listener.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(String[] pingAddresses,final boolean isGameClicked, final Xinyd.OnReportPingResultListener listener){
        if(TextUtils.isEmpty(Constant.backupPlatformURL)){
            return;
        }
        final JSONArray pingResults = new JSONArray();
        // A previous run still in progress is cancelled with shutdownNow, which interrupts it and
        // drops its queued tasks, its final listener call included.
        if(Constant.singleThreadExecutor!=null){
            Constant.singleThreadExecutor.shutdownNow();
        }
        Constant.singleThreadExecutor = Executors.newSingleThreadExecutor();
        final ExecutorService executor = Constant.singleThreadExecutor;
        for(int i=0;i<pingAddresses.length;i++){
            final String address = pingAddresses[i];
            Constant.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PingResult pingResult = Ping.ping(address, "80", 5);
                        if (pingResult != null) {
                            JSONObject j = new JSONObject();
                            j.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            j.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            j.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            pingResults.put(j.toString());
                            JSONObject js = new JSONObject();
                            js.put("game_id", Constant.gameID);
                            js.put("type", isGameClicked ? "active_game_connect":"game_connect");
                            js.put("device_id", Constant.deviceID);
                            js.put("target_domain", address);
                            js.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            js.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            js.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            js.put("msg", "no message");

                            JSONObject jobj = new JSONObject();
                            jobj.put("method", "receive_sdk_error_info");
                            jobj.put("params", js);

                            Constant.pingResultArray.put(jobj);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        if(isGameClicked){
            Constant.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        logE("ping web connect");
                        PingResult pingResult = Ping.ping(Constant.platformURL, "80", 5);
                        if (pingResult != null) {
                            JSONObject j = new JSONObject();
                            j.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            j.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            j.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            pingResults.put(j.toString());
                            JSONObject js = new JSONObject();
                            js.put("game_id", Constant.gameID);
                            js.put("type", "active_web_connect");
                            js.put("device_id", Constant.deviceID);
                            js.put("target_domain", Constant.platformURL);
                            js.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                            js.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                            js.put("delay", String.valueOf(pingResult.getAverageDelay()));
                            js.put("msg", "no message");

                            JSONObject jobj = new JSONObject();
                            jobj.put("method", "receive_sdk_error_info");
                            jobj.put("params", js);

                            Constant.pingResultArray.put(jobj);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        // Queued last, so it runs after every ping; shutdown only stops new submissions. The
        // listener must not be null and is called on the executor thread.
        Constant.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                executor.shutdown();
                listener.onComplete(pingResults);
                Constant.singleThreadExecutor = null;
            }
        });
    }

    /**
     * Uploads a console log file to the backup platform on a new thread, batched with the stored
     * ping reports. A missing file uploads nothing.
     */
    public static void uploadConsoleLog(final String logPath){
        Thread uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                JSONArray jsonArray = new JSONArray();
                File consoleLogs = new File(logPath);
                if (consoleLogs.exists())
                {
                    String fileStr = XinydFileUtils.readContentFromFile(consoleLogs);
                    try {
                        // trim an oversized log down to its last 200 KB
                        if (fileStr.length() > 1024 * 201) {
                            // Above 205824 characters, that is 201 KB, only the last 204800 are
                            // kept and the file is overwritten with them: a 300000-character log
                            // keeps the characters from index 95200 on. A log between 200 and 201
                            // KB is left whole.
                            fileStr = fileStr.substring(fileStr.length() - 204800, fileStr.length());
                        }
                        consoleLogs = new File(logPath);
                        XinydFileUtils.writeContentToFile(consoleLogs, fileStr);
                        JSONObject object = new JSONObject();
                        JSONObject uniqueParams = new JSONObject();
                        uniqueParams.put("game_id", Constant.gameID);
                        uniqueParams.put("device_id", Constant.deviceID);
                        uniqueParams.put("type", "game");
                        object.put("method", "upload_sdk_logs");
                        object.put("params", uniqueParams);

                        // pingResultArray is copied in, not cleared, so the same ping reports are
                        // sent again with the next upload.
                        for (int i = 0; i < Constant.pingResultArray.length(); i++) {
                            jsonArray.put(Constant.pingResultArray.get(i));
                        }
                        jsonArray.put(object);
                        params.put("batch", jsonArray.toString());
                        String result = XinydFileUtils.uploadFile(Constant.backupPlatformURL + "home_api/batch_request", consoleLogs, params, "log_file");
                        logE("uploadGameLogFile res: " + result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        uploadThread.start();
    }
    /**
     * Blocks the caller on the request. Tracking is sent before the request and regardless of its
     * outcome. A current user is required.
     */
    public static void create_player(final int server_internal_id, final String player_id,final String player_name){
        final Map<String, String> params = new HashMap<>();
        params.put("server_internal_id", String.valueOf(server_internal_id));
        params.put("uid", Constant.CURRENT_USER.getUserId());
        params.put("player_id", player_id);
        params.put("player_name", player_name);
        try
        {
            Class.forName("com.appsflyer.AppsFlyerLib");
            XinydTracking.createPlayerTracking(Constant.CURRENT_USER.getUserId(),String.valueOf(server_internal_id),player_id,player_name);
        }
        catch (ClassNotFoundException e)
        {
            XinydDebug.log("XinydUtils","no com.appsflyer.AppsFlyerLib",8);
        }

        try {
            makeRequest(Constant.platformURL, params, XinydMid.mid("get_create_player"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the URL's content with a newline after every line, including the last; any IOException
     * gives an empty string.
     */
    public static String downloadText(URL url) {
        StringBuffer text = new StringBuffer("");
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = "";
            while ((line = in.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return text.toString();
    }


    /**
     * True when any permission warrants a rationale, that is, it was denied before without never
     * ask again.
     */
    public static boolean shouldShowRequest(Activity context, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs a Facebook app event from a new thread; when no logger exists yet it is first created
     * on the UI thread.
     */
    public static void fbTracking(final String eventName, final double valueToSum, final Bundle parameters) {
        logE("into facebook tracking");
        if (Constant.fbAppEventsLogger == null)
        {
            try
            {
                Constant.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constant.fbAppEventsLogger = AppEventsLogger.newLogger(Constant.activity);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Constant.fbAppEventsLogger.logEvent(eventName, valueToSum, parameters);
                            }
                        }).start();
                    }
                });

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Constant.fbAppEventsLogger.logEvent(eventName, valueToSum, parameters);
                }
            }).start();
        }

    }
    public static boolean existSDCard() {

        if (android.os.Environment.getExternalStorageState().equals(

                android.os.Environment.MEDIA_MOUNTED)) {

            return true;

        } else

            return false;

    }
    /**
     * Reads the first DNS server by running getprop net.dns1. Returns an empty string when the
     * command fails, and null when it prints nothing, since readLine returns null at end of
     * stream.
     */
    public static String getDNSIP() {

        String dns = "";
        java.lang.Process p = null;
        BufferedReader bufferedReader = null;
        try {
            p = Runtime.getRuntime().exec("getprop net.dns1");
            bufferedReader = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            dns = bufferedReader.readLine();
            XinydUtils.logE("dnsIP: " + dns);

        } catch (IOException e) {
            // ignored, whatever was read so far is returned
        }finally {
            try {
                // null when getprop could not be started
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException e) {
                // ignored
            }
            if (p != null) p.destroy();
        }
        return dns;
    }

    /**
     * Posts to home_api/get_fb_fanpage_like_status on the platform URL through makePostRequest.
     * This endpoint reports errors under error and error_description rather than error_code. Error
     * 0 passes result, default 0, to onSuccess; any other code goes to onFailure, and an
     * exception, a network error included, to onFailure with -101.
     */
    public static void getFacebookFanCount(final OnGetFBFanCountListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = makePostRequest(Constant.platformURL + "home_api/get_fb_fanpage_like_status", params);
                    logE("get_fb_fanpage_like_status: " + result);
                    JSONObject response = new JSONObject(result);
                    int errorCode = response.optInt("error", -1);

                    if (errorCode == 0) {
                        if (listener != null) {
                            listener.onSuccess(response.optInt("result", 0));
                        }
                    } else {
                        if (listener != null) {
                            listener.onFailure(response.optInt("error", -1), response.optString("error_description", ""));
                        }
                    }
                } catch (Exception e) {
                    if (listener!=null){
                        listener.onFailure(-101, getWords("exception"));
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Same request, reported as a JSON string with errorCode, errorMsg and data. A missing error
     * field reads as 0 here, and exceptions are only printed, so the listener is not called on
     * failure.
     */
    public static void getFacebookFanCount(final OnGetResultFromWeb listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = makePostRequest(Constant.platformURL + "home_api/get_fb_fanpage_like_status", params);
                    logE("get_fb_fanpage_like_status: " + result);
                    JSONObject response = new JSONObject(result);
                    JSONObject object = new JSONObject();
                    object.put("errorCode", response.optInt("error"));
                    object.put("errorMsg", response.optString("error_description", ""));
                    object.put("data", response.optString("result"));
                    listener.onResult(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Callback for the fan-count request; onFailure carries the server's error code and
     * description, or -101 after an exception.
     */
    public interface OnGetFBFanCountListener {

        /**
         * @param errorCode      error code
         * @param errorDes error message
         */
        public void onFailure(int errorCode, String errorDes);

        public void onSuccess(int fbFanCount);
    }

    /**
     * Translation request through makePostRequest to home_api/translate_frontend. The reply is
     * repackaged as errorCode, errorMsg and data; a missing data object drops the key, since
     * JSONObject.put with null removes it. Exceptions are only printed.
     */
    public static void getTranslateFrontend(final String msgID, final String time, final String sid, final String text,
                                            final String target, final String source,final String extra, final OnGetResultFromWeb listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("msgID", msgID);
                    params.put("time", time);
                    params.put("sid", sid);
                    params.put("text", text);
                    params.put("target", target);
                    params.put("source", source);
                    params.put("game_id", String.valueOf(Constant.gameID));
                    String result = makePostRequest(Constant.platformURL + "home_api/translate_frontend", params);
                    logE("get_translate_frontend: " + result);
                    JSONObject response = new JSONObject(result);
                    JSONObject object = new JSONObject();
                    object.put("errorCode", response.optInt("error"));
                    object.put("errorMsg", response.optString("error_description", ""));
                    object.put("data", response.optJSONObject("data"));
                    listener.onResult(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Result callback delivering a JSON string; the shown callers build it with errorCode,
     * errorMsg and either data or currentUser.
     */
    public interface OnGetResultFromWeb {

        /**
         * @param response      result as a JSON string
         */
        public void onResult(String response);
    }
    /**
     * Email login reported as a JSON string with errorCode, errorMsg and a currentUser object
     * holding uid, username, tpCode, token and sid on success. Empty email or password is answered
     * at once on the calling thread with -233. The listener must not be null. The current user
     * must exist, since its session is cleared first; otherwise the exception path answers -233.
     */
    public static void accountLogin(final String login_email, final String password, final OnGetResultFromWeb listener){
        if (!TextUtils.isEmpty(login_email) && !TextUtils.isEmpty(password)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Clearing the old session first makes sure the SID getLoginSession
                        // returns comes from this login's cookies, not from the previous user.
                        Constant.CURRENT_USER.getSession().clearSession();
                        Map<String, String> params = new HashMap<>();
                        params.put("login_email", login_email);
                        params.put("password", password);

                        //远程登录----返回签名和用户ID
                        String rs = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("platform_user_login"));
                        JSONObject jsonObject = new JSONObject(rs);
                        int error_code = jsonObject.getInt("error_code");
                        if (error_code == 0) {
                            final String uid = jsonObject.getString("uid");
                            XinydUser user = new XinydUser();
                            // The session parts are copied from the current user's session into
                            // the new user, which would otherwise start without them.
                            XinydUser.UserSession session1 = XinydUtils.getLoginSession(params, XinydMid
                                    .mid("platform_user_login"), 0);
                            user.setUserType(XinydUser.XinydUserType.TYPE_NORMAL);
                            user.setEmail(login_email);
                            user.setPassword(password);
                            user.setUserId(uid);
                            XinydUser.UserSession session = user.getSession();
                            session.setSID(session1.getSID());
                            session.setTOKEN(session1.getToken());
                            session.setUID(session1.getUID());
                            session.setUNAME(session1.getUNAME());
                            user.setLastLoginTime(System.currentTimeMillis() / 1000L);
                            // The password is stored with the user in the database and stays on
                            // the current user object.
                            UserDBManager.insertUser(Constant.activity, user);
                            Constant.CURRENT_USER = user;
                            try
                            {
                                Class.forName("com.appsflyer.AppsFlyerLib");
                                XinydTracking.loginTracking(user);
                            }catch (ClassNotFoundException e){
                                XinydDebug.log("XinydUtils","no com.appsflyer.AppsFlyerLib",8);
                            }
                            JSONObject userObject = new JSONObject();
                            userObject.put("uid", uid);
                            userObject.put("username", login_email);
                            userObject.put("tpCode", "email");
                            userObject.put("token", session1.getToken());
                            userObject.put("sid", session1.getSID());
                            JSONObject object = new JSONObject();
                            object.put("errorCode", 0);
                            object.put("errorMsg", "");
                            object.put("currentUser", userObject);
                            listener.onResult(object.toString());
                        }else
                        {
                            JSONObject userObject = new JSONObject();
                            JSONObject object = new JSONObject();
                            object.put("errorCode", error_code);
                            object.put("errorMsg", jsonObject.optString("error_msg", ""));
                            object.put("currentUser", userObject);
                            listener.onResult(object.toString());
                        }
                    } catch (Exception e) {
                        JSONObject userObject = new JSONObject();
                        JSONObject object = new JSONObject();
                        try {
                            object.put("errorCode", -233);
                            object.put("errorMsg", e.getMessage());
                            object.put("currentUser", userObject);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        listener.onResult(object.toString());
                    }
                }
            }).start();
        }else
        {
            JSONObject userObject = new JSONObject();
            JSONObject object = new JSONObject();
            try
            {
                object.put("errorCode", -233);
                object.put("errorMsg", "params is empty");
                object.put("currentUser", userObject);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            listener.onResult(object.toString());
        }
    }
    /**
     * Upgrades the current anonymous account to an email account and reports errorCode and
     * errorMsg as JSON. On success the new user is saved, made current and tracked as a
     * registration. Exceptions, including a missing current user, are only printed, so the
     * listener is not called then.
     */
    public static void anonyUpgrade(final String login_email, final String password, final String repassword, final OnGetResultFromWeb listener){
        if (!TextUtils.isEmpty(login_email) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(repassword)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Map<String, String> params = new HashMap<>();
                        params.put("login_email", login_email);
                        params.put("password", password);
                        params.put("repassword", repassword);
                        params.put("uid", Constant.CURRENT_USER.getUserId());
                        String rs = XinydUtils.makeRequest(Constant.platformURL, params, XinydMid.mid("anony_update"));
                        JSONObject jsonObject = new JSONObject(rs);
                        int error_code = jsonObject.getInt("error_code");
                        String msg = jsonObject.optString("error_msg", "");
                        if (error_code == 0) {
                            String uid = jsonObject.getString("uid");
                            XinydUser user = new XinydUser();
                            String email = jsonObject.getString("login_email");
                            user.setUserId(uid);
                            XinydUser.UserSession session = user.getSession();
                            // register_platform makes getLoginSession replay a platform_user_login
                            // with the new email and password if no SID was captured.
                            XinydUser.UserSession session1 = XinydUtils.getLoginSession(params, XinydMid
                                    .mid("register_platform"), 0);
                            session.setSID(session1.getSID());
                            session.setTOKEN(session1.getToken());
                            session.setUID(session1.getUID());
                            session.setUNAME(session1.getUNAME());
                            user.setUserType(XinydUser.XinydUserType.TYPE_NORMAL);
                            user.setEmail(email);
                            user.setVisiable(1);
                            user.setPassword(password);
                            user.setLastLoginTime(System.currentTimeMillis() / 1000L);
                            UserDBManager.insertUser(Constant.activity, user);
                            Constant.CURRENT_USER = user;
                            // The password is saved in the database row but cleared from the
                            // in-memory current user right after.
                            Constant.CURRENT_USER.setPassword("");
                            try
                            {
                                Class.forName("com.appsflyer.AppsFlyerLib");
                                XinydTracking.registerTracking(user);
                            }catch (ClassNotFoundException e)
                            {
                                XinydDebug.log("XinydUtils","no com.appsflyer.AppsFlyerLib",8);
                            }
                        }
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("errorCode", error_code);
                        jsonObject1.put("errorMsg", msg);
                        listener.onResult(jsonObject1.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else
        {
            try
            {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("errorCode", -233);
                jsonObject1.put("errorMsg", "params is empty");
                listener.onResult(jsonObject1.toString());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    public static void openBrowser(String url){
        try
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            Constant.activity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callback for initialUniqueOrder: onSuccess receives the raw reply text, onFailed a localised
     * message.
     */
    public interface OnInitialUniqueOrderListener{
        public void onSuccess(String result);
        public void onFailed(String err);
    }

    /**
     * Creates a platform-side order and hands the raw response to onSuccess, whatever its
     * error_code. onFailed only runs on an exception, such as a missing current user. A network
     * failure therefore reaches onSuccess as the root or empty string.
     */
    public static void initialUniqueOrder(final String platform_type,final String server_id,final String giftbag_id,final OnInitialUniqueOrderListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Map<String, String> uniqueParams = new HashMap<>();
                    uniqueParams.put("os_type", "android");
                    uniqueParams.put("pay_user_id", Constant.CURRENT_USER.getUserId());
                    uniqueParams.put("server_id", server_id);
                    uniqueParams.put("platform_type", platform_type);

                    uniqueParams.put("giftbag_id", giftbag_id);
                    uniqueParams.put("package_name", Constant.packageName);
                    JSONObject extra_data = new JSONObject();
                    try {
                        extra_data.put("sdk_id", String.valueOf(Constant.channelID));
                        if (!TextUtils.isEmpty(Constant.purchaseExtra)) {
                            extra_data.put("extra", Constant.purchaseExtra);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    uniqueParams.put("extra_data", extra_data.toString());

                    String result = makeRequest(Constant.platformURL, uniqueParams, "initial_platform_unique_order");
                    logE("initial_platform_unique_order res: " + result);
                    if (listener!=null) {
                        listener.onSuccess(result);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (listener!=null) {
                        listener.onFailed(getWords("getpaymentFailed"));
                    }
                }

            }
        }).start();
    }

    /**
     * Runs initialUniqueOrder for Google and, on error_code 0, starts the Play purchase on a new
     * thread with data.third_product_id and data.order_sn. Other codes, unparsable replies and
     * failures show a toast.
     */
    public static void doNewGooglePurchase(final String serverCode, final String giftbag_id) {
        initialUniqueOrder("google", serverCode, giftbag_id, new OnInitialUniqueOrderListener() {
            @Override
            public void onSuccess(String result) {
                try
                {
                    JSONObject res = new JSONObject(result);
                    if (res.optInt("error_code",-1) == 0)
                    {
                        JSONObject data = res.getJSONObject("data");
                        final String SKU = data.optString("third_product_id", "");
                        final String orderId = data.optString("order_sn","");
                        new Thread(){
                            @Override
                            public void run() {
                                XinydGoogleUtils.initGooglePlay(Constant.activity, SKU, orderId,Constant.CURRENT_USER.getUserId(), true, false);
                            }
                        }.start();
                    }else
                    {
                        XinydToastUtil.showMessage(Constant.activity, res.optString("error_msg",getWords("getpaymentFailed")));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    XinydToastUtil.showMessage(Constant.activity, getWords("getpaymentFailed"));
                }
            }

            @Override
            public void onFailed(String err) {
                XinydToastUtil.showMessage(Constant.activity, err);
            }
        });
    }
    /**
     * Copies a Bundle into a map; a null bundle gives null, not an empty map.
     */
    public static Map<String,Object> bundleToHashMap(Bundle bundle){
        Map<String,Object> result = new HashMap<String, Object>();
        if (bundle==null) return null;
        for (String key: bundle.keySet()) {
            result.put(key,bundle.get(key));
        }
        return result;
    }

    /**
     * Callback for lastUserLogin; onNoUser covers both an empty database and a stored type that
     * cannot be logged in again.
     */
    public interface onLoginByDatabaseListener {
        public void onFailed(String err);
        public void onSuccessed(XinydUser user);
        public void onNoUser();
        public void onCanceled();
    }

    /**
     * Logs in again as the first user in the database. Anonymous users resend tp_code anonymous
     * with the anony mid; normal users resend their stored email, password and uid with login;
     * other types get onNoUser. The database read runs on the calling thread and the request on a
     * new one.
     */
    public static void lastUserLogin(final onLoginByDatabaseListener listener){
        ArrayList<XinydUser> users = UserDBManager.getAllUser(Constant.activity);
        if (users == null){
            if (listener!=null) {
                listener.onNoUser();
            }
            return;
        }
        if (users.size()==0) {
            if (listener!=null) {
                listener.onNoUser();
            }
            return;
        }
        final XinydUser lastUser = users.get(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String mid = "";
                Map<String, String> params = new HashMap<>();
                switch (lastUser.getUserType())
                {
                    case XinydUser.XinydUserType.TYPE_ANONYMOUS:

                        params.put("tp_code", "anonymous");
                        mid = "anony";
                        break;
                    case XinydUser.XinydUserType.TYPE_NORMAL:
                        params.put("login_email", lastUser.getEmail());
                        params.put("password", lastUser.getPassword());
                        params.put("uid", lastUser.getUserId());
                        mid = "login";
                        break;
                    default:
                        break;
                }

                if (TextUtils.isEmpty(mid))
                {
                    if (listener!=null) {
                        listener.onNoUser();
                    }
                }else
                {
                    try
                    {
                        String result = makeRequest(Constant.platformURL, params, mid);
                        logE(mid+" : "+result);
                        JSONObject object = new JSONObject(result);
                        int errorCode = object.optInt("error_code", -1);
                        if (errorCode==0)
                        {

                            // A session is only fetched when the current one has no SID. Cookies
                            // from the request are written into Constant.CURRENT_USER's session,
                            // not lastUser's, so the fetched session is attached to lastUser
                            // before lastUser becomes current.
                            if (Constant.CURRENT_USER==null ||
                                    Constant.CURRENT_USER.getSession()==null ||
                                    TextUtils.isEmpty(Constant.CURRENT_USER.getSession().getSID()))
                            {
                                XinydUser.UserSession session1 = XinydUtils.getLoginSession(params, mid, 0);
                                lastUser.setSession(session1);
                            }
                            UserDBManager.updateUser(Constant.activity, lastUser);
                            try
                            {
                                Class.forName("com.appsflyer.AppsFlyerLib");
                                XinydTracking.loginTracking(lastUser);
                            }catch (Exception e) {
                                // tracking is optional
                            }
                            Constant.CURRENT_USER = lastUser;
                            if (listener!=null) {
                                listener.onSuccessed(lastUser);
                            }
                        } else if (listener!=null) {
                            listener.onFailed(object.optString("error_msg"));
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (listener!=null) {
                            listener.onFailed(e.getMessage());
                        }
                    }
                }
            }
        }).start();
    }

    // Resolves the platform host through Google's DNS-over-HTTPS API and returns the last A record found
    public static String getGoogleDNS() {
        // The host comes from rootPlatformURL, and the query goes to googleDnsURL's resolve
        // endpoint as an A lookup. One-second timeouts keep the package info fetch from stalling
        // when the resolver is unreachable.
        String result = "";
        try {
            URL rootPlatformURL = new URL(Constant.rootPlatformURL);
            String host =rootPlatformURL.getHost();
            String dnsURL = Constant.googleDnsURL + "resolve?name="+host+"&type=A";
            URL url = new URL(dnsURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            conn.setRequestMethod("GET");
            conn.connect();
            InputStream inputStream = conn.getInputStream();
            String resulTemp = read(inputStream);
            logE("result ---> "+resulTemp);
            JSONObject jsonObject = new JSONObject(resulTemp);
            // The data of the last Answer entry wins, so for a CNAME followed by an address the
            // address is returned. With no Answer array the loop throws inside the try and the
            // result stays empty.
            JSONArray answerArray = jsonObject.optJSONArray("Answer");
            for (int i =0; i < answerArray.length(); i++){
                JSONObject json = answerArray.getJSONObject(i);
                String data = json.optString("data","");
                logE("data ---> "+data);
                result = data;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Binds an email address to the current account as a mail third-party login. On success the
     * listener gets a JSON summary built locally from the arguments, not from the reply; on
     * failure it gets the server's player_info. A missing current user throws inside the try and
     * goes to onException with -1.
     */
    public static void bindEmail(final String email, final String isSubscribed, final String isRebound, final String serverId, final String playerId, final String extra, final Xinyd.TpBindListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject tpInfoTemp = new JSONObject();
                    tpInfoTemp.put("tp_user_id",email);
                    tpInfoTemp.put("tp_code","mail");
                    tpInfoTemp.put("tp_nickname",email);
                    tpInfoTemp.put("is_rebound",isRebound);
                    tpInfoTemp.put("subscribed",isSubscribed);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid",Constant.CURRENT_USER.getUserId());
                    params.put("tp_code","mail");
                    params.put("tp_user_id",email);
                    params.put("is_rebound",isRebound);
                    // tp_data always holds subscribed, and adds player_id, server_id and extra
                    // only when they are non-empty.
                    JSONObject tpData = new JSONObject();
                    tpData.put("subscribed",isSubscribed);
                    if (!TextUtils.isEmpty(playerId)){
                        tpData.put("player_id",playerId);
                    }
                    if (!TextUtils.isEmpty(serverId)){
                        tpData.put("server_id",serverId);
                    }
                    if (!TextUtils.isEmpty(extra)){
                        tpData.put("extra",extra);
                    }
                    params.put("tp_data",tpData.toString());
                    String tp_user_bind = makeRequest(Constant.platformURL, params,"tp_user_bind");
                    logE("tp_user_bind result: "+tp_user_bind);
                    JSONObject bindJson = new JSONObject(tp_user_bind);
                    int errorCode = bindJson.optInt("error_code",-1);
                    String errorMsg = bindJson.optString("error_msg","");
                    if (errorCode == 0){
                        if (listener!=null){
                            listener.onComplete(tpInfoTemp.toString());
                        }
                    }else {
                        String errorTemp = bindJson.optString("player_info","");
                        if (listener!=null){
                            listener.onFailed(errorCode,errorMsg,errorTemp);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener!=null){
                        listener.onException(-1,e);
                    }
                }
            }
        }).start();
    }

    /**
     * Updates the subscribed flag on the current account's mail binding. Exceptions, including a
     * missing current user or a network failure surfacing as a JSON error, are only printed, and
     * the listener is not called.
     */
    public static void updateEmailSubscription(final String email, final String isSubscribed, final XinydUtils.onUpdateTpDataListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid",Constant.CURRENT_USER.getUserId());
                    params.put("tp_code","mail");
                    params.put("tp_user_id",email);
                    JSONObject tpData = new JSONObject();
                    tpData.put("subscribed",isSubscribed);
                    params.put("tp_data",tpData.toString());
                    String updateTpData = makeRequest(Constant.platformURL, params,"update_tp_data");
                    logE("update_tp_data result: "+updateTpData);
                    JSONObject bindJson = new JSONObject(updateTpData);
                    int errorCode = bindJson.optInt("error_code",-1);
                    String errorMsg = bindJson.optString("error_msg","");
                    if (errorCode == 0){
                        if (listener!=null){
                            listener.onSuccessed();
                        }
                    }else {
                        if (listener!=null){
                            listener.onFailed(errorCode,errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Registers an account after local checks, each failing on the calling thread with code 1 and
     * a LanguageSupport message. The account must be 6 to 50 letters or digits, the password 6 to
     * 15 letters or digits; rePassword is only sent, not checked locally. The listener must not be
     * null.
     */
    public static void registerAccount(final String account, final String password, final String rePassword, final Xinyd.XydLoginListener listener){

        if (TextUtils.isEmpty(account)){
            listener.onFail(1, LanguageSupport.getString(100));
            return;
        }
        // This pattern also matches an empty string, which the emptiness check above already
        // rejects; abc12 passes it and then fails the length check with five characters.
        String regex = "^[A-Za-z0-9]*$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(account);
        if (!m.matches()) {
            listener.onFail(1, LanguageSupport.getString(99));
            return;
        }
        if (!(account.length() >= 6 && account.length() <= 50)){
            listener.onFail(1, LanguageSupport.getString(100));
            return;
        }
        if (TextUtils.isEmpty(password)){
            listener.onFail(1, LanguageSupport.getString(103));
            return;
        }
        if (!(password.length() >= 6 && password.length() <= 15)) {
            listener.onFail(1, LanguageSupport.getString(103));
            return;
        }
        // The pattern repeats the length limits, so in practice it only rejects characters other
        // than letters and digits: abc-123 fails here.
        regex = "[A-Za-z0-9]{6,15}";
        p = Pattern.compile(regex);
        m = p.matcher(password);
        if (!m.matches()) {
            listener.onFail(1, LanguageSupport.getString(102));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("login_email", account);
                params.put("password", password);
                params.put("repassword", rePassword);
                // A blank current user is created when none exists, so its cleared session can
                // receive the registration's cookies.
                if (Constant.CURRENT_USER == null) {
                    Constant.CURRENT_USER = new XinydUser();
                }
                Constant.CURRENT_USER.getSession().clearSession();
                try {
                    String registerPlatform = makeRequest(Constant.platformURL, params, "reg");
                    logE("register result: "+registerPlatform);
                    JSONObject registerObj = new JSONObject(registerPlatform);
                    int error_code = registerObj.getInt("error_code");
                    if (error_code == 0) {
                        String uid = registerObj.getString("uid");
                        XinydUser user = new XinydUser();
                        String register_email = registerObj.getString("login_email");
                        user.setUserId(uid);
                        XinydUser.UserSession session = user.getSession();
                        // register_platform here means a missing SID is fetched by replaying a
                        // platform_user_login with the new credentials.
                        XinydUser.UserSession loginSession = getLoginSession(params, XinydMid.mid("register_platform"), 0);
                        session.setSID(loginSession.getSID());
                        session.setTOKEN(loginSession.getToken());
                        session.setUID(loginSession.getUID());
                        session.setUNAME(loginSession.getUNAME());
                        user.setUserType(XinydUser.XinydUserType.TYPE_NORMAL);
                        user.setEmail(register_email);
                        user.setVisiable(1);
                        user.setPassword(password);
                        user.setLastLoginTime(System.currentTimeMillis()/1000);
                        UserDBManager.insertUser(Constant.activity, user);
                        Constant.CURRENT_USER = user;
                        // As in anonyUpgrade, the password is kept in the stored row and cleared
                        // from the in-memory current user.
                        Constant.CURRENT_USER.setPassword("");
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            XinydTracking.registerTracking(user);
                        } catch (Exception e) {

                        }
                        listener.onComplete(new XinydResponse(0, null, null), user);
                    }else {
                        String errorMsg = registerObj.optString("error_msg");
                        listener.onComplete(new XinydResponse(error_code, errorMsg, null), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onException(new XinydLoginException(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Email login reported through XydLoginListener. Success gives code 0 and the new user, a
     * server error goes to onFail with its code and message, and any exception to onFail with -1.
     * Unlike the JSON variant it creates a blank current user when none exists, so no prior login
     * is needed.
     */
    public static void accountLogin(final String account, final String password, final Xinyd.XydLoginListener listener){
        logE("accountLogin, account:"+account);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Constant.CURRENT_USER == null) {
                        Constant.CURRENT_USER = new XinydUser();
                    }
                    Constant.CURRENT_USER.getSession().clearSession();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("login_email", account);
                    params.put("password", password);
                    String loginPlatform = makeRequest(Constant.platformURL,
                            params, XinydMid.mid("platform_user_login"));
                    logE("login result: "+loginPlatform);
                    JSONObject loginObj = new JSONObject(loginPlatform);
                    int error_code = loginObj.getInt("error_code");
                    String errorMsg = loginObj.optString("error_msg","");
                    if (error_code == 0) {
                        String uid = loginObj.getString("uid");
                        XinydUser user = new XinydUser();
                        XinydUser.UserSession loginSession = getLoginSession(params, XinydMid.mid("platform_user_login"), 0);
                        user.setUserType(XinydUser.XinydUserType.TYPE_NORMAL);
                        user.setEmail(account);
                        user.setPassword(password);
                        user.setUserId(uid);
                        XinydUser.UserSession session = user.getSession();
                        session.setSID(loginSession.getSID());
                        session.setTOKEN(loginSession.getToken());
                        session.setUID(loginSession.getUID());
                        session.setUNAME(loginSession.getUNAME());
                        user.setLastLoginTime(System.currentTimeMillis()/1000);
                        UserDBManager.insertUser(Constant.activity, user);
                        Constant.CURRENT_USER = user;
                        try {
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            XinydTracking.loginTracking(user);
                        } catch (ClassNotFoundException e) {
                            XinydDebug.log("XinydUtils", "no com.appsflyer.AppsFlyerLib", 8);
                        }
                        listener.onComplete(new XinydResponse(0, null, null),
                                user);
                    }else {
                        if (listener!=null){
                            listener.onFail(error_code,errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener!=null){
                        listener.onFail(-1, "unknow error");
                    }
                }
            }
        }).start();
    }

    public static void bindRealName(final String realName, final String idNumber, final onBindRealNameListener listener) {
        if (TextUtils.isEmpty(realName)||TextUtils.isEmpty(idNumber)){
            if (listener!=null){
                listener.onFailed("姓名或身份证号码不可为空",0);
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid", Constant.CURRENT_USER.getUserId());
                    params.put("real_name", realName);
                    params.put("id_number", idNumber);
                    String realNameResult = makeRequest(Constant.platformURL, params, "real_name_bind");
                    logE("real_name_bind res: "+realNameResult);
                    JSONObject json = new JSONObject(realNameResult);
                    int errorCode = json.optInt("error_code", -1);
                    String errorMsg = json.optString("error_msg", "");
                    int errorNums = json.optInt("error_nums", 0);
                    if (errorCode != 0) {
                        if (listener!=null) {
                            listener.onFailed(errorMsg, errorNums);
                        }
                    } else {
                        int age = json.optInt("age", 0);
                        if (listener!=null) {
                            listener.onSuccessed(age);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (listener!=null) {
                        listener.onFailed("未知错误",0);
                    }
                }


            }
        }).start();
    }
    public interface onBindRealNameListener{
        void onSuccessed(int age);
        void onFailed(String msg, int error_nums);
    }

    public interface onGetTranslateFrontedListener{
        void onSuccess(String result);
        void onFailed(int result, String msg);
    }

    public static void getTranslateFrontend(final String msgID,final String time, final String sid, final String text, final String target, final String source, final String gameID, final onGetTranslateFrontedListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("msgID", msgID);
                    params.put("time", time);
                    params.put("sid", sid);
                    params.put("text", text);
                    params.put("target",target);
                    params.put("source",source);
                    params.put("game_id",String.valueOf(Constant.gameID));
                    String translateResult = makePostRequest(Constant.platformURL + "home_api/translate_frontend", params);
                    logE("get_translate_frontend: "+translateResult);

                    JSONObject json = new JSONObject(translateResult);
                    int errorCode = json.optInt("error", -1);
                    String errorDescription = json.optString("error_description", "");
                    if (errorCode == 0) {
                        JSONObject data = json.optJSONObject("data");
                        String string = data.toString();
                        if (listener!=null) {
                            listener.onSuccess(string);
                        }
                    } else {
                        if (listener!=null) {
                            listener.onFailed(errorCode,errorDescription);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void checkSpecialOrder(final String platformType, final String giftbgId, final String serverId, final String playerId, final String serverName, final Xinyd.onCheckSpecialOrderListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("package_name",Constant.packageName);
                    params.put("uid",Constant.CURRENT_USER.getUserId());
                    params.put("server_id",serverId);
                    params.put("giftbag_id",giftbgId);
                    if (Constant.isNewPay){
                        params.put("platform_type",platformType);
                    }else {
                        params.put("payment_id",Constant.googlePaymentId);
                        params.put("currency_name",Constant.googlePaymentCurrency);
                    }
                    String checkOrderRes = makeRequest(Constant.platformURL, params,"check_special_order");
                    logE("check_special_order: "+checkOrderRes);
                    JSONObject json = new JSONObject(checkOrderRes);
                    int errorCode = json.optInt("error_code", -1);
                    String orderSn = json.optString("order_sn", "");
                    String errorMsg = json.optString("error_msg", "");
                    int orderNums = json.optInt("order_nums", 0);
                    if (errorCode != 0) {
                        if (listener!=null){
                            listener.onFailed(errorMsg);
                        }
                    } else {
                        if (!TextUtils.isEmpty(orderSn)){
                            if (listener!=null){
                                listener.onSuccessed(giftbgId,orderSn,orderNums);
                            }
                        }else {
                            if (platformType.equals("google")){
                                buyGoogleGood(Constant.activity,false,playerId,serverId,"",giftbgId,serverName,"");
                            }else if (platformType.equals("amazon")){
                                AmazonPurchasing.amazonPay(serverId,giftbgId,playerId,serverName);
                            }
                            if (listener!=null){
                                listener.onSuccessed("","",0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void offerSpecialOrder(final String giftbgId, final String orderSN){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("uid",Constant.CURRENT_USER.getUserId());
                    params.put("giftbag_id",giftbgId);
                    params.put("order_sn",orderSN);
                    String offerSndialOrderRes = makeRequest(Constant.platformURL, params,"offer_special_order");
                    logE("offer_special_order: "+offerSndialOrderRes);
                    JSONObject jsonObject = new JSONObject(offerSndialOrderRes);
                    int errorCode = jsonObject.optInt("error_code", -1);
                    String errorMsg = jsonObject.optString("error_msg", "");
                    if (errorCode != 0) {
                        XinydToastUtil.showMessage(Constant.activity,errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public interface onUpdateTpDataListener {
        void onSuccessed();
        void onFailed(int errorCode,String errorMsg);
    }

    public static void reportException(Exception e){

    }

    public static void doAfterLogin(){

    }

}
