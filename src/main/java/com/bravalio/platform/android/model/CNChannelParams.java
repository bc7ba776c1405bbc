/*
 * Holds per-channel configuration for a named SDK type. initParams copies the keys that type needs
 * from a JSON object into a string map. Callers then read or override entries by key and may
 * attach a login listener.
 */
package com.bravalio.platform.android.model;

import android.util.Log;

import com.bravalio.platform.android.Xinyd;

import java.util.HashMap;

import org.json.JSONObject;

public class CNChannelParams {

    public static final String TAG = "CNChannelParams";

    private Xinyd.XydLoginListener loginListener = null;

    private HashMap<String, String> strings = null;

    private HashMap<String, Boolean> booleans = null;

    /**
     * Replaces both maps, so anything put before a later call is lost; the get and put methods
     * throw NullPointerException until this has run once. Missing JSON keys become empty strings
     * through optString.
     */
    public void initParams(JSONObject jsonObject, String sdk_type) {
        strings = new HashMap<>();
        booleans = new HashMap<>();

        // Landscape is the default; callers can override it with putBoolean.
        booleans.put("isLandscape", true);
        strings.put("sdk_type", sdk_type);

        switch (sdk_type) {
            case "hw":
                strings.put("cpId", jsonObject.optString("cp_id"));
                strings.put("appId", jsonObject.optString("app_id"));
                strings.put("payPubKey", jsonObject.optString("pay_public_key"));
                break;
            case "oppo":
                strings.put("appSecret", jsonObject.optString("app_secret"));
                break;
            case "xiaomi":
                strings.put("appId", jsonObject.optString("app_id"));
                strings.put("appKey", jsonObject.optString("app_key"));
                break;
            case "vivo":
                break;
            case "amigo":
                break;
            case "tencent":
                break;
            case "uc":
                strings.put("gameId", jsonObject.optString("game_id"));
                break;
            case "qihoo":
                break;
            // An unknown type is only logged; sdk_type and isLandscape are still stored.
            default:
                Log.e(TAG, "no such CNChannel mode as " + sdk_type);
        }
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public void putString(String key, String param) {
        strings.put(key, param);
    }

    /**
     * Unboxes the stored Boolean, so asking for a key that was never put throws
     * NullPointerException rather than returning false.
     */
    public boolean getBoolean(String key) {
        return booleans.get(key);
    }

    public void putBoolean(String key, boolean param) {
        booleans.put(key, param);
    }

    public void setLoginListener(Xinyd.XydLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public Xinyd.XydLoginListener getLoginListener() {
        return loginListener;
    }
}
