package com.bravalio.platform.android.utility;
import android.text.TextUtils;
import android.util.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.XinydResponse;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.aumarket.AuMarketHelper;
import com.bravalio.platform.android.aumarket.AuOrder;
import com.bravalio.platform.android.aumarket.AuOrderDBManager;
import com.bravalio.platform.android.exception.XinydCallMethodBeforeInitException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.firebase.Analytic;
import com.bravalio.platform.android.google.GoogleOrder;
import com.bravalio.platform.android.google.GoogleOrderDBManager;
import com.bravalio.platform.android.jrtt.TeaAgentHelper;
import com.bravalio.platform.android.model.OneStoreOrder;
import com.bravalio.platform.android.model.XinydUser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static login and order-recovery helpers. All shared state lives in Constant.
 */
public final class XinydUtils {
    /**
     * Reports whether getGamePackageInfo finished, and login waits on it.
     */
    public interface OnGetGamePackageInfoListener {
        void onSuccess();

        void onFailed();
    }


    /**
     * Package info must be loaded before login. If a load is in progress this waits for it,
     * otherwise it starts one, then re-enters itself. Throws if called before init.
     */
    public static void loginAutoProcessing(final Xinyd.XydLoginListener xydLoginListener, final boolean isLandscape) throws XinydCallMethodBeforeInitException {
        checkInit();
        // Stored globally because annoyLogin reports to this field, not to a parameter.
        Constant.mXydLoginListener = xydLoginListener;
        Log.e("xydSDK", "mafiaLogin start");
        if (Constant.isGetGamePackageInfoFinished) {
            XinydUtils.logE("Xinyd getGamePackageInfo success");
            // annoyLogin starts its own worker thread, so the UI thread is only used to launch it.
            Constant.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    annoyLogin();
                }
            });
        } else {
            if (Constant.isGetGamePackageInfoIng) {
                XinydUtils.logE("Xinyd getGamePackageInfo doing");
                // wait up to about 20 seconds for the package info request already running
                new Thread() {
                    @Override
                    public void run() {
                        int num = 0;
                        // Sleeps in one-second steps and counts only sleeps that were not
                        // interrupted, so an interrupt does not use up the limit; the loop ends
                        // once the flag is set or after 21 counted sleeps.
                        do {
                            try {
                                this.sleep(1000);
                                num++;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } while (!Constant.isGetGamePackageInfoFinished && num <=20);
                        if (Constant.isGetGamePackageInfoFinished) {
                            try {
                                // Called again only after the flag is set, so the re-entry takes
                                // the first branch and starts annoyLogin.
                                loginAutoProcessing(xydLoginListener, isLandscape);
                            } catch (XinydCallMethodBeforeInitException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A timeout is reported as -1, and a failed package info load as -401.
                            xydLoginListener.onFail(-1, "Get Game Package Info Failed");
                        }
                    }
                }.start();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        // The package info request runs off the UI thread, and both of its
                        // callbacks arrive on this worker thread.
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
     * Returns without any callback if package info has not finished. Results go to
     * Constant.mXydLoginListener from a worker thread.
     */
    public static void annoyLogin() {

        XinydDebug.log("XinydUtils", "开始快速登录", 5);
        if (!Constant.isGetGamePackageInfoFinished) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int mid = XinydMid.mid("auto_login");
                Map<String, String> params = new HashMap<>();
                params.put("game_id", String.valueOf(Constant.gameID));
                // The first stored user becomes CURRENT_USER before the request. Whether a session
                // is fetched below depends on this.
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
                        // Type 0 is used only when tp_code is not email and is_anonymous is
                        // positive. A missing is_anonymous (-1) leaves the type at 3.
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
                        if (Constant.CURRENT_USER != null) {
                            // A session is fetched only if a local user existed before this login.
                            // Otherwise the new user has no session.
                            XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("auto_login"), 0);
                            user.setSession(userSession);
                        }
                        // The login time is stored in seconds, not milliseconds.
                        user.setLastLoginTime(System.currentTimeMillis() / 1000);
                        UserDBManager.insertUser(Constant.activity, user);
                        Constant.CURRENT_USER = user;
                        try {
                            // Tracking runs only when AppsFlyer is on the classpath. is_reg == 1
                            // counts as a registration, and any other value, including a missing
                            // one, counts as a login.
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
                            // The response code puts the mid in the upper 16 bits and the result
                            // in the lower bits. For example, mid 3 with result 0 gives 3 << 16 =
                            // 196608, and server error 2 gives 196610.
                            Constant.mXydLoginListener.onComplete(new XinydResponse(0 | (XinydMid.mid("auto_login") << 16), XinydUtils.getWords("loginSuccess"), null), user);
                            XinydUtils.logE("login session set:" + (user.getSession().getSID() != null));
                            XinydUtils.logE("auto login success");
                        }
                        XinydUtils.doAfterLogin();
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
                        // JSON errors and all other exceptions report the same code, the mid in
                        // the upper bits with 0x1000 in the lower bits. The caller cannot tell the
                        // two cases apart.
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
     * Same request and handling as annoyLogin, except that a non-anonymous user keeps the locally
     * stored type and doAfterLogin is not called.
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
                        // is_anonymous == 1 is tested first, so an email tp_code that is still
                        // flagged anonymous becomes type 0. Any other value, including a missing
                        // flag (-1), falls to type 3 unless tp_code is email.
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
     * Reports to the listener given here, not to Constant.mXydLoginListener. The listener is used
     * without a null check, and exceptions are passed to onException instead of onComplete.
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

                    if (errorCode == 0) {
                        XinydDebug.log("XinydUtils", "快速登录成功", 5);
                        String userId = jsonObject.getString("uid");
                        String email = jsonObject.optString("nickname");
                        XinydUtils.logE("login_email:" + email);
                        XinydUser user = new XinydUser();
                        int isAnonymous = jsonObject.optInt("is_anonymous", -1);
                        String tp_code = jsonObject.optString("tp_code");
                        String login_email = jsonObject.optString("login_email");
                        // User types chosen here: anonymous 0, email 3, mobile 10, fb 1, google 2,
                        // anything else 0. Only the anonymous and fallback branches set the email
                        // field.
                        if (isAnonymous == 1) {
                            user.setUserId(userId);
                            user.setUserType(0);
                            user.setEmail(email);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                        } else if (tp_code.equals("email") && isAnonymous == 0) {
                            user.setUserId(userId);
                            user.setUserType(3);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);

                            JSONObject userInfo = new JSONObject();
                            userInfo.put("name", jsonObject.optString("nickname"));
                            user.addTpUser(3, login_email, userInfo.toString());
                        } else if (tp_code.equals("mobile") && isAnonymous == 0) {
                            user.setUserId(userId);
                            user.setUserType(10);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                            // The mobile binding stores the nickname as a plain string, while
                            // email, fb and google wrap it as a JSON object with a "name" key.
                            user.addTpUser(10, login_email, jsonObject.optString("nickname"));
                        } else if (tp_code.equals("fb") && isAnonymous == 0) {
                            user.setUserId(userId);
                            user.setUserType(1);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("name", jsonObject.optString("nickname"));
                            user.addTpUser(1, login_email, userInfo.toString());
                        } else if (tp_code.equals("google") && isAnonymous == 0) {
                            user.setUserId(userId);
                            user.setUserType(2);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                            JSONObject userInfo = new JSONObject();
                            userInfo.put("name", jsonObject.optString("nickname"));
                            user.addTpUser(2, login_email, userInfo.toString());
                        } else {
                            user.setUserId(userId);
                            user.setUserType(0);
                            user.setEmail(email);
                            if (Constant.CURRENT_USER != null) {
                                XinydUser.UserSession userSession = getLoginSession(params, XinydMid.mid("anony_login"), 0);
                                user.setSession(userSession);
                            }
                            user.setLastLoginTime(System.currentTimeMillis() / 1000);
                        }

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

                        try {
                            // TeaAgent tracking runs only when its class is present. A missing
                            // class is only printed.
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

                        // The real-name window is flagged only in cn mode and only when both
                        // real_name and id_number are empty. A missing field counts as empty.
                        if (Constant.mode.equals("cn")) {
                            String realName = jsonObject.optString("real_name", "");
                            String idNumber = jsonObject.optString("id_number", "");
                            if (TextUtils.isEmpty(realName) && TextUtils.isEmpty(idNumber)) {
                                Constant.isShowCheckRealNameWindow = true;
                            }
                        }


                        // Unlike annoyLogin and autoLogin, the code passed here is the raw server
                        // error_code, not combined with the mid.
                        listener.onComplete(new XinydResponse(errorCode, jsonObject.optString("error_msg"), null), user);
                    } else {
                        String errorMsg = jsonObject.optString("error_msg");
                        listener.onComplete(new XinydResponse(errorCode, jsonObject.optString("error_msg"), null), null);
                    }
                } catch (JSONException je) {
                    listener.onException(new XinydLoginException(je.getMessage()));
                } catch (Exception e) {
                    listener.onException(new XinydLoginException(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Recovers orders left over from earlier sessions, then sends feedback, marks start-up as
     * finished and logs the platform event. The store steps run only outside cn mode.
     */
    public static void afterAutoLogin(boolean refresh) {

        if (!Constant.mode.equals("cn")) {
            try {

                // Posted to the UI thread and run later, so checkOrders and the steps below may
                // run before the Facebook logger exists.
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

        checkOrders();

        if (!Constant.mode.equals("cn")) {
            try {

                // These lookups throw when Play services is not on the classpath. The catch below
                // then skips Google order recovery entirely.
                Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
                Class.forName("com.google.android.gms.common.ConnectionResult");
                int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Constant.activity);
                // SERVICE_VERSION_UPDATE_REQUIRED is accepted as well as SUCCESS, so pending
                // orders are still retried on an outdated Play services install.
                if (googlePlayServicesAvailable == ConnectionResult.SUCCESS || googlePlayServicesAvailable == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    List<GoogleOrder> allGoogleOrders = GoogleOrderDBManager.getAllGoogleOrders(Constant.activity);
                    for (GoogleOrder googleOrder : allGoogleOrders) {
                        XinydUtils.logE("googleOrder: " + googleOrder.toString());
                        // Orders with status 0, 1 or 2 are retried and all others are ignored. The
                        // "subs" extra marks a subscription purchase. CURRENT_USER must be set,
                        // and any exception ends this loop and is only logged.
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
                    // Orders already at status 2 are skipped, and nothing is retried while
                    // Constant.oneStorePurchase is null.
                    if (order.getOrderStatus() != 2 && Constant.oneStorePurchase != null) {
                        String orderID = order.getOrderSn();
                        // A subscription order sn is split on "_" and its second part is passed
                        // on. For example, "subs_123" yields "123".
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
                    // Status 1 only needs receipt confirmation. Status 2 is completed only when
                    // all six stored fields are non-empty, otherwise it is marked 4 and saved.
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
                            return;
                        }
                    }
                }
            } catch (Exception ne) {
                XinydUtils.logE("no au market sdk");
            }
        }

        sendFeedbackToWebsite();
        Constant.isStartUpFinished = true;
        Analytic.logPlatformEvent();


    }
}
