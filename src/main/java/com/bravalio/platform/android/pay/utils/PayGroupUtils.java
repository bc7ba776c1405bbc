/*
 * Fetches the pay configuration with one background request, parses the reply into regions and
 * nested PayGroup, PayMethod and PayCurrency objects, and only then publishes them to
 * PayConstant's static fields for the pay window to read. The listener learns the outcome on the
 * worker thread, so a caller that touches views must switch to the UI thread itself.
 */
package com.bravalio.platform.android.pay.utils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.model.PayCurrency;
import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.android.pay.model.PayMethod;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the platform server which regions and pay groups the pay window offers and keeps them in
 * PayConstant.
 */
public class PayGroupUtils {

    /**
     * Runs get_pay_methods on a new thread. On success it fills PayConstant.DEFAULT_PAY_AREA,
     * regionOrderList, allRegionsMap and allPayGroups, then calls onCompleted; a failed request or a
     * non-zero error_code calls onFailed. Both are called on that worker thread.
     */
    public static void queryPayMethodAmounts(final onQueryPayMethodAmountsListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("os_type", "android");
                    params.put("platform_type", PayConstant.PAY_PLATFORM_TYPE);
                    params.put("package_name", Constant.packageName);
                    // The whole reply is logged before it is parsed.
                    String response = XinydUtils.makeRequest(Constant.platformURL, params, "get_pay_methods");
                    XinydUtils.logE("get_pay_methods: " + response);
                    JSONObject resJson = new JSONObject(response);
                    // A missing error_code counts as -1, so a reply without it fails like any
                    // error.
                    if (resJson.optInt("error_code", -1) != 0) {
                        listener.onFailed();
                        return;
                    }
                    JSONObject dataJson = resJson.getJSONObject("data");

                    // Regions keep the server's order; the map gives each region's display name.
                    List<String> regionOrder = new ArrayList<String>();
                    HashMap<String, String> regions = new HashMap<String, String>();
                    JSONArray regionsJson = dataJson.optJSONArray("regions");
                    // A missing regions array leaves the order and map empty instead of failing.
                    for (int i = 0; regionsJson != null && i < regionsJson.length(); i++) {
                        JSONObject regionJson = regionsJson.getJSONObject(i);
                        regionOrder.add(regionJson.optString("region_code"));
                        regions.put(regionJson.optString("region_code"), regionJson.optString("region_name"));
                    }

                    ArrayList<PayGroup> payGroups = new ArrayList<PayGroup>();
                    JSONArray groupsJson = dataJson.optJSONArray("pay_groups");
                    for (int i = 0; groupsJson != null && i < groupsJson.length(); i++) {
                        JSONObject groupJson = groupsJson.getJSONObject(i);
                        ArrayList<PayMethod> methods = new ArrayList<PayMethod>();
                        // methods and currencies are required: getJSONArray throws JSONException
                        // when one is missing, and the catch below then discards the whole reply.
                        JSONArray methodsJson = groupJson.getJSONArray("methods");
                        for (int j = 0; j < methodsJson.length(); j++) {
                            JSONObject methodJson = methodsJson.getJSONObject(j);
                            ArrayList<PayCurrency> currencies = new ArrayList<PayCurrency>();
                            JSONArray currenciesJson = methodJson.getJSONArray("currencies");
                            for (int k = 0; k < currenciesJson.length(); k++) {
                                JSONObject currencyJson = currenciesJson.getJSONObject(k);
                                // A currency without exchange_rate gets 1, so its price equals the
                                // gift bag's default price.
                                currencies.add(new PayCurrency(currencyJson.optString("currency_id"),
                                        currencyJson.optString("currency_name"), currencyJson.optDouble("exchange_rate", 1)));
                            }
                            methods.add(new PayMethod(methodJson.optString("method_id"), methodJson.optString("pay_type_id"),
                                    methodJson.optString("method_name"), methodJson.optString("method_icon"),
                                    methodJson.optString("trigger_mode"), methodJson.optDouble("rebate_rate", 0), currencies));
                        }
                        payGroups.add(new PayGroup(groupJson.optString("group_code"), groupJson.optString("region_code"), methods));
                    }

                    // With no default_area the first listed region is used. Example: regions r1
                    // then r2 give "r1"; an empty region list gives "".
                    PayConstant.DEFAULT_PAY_AREA = dataJson.optString("default_area", regionOrder.isEmpty() ? "" : regionOrder.get(0));
                    // Assigned only after every group has parsed, so a failure anywhere leaves the
                    // previous PayConstant values in place.
                    PayConstant.regionOrderList = regionOrder;
                    PayConstant.allRegionsMap = regions;
                    PayConstant.allPayGroups = payGroups;
                    // onCompleted runs inside the try, so an exception it throws also reaches
                    // onFailed.
                    listener.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network errors from makeRequest, unparsable replies and missing required
                    // arrays all end up here.
                    listener.onFailed();
                }
            }
        }).start();
    }

    /**
     * Both callbacks run on the request's worker thread, never on the UI thread.
     */
    public interface onQueryPayMethodAmountsListener {
        void onFailed();

        void onCompleted();
    }
}
