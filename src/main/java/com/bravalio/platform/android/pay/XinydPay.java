/*
 * Entry point for in-game purchases. initXinydPay records the platform type and starts an
 * asynchronous query of pay methods. When that query completes, it fetches the virtual balance and
 * caches icons. It also calls PayRequestUtils.initWXPay right away, without waiting for that
 * query. pay then stores the order's context in shared statics. It either opens the module's own
 * pay window, horizontal or vertical, or hands the order straight to a store purchase flow.
 */
package com.bravalio.platform.android.pay;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.amazon.AmazonPurchasing;
import com.bravalio.platform.android.pay.horizontal.HorizontalPayWindow;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.utils.PayGroupUtils;
import com.bravalio.platform.android.pay.utils.PayRequestUtils;
import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.pay.utils.VirBalanceUtils;
import com.bravalio.platform.android.pay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

public class XinydPay {

    public static void initXinydPay(String payType) {
        XinydUtils.logE("xyd_android_pay_sdk version: " + PayConstant.XYD_PAY_VERSION);

        PayConstant.PAY_PLATFORM_TYPE = payType;
        PayGroupUtils.queryPayMethodAmounts(new PayGroupUtils.onQueryPayMethodAmountsListener() {
            @Override
            public void onFailed() {
                XinydUtils.logE("支付系统初始化失败，请重启游戏");
                XinydToastUtil.showMessage(Constant.activity, PayUtils.getWords("pay_init_fail"));
            }

            @Override
            public void onCompleted() {
                VirBalanceUtils.queryPayVirtualAmount();

                // Assumes allPayGroups was filled before this callback runs; each group's icon is
                // fetched under its group code.
                for (int indexID = 0; indexID < PayConstant.allPayGroups.size(); indexID++) {
                    PayGroup tempPayGroup = PayConstant.allPayGroups.get(indexID);
                    PayUtils.downloadPayIcon(tempPayGroup.getGroupCode());
                    // Method icons are fetched only when a group holds two or more methods; a
                    // one-method group gets only its group-code icon here.
                    if (tempPayGroup.getMethods().size() > 1) {
                        for (int methodID = 0; methodID < tempPayGroup.getMethods().size(); methodID++) {
                            PayUtils.downloadPayIcon(((PayMethod) tempPayGroup.getMethods().get(methodID)).getMethodIcon());
                        }
                    }
                }
            }
        });

        PayRequestUtils.initWXPay();
    }

    private static void horizontalPay(final String giftbagId, final String giftbagName, final String defaultPrice, final String ggCurrencyName, final String ggPrice) {
        // Building the window touches Android views, so it is posted to the UI thread; this lets
        // pay be called from any thread, provided Constant.activity is set.
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HorizontalPayWindow payWindow = new HorizontalPayWindow(giftbagId, giftbagName, defaultPrice, ggCurrencyName, ggPrice);

                payWindow.showWindow();
            }
        });
    }

    private static void verticalPay(final String giftbagId, final String giftbagName, final String defaultPrice, final String ggCurrencyName, final String ggPrice) {
        Constant.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VerticalPayWindow payWindow = new VerticalPayWindow(giftbagId, giftbagName, defaultPrice, ggCurrencyName, ggPrice);

                payWindow.showWindow();
            }
        });
    }

    public static void pay(boolean isHorizontal, String payType, String serverId, String giftbagId, String giftbagName, String defaultPrice, String ggCurrencyName, String ggPrice, boolean isOn, int currencyAmount, String currencyUnit, String channelId, String extra) {
        // These are set before any window is posted, so readers such as PayMethodsAdapter, which
        // uses currencyAmount for its bonus check, see this order's values.
        Constant.channelID = channelId;
        Constant.purchaseExtra = extra;
        PayConstant.serverId = serverId;
        PayConstant.currencyAmount = currencyAmount;
        PayConstant.currencyUnit = currencyUnit;

        XinydUtils.logE("is_on: " + isOn);
        XinydUtils.logE("serverId: " + serverId + ", giftbagId: " + giftbagId + ", giftbagName: " + giftbagName + ", defaultPrice: " + defaultPrice);
        XinydUtils.logE("googleCurrency: " + ggCurrencyName + ", googlePrice: " + ggPrice + ", currencyAmount: " + currencyAmount + ", currencyUnit: " + currencyUnit + ", channelId: " + channelId + ", extra: " + extra);

        // isOn chooses the module's own pay window. Otherwise payType is matched
        // case-insensitively, so "Google" and "GOOGLE" both reach doNewGooglePurchase. payType
        // must not be null on that path.
        if (isOn) {
            if (isHorizontal) {
                horizontalPay(giftbagId, giftbagName, defaultPrice, ggCurrencyName, ggPrice);
            } else {
                verticalPay(giftbagId, giftbagName, defaultPrice, ggCurrencyName, ggPrice);
            }
        } else {
            if (payType.equalsIgnoreCase("google")) {
                XinydUtils.doNewGooglePurchase(serverId, giftbagId);
            } else if (payType.equalsIgnoreCase("amazon")) {
                AmazonPurchasing.amazonPay(serverId, giftbagId, channelId, extra);
            } else if (payType.equalsIgnoreCase("onestore")) {

            }
        }
    }
}
