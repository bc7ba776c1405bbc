/*
 * Wraps the ELvaChatServiceSdk chat, conversation, FAQ and VIP calls behind one instance, which
 * initializes the SDK with its key, domain and app id when constructed. setUserInfo stores the
 * user id, display name and server id in fields and also forwards them to the SDK. The showAiView,
 * showConversation and showOP calls read those fields back, so setUserInfo should run before them
 * or they send empty strings. Overloads that take tags build a nested metadata map through
 * getCustomData before forwarding.
 */
package xyd.sdk.platform.android.aihelp;

import android.app.Activity;
import android.util.Log;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.ArrayList;
import java.util.HashMap;

public class XinydAiHelp {

    /**
     * Default init values used by the one-argument constructor; the four-argument constructor
     * replaces them before init runs.
     */
    private String appKey = "YOUR_AIHELP_APP_KEY";
    private String domain = "YOUR_AIHELP_DOMAIN";
    private String appId = "YOUR_AIHELP_APP_ID";

    /**
     * Stays empty until setUserInfo is called; every chat and conversation overload reads these
     * fields.
     */
    private String uid = "";
    private String uName = "";
    private String sId = "";

    public XinydAiHelp(Activity activity){
        init(activity);
    }

    /**
     * The fields are assigned before init, so the SDK receives the given values rather than the
     * defaults.
     */
    public XinydAiHelp(Activity activity, String appKey, String domain, String appId) {
        this.appKey = appKey;
        this.domain = domain;
        this.appId = appId;
        init(activity);
    }

    // 初始化AiHelpSDK
    private void init(Activity activity){
        // An exception from the SDK's init is logged and swallowed, so construction never fails
        // and later calls proceed regardless.
        try {
            ELvaChatServiceSdk.init(activity, appKey, domain,appId);
        } catch (Exception e) {
            Log.e("SDK AiHelp::: ", "invalid init params", e);
        }
    }

    /**
     * Nests the optional entries under "elva-custom-metadata", which is always present even when
     * both arguments are null, in which case its map is empty. For tags ["payment","apple"] and no
     * welcome text, the result is {"elva-custom-metadata": {"elva-tags": ["payment","apple"]}}.
     */
    private static HashMap<String,Object> getCustomData(ArrayList<String> tags,String anotherWelcomeText){
        HashMap<String,Object> metaDataMap = new HashMap<>();
        HashMap<String,Object> result = new HashMap<>();
        if(tags != null){
            metaDataMap.put("elva-tags",tags);
        }
        if(anotherWelcomeText != null){
            metaDataMap.put("anotherWelcomeText",anotherWelcomeText);
        }
        result.put("elva-custom-metadata",metaDataMap);
        return result;
    }

    private void logError(String errorMsg){
        Log.e("SDK AiHelp::: ",errorMsg);
    }

    public void setGameName(String gameName){
        ELvaChatServiceSdk.setName(gameName);
    }

    public void setLanguage(String langUagecode){
        ELvaChatServiceSdk.setSDKLanguage(langUagecode);
    }

    // 設置用戶數據
    public void setUserInfo(String uid,String uName,String serverId){
        this.uid = uid;
        this.uName = uName;
        this.sId = serverId;
        // 设置用户的唯一id。每个id对应一个会话管理资料，用以同步不同设备间的数据。
        ELvaChatServiceSdk.setUserId(uid);
        // 设置用户显示名称
        ELvaChatServiceSdk.setUserName(uName);
        // 设置服务器id
        ELvaChatServiceSdk.setServerId(serverId);
    }

    public void showAiView(String openingSentence){
        ELvaChatServiceSdk.showElva(uName, uid, sId, openingSentence);
        // After each chat view call, logError writes the name, id and opening sentence at error
        // level.
        logError(uName + " " + uid + " " + openingSentence);
    }

    public void showAiView(String openingSentence,ArrayList<String> tags,String anotherWelcomeText){
        HashMap<String,Object> initData = getCustomData(tags,anotherWelcomeText);
        ELvaChatServiceSdk.showElva(uName, uid, sId, openingSentence,initData);
        logError(uName + " " + uid + " " + openingSentence);
    }

    public void showConversation(){
        ELvaChatServiceSdk.showConversation(uid, sId);
    }

    public void showConversation(ArrayList<String> tags){
        HashMap<String,Object> initData = getCustomData(tags,null);
        ELvaChatServiceSdk.showConversation(uid, sId,initData);
    }

    /**
     * OP
     */
    public void showOP(String openingSentence){
        ELvaChatServiceSdk.showElvaOP(uName, uid, sId, openingSentence);
        logError(uName + " " + uid + " " + openingSentence);
    }

    /**
     * OP
     * tags:问题标签: "payment","apple"
     */
    public void showOP(String openingSentence,ArrayList<String> tags,int mode){
        // Only tags go into the metadata here; mode is passed to the SDK unchanged.
        HashMap<String,Object> initData = getCustomData(tags,null);
        ELvaChatServiceSdk.showElvaOP(uName, uid, sId, openingSentence,initData,mode);
        logError(uName + " " + uid + " " + openingSentence);
    }


    public void showFAQs(){
        ELvaChatServiceSdk.showFAQs();
    }

    public void showFAQs(ArrayList<String> tags){
        HashMap<String, Object> metadata = getCustomData(tags,null);
        ELvaChatServiceSdk.showFAQs(metadata);
    }

    public void showFAQSection(String sid){
        ELvaChatServiceSdk.showFAQSection(sid);
    }

    public void showFAQSection(String sid,ArrayList<String> tags){
        HashMap<String, Object> metadata = getCustomData(tags,null);
        ELvaChatServiceSdk.showFAQSection(sid,metadata);
    }

    public void showSingleFAQ(String pid){
        ELvaChatServiceSdk.showSingleFAQ(pid);
    }

    public void showSingleFAQ(String pid,ArrayList<String> tags){
        HashMap<String, Object> metadata = getCustomData(tags,null);
        ELvaChatServiceSdk.showSingleFAQ(pid,metadata);
    }

    /**
     * The third SDK argument is always passed as null.
     */
    public void setVIP(String vipLevel,String playerLevel){
        ELvaChatServiceSdk.setVIP(vipLevel,playerLevel,null);
    }
}
