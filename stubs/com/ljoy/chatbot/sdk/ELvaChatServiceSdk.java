// Stand-in for AiHelp's ELvaChatServiceSdk (customer service chat, FAQs): no chat UI and no
// server; each call is recorded in order so that a test can read what the SDK was given.
package com.ljoy.chatbot.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ELvaChatServiceSdk {
    /** Each call as "method arg1 arg2 ...", in order. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Arguments are joined by single spaces as String.valueOf prints them, so null shows as
     * "null". An argument that contains spaces cannot be told apart from several arguments.
     */
    private static void record(String method, Object... args) {
        StringBuilder sb = new StringBuilder(method);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        calls.add(sb.toString());
    }

    /**
     * The activity is ignored and not recorded, whereas AiHelp's init uses it to set up the SDK.
     */
    public static void init(Activity activity, String appKey, String domain, String appId) {
        record("init", appKey, domain, appId);
    }

    public static void setName(String gameName) {
        record("setName", gameName);
    }

    public static void setSDKLanguage(String language) {
        record("setSDKLanguage", language);
    }

    public static void setUserId(String userId) {
        record("setUserId", userId);
    }

    public static void setUserName(String userName) {
        record("setUserName", userName);
    }

    public static void setServerId(String serverId) {
        record("setServerId", serverId);
    }

    public static void showElva(String userName, String userId, String serverId, String openingSentence) {
        record("showElva", userName, userId, serverId, openingSentence);
    }

    public static void showElva(String userName, String userId, String serverId, String openingSentence, HashMap<String, Object> metadata) {
        record("showElva", userName, userId, serverId, openingSentence, metadata);
    }

    public static void showConversation(String userId, String serverId) {
        record("showConversation", userId, serverId);
    }

    public static void showConversation(String userId, String serverId, HashMap<String, Object> metadata) {
        record("showConversation", userId, serverId, metadata);
    }

    public static void showElvaOP(String userName, String userId, String serverId, String openingSentence) {
        record("showElvaOP", userName, userId, serverId, openingSentence);
    }

    public static void showElvaOP(String userName, String userId, String serverId, String openingSentence, HashMap<String, Object> metadata, int mode) {
        record("showElvaOP", userName, userId, serverId, openingSentence, metadata, mode);
    }

    public static void showFAQs() {
        record("showFAQs");
    }

    public static void showFAQs(HashMap<String, Object> metadata) {
        record("showFAQs", metadata);
    }

    public static void showFAQSection(String sectionPublishId) {
        record("showFAQSection", sectionPublishId);
    }

    public static void showFAQSection(String sectionPublishId, HashMap<String, Object> metadata) {
        record("showFAQSection", sectionPublishId, metadata);
    }

    public static void showSingleFAQ(String faqId) {
        record("showSingleFAQ", faqId);
    }

    public static void showSingleFAQ(String faqId, HashMap<String, Object> metadata) {
        record("showSingleFAQ", faqId, metadata);
    }

    public static void setVIP(String vipLevel, String playerLevel, String extra) {
        record("setVIP", vipLevel, playerLevel, extra);
    }
}
