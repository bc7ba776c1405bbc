package com.bravalio.platform.android.jrtt;

import com.ss.android.common.applog.TeaAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the game events to ByteDance's TeaAgent (Toutiao ad tracking). Callers first probe for
 * com.ss.android.common.applog.TeaAgent with Class.forName and only call in here when it is present.
 */
public class TeaAgentHelper {

    /**
     * @param method how the account was made: "anony", "mobile" or a third-party type code
     * @param isSuccess
     */
    public static void trackRegister(String method, boolean isSuccess) {
        TeaAgent.onEventV3("register", methodParams(method, isSuccess));
    }

    /**
     * @param method how the user logged in, as for trackRegister
     * @param isSuccess
     */
    public static void trackLogin(String method, boolean isSuccess) {
        TeaAgent.onEventV3("log_in", methodParams(method, isSuccess));
    }

    /**
     * @param amountCNY the paid amount in yuan, rounded
     * @param isSuccess
     */
    public static void trackPurchase(int amountCNY, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("currency", "CNY");
            params.put("currency_amount", amountCNY);
            params.put("is_success", isSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TeaAgent.onEventV3("purchase", params);
    }

    /**
     * A custom event without parameters, such as "buy_30".
     */
    public static void track(String eventName) {
        TeaAgent.onEventV3(eventName, null);
    }

    private static JSONObject methodParams(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        try {
            params.put("method", method);
            params.put("is_success", isSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
