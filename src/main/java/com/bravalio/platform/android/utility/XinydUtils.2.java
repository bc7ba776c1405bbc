package com.bravalio.platform.android.utility;
import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.SDKLog;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.extra.MyFirebaseMessagingService;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.model.PingResult;
import com.bravalio.platform.android.pay.utils.PayRequestUtils;
import com.bravalio.platform.android.track.TrackConstant;
import com.bravalio.platform.android.twitter.TwitterFunction;
import com.bravalio.platform.android.utility.emulatorchecker.EmulatorChecker;
import com.bravalio.platform.android.weibo.WeiboFunction;
import com.bravalio.platform.android.weixin.WeixinFunction;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public final class XinydUtils {
    /**
     * Entry point for loading package configuration from the platform. The caller's thread may
     * block for up to about 30 seconds while waiting for the device ID. The request itself then
     * runs on a separate worker thread. If a call is already in progress, the listener gets
     * onFailed at once and nothing else runs.
     */
    public static void getGamePackageInfo(final OnGetGamePackageInfoListener onGetGamePackageInfoListener) {
        //防止多次重复调用
        if (Constant.isGetGamePackageInfoIng) {
            if (onGetGamePackageInfoListener != null) {
                onGetGamePackageInfoListener.onFailed();
            }
            return;
        }
        // This flag is cleared on every failure path and again at the end of the worker thread, so
        // a later call can run again.
        Constant.isGetGamePackageInfoIng = true;

        // Each pass sleeps one second only while the device ID is still empty. Once it is set, the
        // remaining passes finish without sleeping. If the ID is still empty after 30 passes, the
        // code carries on anyway.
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

        EmulatorChecker checker = new EmulatorChecker();
        // The emulator check delivers cpu_type through this callback, and the request is built
        // only after it arrives.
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
                        params.put("package_name", Constant.packageName);//游戏包名
                        params.put("sdk_version", "1.201207.1");//sdk版本号
                        // The flag value depends on whether this is the first install.
                        params.put("sdk_flag", Constant.isFisrtInstall ? "IFTFT" : "ATMT");//sdk标示
                        params.put("os_type", "android");//平台
                        params.put("os_version", Build.VERSION.RELEASE);//系统版本
                        params.put("device_type", Build.BRAND + ":" + Build.MODEL);//手机型号
                        params.put("device_abi", Build.CPU_ABI);
                        String sub_device_id = Settings.Secure.getString(Constant.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                        params.put("sub_device_id", sub_device_id);
                        params.put("system_lang", Locale.getDefault().toString());
                        params.put("channel", Constant.channel);//渠道
                        params.put("cpu_type", cpu_type);//cpu类型
                        params.put("adjust_id", AdjustHelper.getAdjsutID());
                        try {
                            // Any failure here skips version_code and device_resolution, and the
                            // request is still sent.
                            params.put("version_code", String.valueOf(Constant.activity.getApplicationContext().getPackageManager().getPackageInfo(Constant.activity.getPackageName(), 0).versionCode));
                            if (Constant.activity != null) {
                                int width = Constant.activity.getWindowManager().getDefaultDisplay().getWidth();
                                int height = Constant.activity.getWindowManager().getDefaultDisplay().getHeight();
                                // The smaller side always comes first, so portrait and landscape
                                // give the same value. For example, 1080x2340 and 2340x1080 both
                                // give "1080*2340".
                                String resolution = Math.min(width, height) + "*" + Math.max(width, height);
                                params.put("device_resolution", resolution);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // Probes for the optional library. If the class is absent, the throw
                            // skips the block and appsflyer_id is left out.
                            Class.forName("com.appsflyer.AppsFlyerLib");
                            String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(Constant.activity);
                            if (!TextUtils.isEmpty(appsFlyerUID)) {
                                params.put("appsflyer_id", appsFlyerUID);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                            AdvertisingIdClient.Info info = null;
                            info = AdvertisingIdClient.getAdvertisingIdInfo(Constant.activity.getApplicationContext());
                            // advertising_id is always sent. A fixed fallback text replaces a null
                            // info or any exception.
                            params.put("advertising_id", info == null ? "googleplay_services_not_available or IllegalStateException" : info.getId());
                        } catch (Exception ex) {
                            params.put("advertising_id", "googleplay_services_not_available or IllegalStateException");
                        }

                        JSONObject json = null;
                        try {
                            String str = makeRequest(Constant.platformURL, params, XinydMid.mid("get_game_package_info"));
                            logE("game package info:" + str);
                            XinydDebug.log("XinydUtils", "初始网络加载数据", 1);
                            json = new JSONObject(str);

                            // getInt throws JSONException if error_code is missing, which leads to
                            // the JSON error branch below.
                            XinydDebug.log("XinydUtils", "error_code:" + String.valueOf(json.getInt("error_code")), 1);
                            if (json.getInt("error_code") == 0) {
                                String deviceId = json.optString("device_id");
                                String attributeLang = json.optString("attribute_lang", "");
                                // On later launches, a non-empty device_id from the server
                                // replaces the local one whenever the two differ.
                                if (!Constant.isFisrtInstall) {
                                    logE("返回的deviceId: " + deviceId);
                                    logE("本地的deviceId: " + Constant.deviceID);
                                    boolean hasPermission = false;
                                    try {
                                        hasPermission = selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                        if (hasPermission) {
                                            File externalDir = Environment.getExternalStorageDirectory();
                                            String externalPath = null;
                                            if (externalDir != null) externalPath = externalDir.getPath();
                                            else externalPath = "";
                                            // If the external directory is null, this becomes
                                            // "/downloads/<package>/device".
                                            String filePath = externalPath + "/downloads/" + Constant.packageName + "/device";
                                            String content = checkDeviceIdFile(filePath);
                                            // With storage permission, the server value is
                                            // compared against the file content. Without it, the
                                            // comparison is against the in-memory ID.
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
                                    try {
                                        Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
                                        // first_open_true is logged only on the first-install
                                        // branch, and only when Firebase Analytics is present.
                                        Analytic.logEvent("first_open_true", new Bundle());
                                    } catch (Exception e) {
                                        logE("firebase analytic init failed");
                                    }
                                    //删除旧的deviceID
                                    delDeviceId();
                                    //写入新的deviceID
                                    if (!TextUtils.isEmpty(deviceId)) {
                                        setDeviceId(deviceId);
                                        Constant.isFisrtInstall = false;
                                    }
                                }
                                // Writes the server value as text, using 0 when the key is absent.
                                XinydFileUtils.writeContentToFile(XinydFileUtils.getLocalFile(null, "", "recorded_cpu_type.txt"), "" + json.optInt("recorded_cpu_type", 0));

                                if (!TextUtils.isEmpty(attributeLang)) {
                                    logE("返回的attributeLang: " + attributeLang);
                                    logE("本地的attributeLang: " + Constant.AttributeLang);
                                    // The language is stored only when the server sent a non-empty
                                    // value that differs from the local one.
                                    if (!attributeLang.equals(Constant.AttributeLang)) {
                                        Constant.AttributeLang = attributeLang;
                                        setAttributeLang(attributeLang);
                                        logE("更改后的attributeLang: " + Constant.AttributeLang);
                                    }
                                }
                                // getJSONObject throws if package_info is missing, which sends
                                // control to the JSON error branch.
                                JSONObject packageInfoJson = json.getJSONObject("package_info");
                                Constant.fbAppID = packageInfoJson.optString("fbAppId");
                                Constant.gameDomain = "https://" + packageInfoJson.optString("game_domain") + "/";
                                Constant.OneStoreAppId = packageInfoJson.optString("onestoreAppId");

                                // payment id and currency
                                try {
                                    Constant.googlePaymentId = packageInfoJson.optString("payment_id");
                                    Constant.googlePaymentCurrency = packageInfoJson.optString("currency_name");
                                } catch (Exception e) {
                                    logE("payment_id and currency_name wrong");
                                }
                                // game api url test
                                try {
                                    String game_api_url = packageInfoJson.optString("game_api_url");
                                    String game_api_keyword = packageInfoJson.optString("game_api_keyword");

                                    if (!TextUtils.isEmpty(game_api_url)) {
                                        testTargetAddressAvailable(game_api_url, game_api_keyword);
                                    }
                                } catch (Exception e) {
                                    logE("game_api_url and game_api_keyword wrong");
                                }
                                // open RechargeView switch
                                try {
                                    // Only the exact value 1 opens the recharge view. A missing
                                    // value or any other number leaves it closed.
                                    Constant.shouldOpenRechargeView = packageInfoJson.optInt("openRechargeView", 0) == 1;
                                    logE("recharge view:" + Constant.shouldOpenRechargeView);
                                } catch (Exception e) {
                                    logE("openRechargeView wrong");
                                }
                                // fb purchase amount tracking
                                try {
                                    // Only the string "1" turns tracking on.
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
                                    Class.forName("com.twitter.sdk.android.core.TwitterConfig");
                                    Constant.twitterAppKey = packageInfoJson.optString("twitter_app_key", "");
                                    Constant.twitterAppSecret =packageInfoJson.optString("twitter_app_secret", "");
                                    logE("twitter key: " + Constant.twitterAppKey);
                                    // Twitter is initialised only when both key and secret are
                                    // non-empty. The work is posted to the UI thread because this
                                    // code runs on a worker thread.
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
                                    Class.forName("com.onestore.iap.api.PurchaseClient");
                                    Constant.OneStoreBase64PublicKey = packageInfoJson.optString("onestore_base64publickey", "");
                                    logE("onestore_base64publickey: " + Constant.OneStoreBase64PublicKey);
                                    // The purchase helper is created only when the OneStore class
                                    // can be loaded.
                                    Constant.oneStorePurchase = new OneStorePurchase(Constant.activity);
                                } catch (Exception e) {
                                    logE("no onestore sdk1: " + e.getMessage());
                                }

                                //pubsub info
                                JSONObject pubSubInfo = packageInfoJson.optJSONObject("pubsub_info");
                                // pubsub_info is optional. Without it, the track settings keep
                                // their current values.
                                if (pubSubInfo != null) {
                                    TrackConstant.projectId = pubSubInfo.optString("project_id");
                                    TrackConstant.topic = pubSubInfo.optString("topic");
                                    TrackConstant.accessToken = pubSubInfo.optString("access_token");
                                }
                                // 微信相关
                                if (Constant.mode.equals("cn")) {
                                    JSONObject sdkInfo = json.optJSONObject("channel_sdk");
                                    WeixinFunction.APP_ID = sdkInfo.optString("weixin_app_id");
                                    WeixinFunction.APP_SECRET = sdkInfo.optString("weixin_app_secret");
                                    WeiboFunction.APP_KEY = sdkInfo.optString("weibo_app_key");
                                    PayRequestUtils.initWXPay(); //初始化微信支付
                                }
                                // 依赖平台侧开关控制新支付的权限
                                Constant.isNewPay = packageInfoJson.optBoolean("is_new_pay", false);

                                // Set only after all fields above have been applied. The final
                                // onSuccess depends on this flag.
                                Constant.isGetGamePackageInfoFinished = true;

                                //处理FirebaseMessagingService中的token问题
                                MyFirebaseMessagingService.reportTokenInFile();
                            } else {
                                logE("getGamePackageInfo makeRequest error");
                                // After a failed first-install request, the stored device ID is
                                // removed.
                                if (Constant.isFisrtInstall) {
                                    delDeviceId();
                                }
                                Constant.isGetGamePackageInfoIng = false;
                                if (onGetGamePackageInfoListener != null) {
                                    onGetGamePackageInfoListener.onFailed();
                                }
                            }
                        } catch (JSONException e) {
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
                            // Any other exception is treated as a network failure. The user is
                            // shown a message, onFailed is called, and a diagnostic report goes to
                            // the backup server.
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
                            PingResult pingResult = Ping.ping(Constant.platformURL, 20);
                            if (pingResult != null) {
                                params1.put("target_ip", String.valueOf(pingResult.getTargetIp()));
                                params1.put("loss_rate", String.valueOf(pingResult.getLossRate()));
                                params1.put("delay", String.valueOf(pingResult.getAverageDelay()));
                                params1.put("target_domain", Constant.platformURL);
                            } else {
                                // If ping gives no result, the resolved IP is sent, or the domain
                                // itself when the lookup returns empty.
                                String targetIP = Ping.getTargetIP(Constant.platformURL);
                                targetIP = TextUtils.isEmpty(targetIP) ? Constant.platformURL : targetIP;
                                params1.put("target_ip", targetIP);
                                params1.put("error", "net_work_error");
                                params1.put("target_domain", Constant.platformURL);
                            }
                            // The report is sent only when a backup URL is set. It makes up to 3
                            // attempts and stops at the first reply with error_code 0.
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
                        // This step and the deferred app link fetch run after both success and
                        // failure.
                        try {
                            SDKLog.setLog_level(0);
                            SDKLog.uploadLog(SDKLog.log_level);
                            logE("open upload sdkLog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            Class.forName("com.facebook.applinks.AppLinkData");
                            // Uses the fbAppID assigned from the response above.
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
                        // The failure paths above have already called onFailed. onSuccess is
                        // called only when the finished flag is set.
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


    /**
     * onFailed is called for a duplicate call or a failed request. onSuccess is called from the
     * worker thread.
     */
    public interface OnGetGamePackageInfoListener {
        void onSuccess();

        void onFailed();
    }

    public static void afterAutoLogin() {
        afterAutoLogin(false);
    }

}
