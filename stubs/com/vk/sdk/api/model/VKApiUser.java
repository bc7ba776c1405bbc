// Stand-in for the VK SDK's VKApiUser: a user parsed from its JSON.
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUser {
    public int id;
    public String first_name;
    public String last_name;
    public String photo_50;

    public VKApiUser(JSONObject from) {
        id = from.optInt("id");
        first_name = from.optString("first_name");
        last_name = from.optString("last_name");
        photo_50 = from.optString("photo_50");
    }
}
