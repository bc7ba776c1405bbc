/*
 * Fetches the current user's stored balances from the platform server on a worker thread and
 * copies them onto the pay methods in PayConstant.allPayGroups. The server returns one flat data
 * array. Each pay method picks out the entries whose pay_type_id equals its own and is handed a
 * freshly built list, so the worker thread replaces each method's list rather than changing one in
 * place.
 */
package com.bravalio.platform.android.pay.utils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.pay.model.VirtualBalance;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the current user's stored balances, which PayRequestUtils.pay uses to decide whether an
 * order is paid from the balance.
 */
public class VirBalanceUtils {

    /**
     * Runs get_virtual_amount on a new thread and gives every pay method in PayConstant.allPayGroups
     * the balances of its pay type. A failed request leaves the lists as they were.
     */
    public static void queryPayVirtualAmount() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("os_type", "android");
                    params.put("uid", Constant.CURRENT_USER.getUserId());
                    params.put("platform_type", PayConstant.PAY_PLATFORM_TYPE);
                    String response = XinydUtils.makeRequest(Constant.platformURL, params, "get_virtual_amount");
                    XinydUtils.logE("get_virtual_amount: " + response);
                    JSONObject resJson = new JSONObject(response);
                    // A missing error_code reads as -1, so only an explicit 0 goes on; any other
                    // code returns before any method's list is touched.
                    if (resJson.optInt("error_code", -1) != 0) {
                        return;
                    }
                    JSONArray balancesJson = resJson.getJSONArray("data");
                    for (PayGroup payGroup : PayConstant.allPayGroups) {
                        for (PayMethod payMethod : payGroup.getMethods()) {
                            // Every method gets a new list even when no entry matches, so a pay
                            // type the server no longer reports ends up with an empty list.
                            // Example: data [{pay_type_id:"3", currency_id:"USD",
                            // virtual_amount:"5"}] gives the method with id "3" one balance
                            // ("USD", "5") and every other method none.
                            ArrayList<VirtualBalance> balances = new ArrayList<VirtualBalance>();
                            for (int i = 0; i < balancesJson.length(); i++) {
                                JSONObject balanceJson = balancesJson.getJSONObject(i);
                                if (balanceJson.optString("pay_type_id").equals(payMethod.getPayTypeId())) {
                                    // A missing virtual_amount becomes "0" and a missing
                                    // currency_id becomes the empty string.
                                    balances.add(new VirtualBalance(balanceJson.optString("currency_id"), balanceJson.optString("virtual_amount", "0")));
                                }
                            }
                            payMethod.setVirtualBalanceList(balances);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
