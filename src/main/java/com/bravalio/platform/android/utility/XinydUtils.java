package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.firebase.RemoteConfig;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;

public final class XinydUtils {
    private static final String TAG = "XinydUtils";
    private static boolean doGooglePurchaseFlag = false;

    public final static int REQUEST_TYPE_GAME = 1;
    public final static int REQUEST_TYPE_CUSTOMER = 2;

    public static Dialog loadingDialog;
    public static Dialog dialog;

    public static final int RC_REQUEST = 10001;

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
        Constant.isDebugMode = debugMode;
        // Only whether the secret is empty is logged, never its value.
        logE("Context is null : " + (context == null) + ","
                + "gameID : " + gameID + ","
                + "language : " + language + ","
                + "clientID : " + clientID + ","
                + "clientSecret is empty : " + TextUtils.isEmpty(clientSecret) + ","
                + "debugMode : " + debugMode + ","
                + "displayMode : " + displayMode + ","
                + "packageName : " + packageName + ","
                + "resPackageName : " + resPackageName);

        // Any failed check returns before Constant.isInitFinished is set, so checkInit keeps
        // throwing until a later call passes.
        if (context == null
                || gameID <= 0
                || env <= 0
                || TextUtils.isEmpty(clientID)
                || TextUtils.isEmpty(clientSecret)) {
            logE("a parameter is empty");
            return;
        }

        // This must be stored before the AppsFlyer block, which reads Constant.activity rather
        // than context.
        Constant.activity = context;

        try {
            // Looking the class up first makes a missing SDK throw a caught exception, so init
            // continues without it.
            Class.forName("com.appsflyer.AppsFlyerLib");
            AppsFlyerLib.getInstance().startTracking(Constant.activity.getApplication());
            AppsFlyerLib.getInstance().sendDeepLinkData(Constant.activity);
        } catch (Exception e) {
            logE("Appsflyer init failed");
        }

        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Analytic.initialize(context);
        } catch (Exception e) {
            logE("Analytic init failed");
        }
        Constant.gameID = gameID;
        Constant.platformURL = Constant.platformURLs.get(env);
        Constant.backupPlatformURL = Constant.backupPlatformURLs.get(env);
        Constant.rootPlatformURL = Constant.rootPlatformURLS.get(env);
        Constant.payURL = Constant.payURLs.get(env);

        // An env with no platform URL stops init here, but the activity, gameID and other URLs set
        // above stay assigned.
        if (TextUtils.isEmpty(Constant.platformURL)) {
            logE("Constant.platformURL is empty");
            return;
        }
        // A language with no entry in Constant.words is ignored and the previous Constant.language
        // stays.
        if (Constant.words.get(language) != null) {
            Constant.language = language;
        }
        Constant.clientID = clientID;
        Constant.clientSecret = clientSecret;

        // An unrecognised displayMode leaves Constant.mode unchanged.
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

        // This path includes Constant.packageName, so it must come after the package name is
        // resolved above.
        File dataBaseDir = Environment.getExternalStorageDirectory();
        String deviceIdLogExternalFilePath = (dataBaseDir != null ? dataBaseDir.getPath() : "")
                + "/downloads/" + Constant.packageName
                + "/device";

        File writeDir = Constant.activity.getFilesDir();
        String deviceIdLogWithoutPermissionFilePath = ((writeDir != null) ? writeDir.getAbsolutePath() : "");

        logE("deviceIdLogExternalFilePath: " + deviceIdLogExternalFilePath);
        logE("deviceIdLogWithoutPermissionFilePath: " + deviceIdLogWithoutPermissionFilePath);

        // The internal files dir is checked first, then the external path. When neither has an id,
        // this counts as a first install and a new id is set.
        String deviceIdTemp = checkDeviceIdFile(deviceIdLogWithoutPermissionFilePath);
        if (TextUtils.isEmpty(deviceIdTemp)) {
            deviceIdTemp = checkDeviceIdFile(deviceIdLogExternalFilePath);
            if (TextUtils.isEmpty(deviceIdTemp)) {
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

        // The same internal-then-external order applies here; when neither file has a value it
        // becomes "".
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

        AssetManager assetManager = context.getAssets();
        try {
            // Only the first line of channel.txt is used. A missing file is logged, and the empty
            // check below turns a null or absent value into "".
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

        // One Store is detected only by whether this class is present.
        try {
            Class.forName("com.skplanet.dodo.IapPlugin");
            Constant.isOneStore = true;
        } catch (ClassNotFoundException e) {
            Constant.isOneStore = false;
        }

        try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Analytic.initialize(context);
        } catch (Exception e) {
            logE("firebase analytic init failed");
        }

        // A failed merge is printed and does not stop init.
        try {
            UserDBManager.mergeTpUser(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class.forName("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            RemoteConfig.init();
        } catch (Exception e) {
            // remote config is optional
        }

        // This is set last, so only a run that got past every early return makes checkInit pass.
        Constant.isInitFinished = true;

        logE("XinydUtils init success");

    }

    /**
     * This throws until init has run to completion at least once.
     */
    public static void checkInit() throws XinydCallMethodBeforeInitException {
        if (!Constant.isInitFinished) {
            throw new XinydCallMethodBeforeInitException("");
        }
    }

    private static int lastNotificationCount = -1;

    public static void startup() {
        // The package-info request runs off the calling thread so startup returns at once.
        Thread startupThread = new Thread() {
            @Override
            public void run() {
                XinydUtils.getGamePackageInfo(new OnGetGamePackageInfoListener() {
                    int count = 0;

                    @Override
                    public void onFailed() {
                        count++;
                        // The same listener instance is retried, so count persists across
                        // attempts. Failures 1 to 3 wait 5 s and retry; the 4th shows the network
                        // error, giving at most 4 requests.
                        if (count > 3) {
                            // The toast is skipped when no activity was stored by init.
                            if (Constant.activity != null) {
                                XinydToastUtil.showMessage(Constant.activity,
                                        getWords("networkError"));
                            }
                        } else {
                            try {
                                // This blocks whichever thread delivered the failure for 5 seconds
                                // before the retry.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            XinydUtils.getGamePackageInfo(this);
                        }
                    }

                    @Override
                    public void onSuccess() {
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
     */
    public interface OnGetGamePackageInfoListener {
        void onSuccess();

        void onFailed();
    }

}
