package com.bravalio.platform.android.adjust;

import java.util.HashMap;

/**
 * Maps the SDK's event names to the event tokens made for this game in the Adjust dashboard.
 * The tokens below are placeholders, like the AppsFlyer key in XinydTracking, and must be replaced
 * by the game's own. Events sent through Xinyd.tracking have no entry and go out under their own
 * name.
 */
public class AdjustEventCode {
    private HashMap<String, String> codes = new HashMap<String, String>();

    public AdjustEventCode() {
        codes.put("adjust_purchase", "YOUR_ADJUST_PURCHASE_TOKEN");
        codes.put("adjust_login", "YOUR_ADJUST_LOGIN_TOKEN");
        codes.put("adjust_register", "YOUR_ADJUST_REGISTER_TOKEN");
    }

    /**
     * @param eventName
     * @return the Adjust event token, or "" when the event has none
     */
    public String getCode(String eventName) {
        String code = codes.get(eventName);
        return code == null ? "" : code;
    }
}
