/*
 * Process-wide mutable state for the pay module: XinydPay.pay writes serverId, currencyAmount and
 * currencyUnit, and PayMethodsAdapter reads currencyAmount to decide whether a bonus badge shows.
 */
package com.bravalio.platform.android.pay;

import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayConstant {

    public static String DEFAULT_PAY_AREA = "";

    public static String PAY_PLATFORM_TYPE = "";

    public static String XYD_PAY_VERSION = "1.190603.1";

	public static List<String> regionOrderList = new ArrayList<String>();

	public static HashMap<String, String> allRegionsMap = new HashMap<String, String>();

    /**
     * Starts as null, so code that iterates it, such as the loop in XinydPay.initXinydPay, depends
     * on it being filled first.
     */
    public static ArrayList<PayGroup> allPayGroups = null;

    public static ArrayList<PayMethod> defaultPayMethod = null;

    public interface onPayResultListener {
        void onSuccessed(String name);
    }

    public interface onControlWindowListener {
        void onClosed();

        void onOpened();
    }

    public static String serverId = "";

    public static int currencyAmount = 0;

    public static String currencyUnit = "";
}
