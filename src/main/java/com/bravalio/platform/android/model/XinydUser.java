/*
 * Holds the signed-in user: an id, the user's own login type, a visibility flag, a session and
 * linked accounts keyed by type constant, each a pair of id and data strings. The add methods,
 * setPassword and setEmail also record types in a set, and that set drives the account count and
 * the debug dump. getEmail builds a display name from the entry matching the current user type,
 * loading a missing entry through UserDBManager.selectTpUser and caching it. setUserType must come
 * before setEmail, which acts only for the normal and anonymous types.
 */
package com.bravalio.platform.android.model;

import android.util.SparseArray;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydDebug;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class XinydUser {
    private static final String TAG = "XinydUser";

    private String user_id = "";
    private int user_type = XinydUserType.TYPE_ANONYMOUS;
    private int isVisiable = VISABLE;
    /**
     * Kept apart from tp_user_map's keys: updateTpUser writes the map without touching this set,
     * and clearAll empties the map but not this set, so the two can disagree.
     */
    private Set<Integer> user_types = new HashSet<Integer>();
    /**
     * Boxed Long, so it is null until setLastLoginTime is called; show prints "null" in that case.
     */
    private Long last_login_time;
    private UserSession user_session = new UserSession();

    private SparseArray<XinydTpUser> tp_user_map = new SparseArray<XinydUser.XinydTpUser>();	// 第三方用户数据, 键为 XinydUserType 中的类型

    // 保存用户可见状态的标识
    public static final int INVISABLE = 0;
    public static final int VISABLE = 1;

    /**
     * 设置用户id
     * @param user_id
     */
    public void setUserId(String user_id) {
        this.user_id = user_id;
    }

    /**
     * 获取用户id
     * @return
     */
    public String getUserId() {
        return this.user_id;
    }


    /**
     * 设置用户 type
     * @param type 用户自身的类型，见 XinydUserType
     */
    public void setUserType(int type) {
        user_type = type;
    }

    /**
     * 获取用户 type
     * @return
     */
    public int getUserType() {
        return user_type;
    }

    /**
     * 添加第三方用户账号
     * @param type 第三方用户类型，见 XinydUserType
     * @param tp_user_id
     * @param tp_user_data
     */
    public void addTpUser(int type, String tp_user_id, String tp_user_data) {
        // The first entry for a type wins: a second call for the same type returns early and drops
        // its arguments. For example, addTpUser(1, "a", d) then addTpUser(1, "b", d) leaves "a";
        // only updateTpUser replaces an entry.
        XinydTpUser xinyd_tp_user = tp_user_map.get(type, null);
        if (xinyd_tp_user != null) {
            return;
        } else {
            XinydTpUser tpUser = new XinydTpUser(tp_user_id, tp_user_data);
            tp_user_map.put(type, tpUser);
            // Type 0 is stored in the map but never counted here, so getTpAccountSize ignores the
            // anonymous entry added this way.
            if (type != XinydUserType.TYPE_ANONYMOUS) {
                user_types.add(type);
            }
        }
    }

    /**
     * 添加第三方用户账号
     * @param type 第三方账号类型
     * @param tp_user
     */
    public void addTpUser(int type, XinydTpUser tp_user) {
        // Stores the caller's object itself, not a copy. tp_user may be null, since getEmail
        // passes the database result straight in; the type is then still counted with a null value
        // in the map, and later lookups see null and query the database again.
        XinydTpUser xinyd_tp_user = tp_user_map.get(type, null);
        if (xinyd_tp_user != null) {
            return;
        } else {
            tp_user_map.put(type, tp_user);
            if(type!=XinydUserType.TYPE_ANONYMOUS){
                user_types.add(type);
            }
        }
    }

    /**
     * 更新第三方用户账号
     * @param type 第三方用户类型，见 XinydUserType
     * @param tp_user_id
     * @param tp_user_data
     */
    public void updateTpUser(int type, String tp_user_id, String tp_user_data) {
        // Always replaces any existing entry with a fresh object and never records the type in
        // user_types.
        XinydTpUser tpUser = new XinydTpUser(tp_user_id, tp_user_data);
        tp_user_map.put(type, tpUser);
    }

    /**
     * 设置用户最后登录时间
     * @param time
     */
    public void setLastLoginTime(Long time) {
        last_login_time = time;
    }

    public Long getLastLoginTime() {
        return last_login_time;
    }


    /**
     * Creates the normal-account entry with an empty id when none exists; a later setEmail fills
     * the id in place.
     */
    public void setPassword(String password) {
        // For a normal account the password is kept as the tp data and the email as the tp id.
        XinydTpUser xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_NORMAL, null);
        if (xinyd_tp_user == null) {
            xinyd_tp_user = new XinydTpUser("", password);
            tp_user_map.put(XinydUser.XinydUserType.TYPE_NORMAL, xinyd_tp_user);
            // TYPE_NORMAL is 3, so this test against 0 always passes and the type is always
            // counted.
            if(XinydUser.XinydUserType.TYPE_NORMAL!=0){
                user_types.add(XinydUser.XinydUserType.TYPE_NORMAL);
            }
        } else {
            xinyd_tp_user.setTpData(password);
        }
    }

    /**
     * Reads only the in-memory map and returns "" when no normal entry exists; unlike getEmail it
     * never falls back to the database.
     */
    public String getPassword() {
        XinydTpUser xinyd_tp_user = tp_user_map.get(XinydUser.XinydUserType.TYPE_NORMAL, null);
        if (xinyd_tp_user == null) {
            return "";
        } else {
            return xinyd_tp_user.getTpData();
        }
    }

    public String getFacebookUserId() {
        XinydTpUser xinyd_tp_user = tp_user_map.get(XinydUser.XinydUserType.TYPE_FACEBOOK, null);
        if (xinyd_tp_user == null) {
            return "";
        } else {
            return xinyd_tp_user.getTpUserId();
        }
    }

    // 获取用户 session 信息
    public UserSession getSession() {
        return user_session;
    }

    // 设置用户 email
    public void setEmail(String email) {
        // Any other user_type is ignored silently, so the user type must be set before calling
        // this.
        if (this.user_type == XinydUserType.TYPE_NORMAL) {
            XinydTpUser xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_NORMAL, null);
            // 若获取为 null，则先添加一个用户
            if (xinyd_tp_user == null) {
                xinyd_tp_user = new XinydTpUser(email, "");
                tp_user_map.put(XinydUser.XinydUserType.TYPE_NORMAL, xinyd_tp_user);
                if(XinydUser.XinydUserType.TYPE_NORMAL!=0){
                    user_types.add(XinydUser.XinydUserType.TYPE_NORMAL);
                }
            } else {
                xinyd_tp_user.setTpId(email);
            }
        } else if (this.user_type == XinydUserType.TYPE_ANONYMOUS) {
            XinydTpUser xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_ANONYMOUS, null);
            if (xinyd_tp_user == null) {
                xinyd_tp_user = new XinydTpUser(email, "");
                tp_user_map.put(XinydUserType.TYPE_ANONYMOUS, xinyd_tp_user);
                // This branch counts the anonymous type, which addTpUser deliberately skips.
                user_types.add(XinydUserType.TYPE_ANONYMOUS);
            } else {
                xinyd_tp_user.setTpId(email);
            }
        }
    }

    // 获取用户 email 地址
    public String getEmail() {
        XinydTpUser xinyd_tp_user;
        if (this.user_type == XinydUserType.TYPE_NORMAL) {
            xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_NORMAL, null);
            if (xinyd_tp_user == null) {
                // Lazy load: a missing entry is fetched by user id and type, with the type passed
                // as a decimal string such as "3", then cached through addTpUser so the next call
                // skips the query.
                xinyd_tp_user = UserDBManager.selectTpUser(Constant.activity, this.user_id, String.valueOf(XinydUserType.TYPE_NORMAL), this);
                this.addTpUser(XinydUserType.TYPE_NORMAL, xinyd_tp_user);
            }
            if (xinyd_tp_user != null) {
                String temp = xinyd_tp_user.getTpUserId();
                // 第三方用户 id 为空时，使用 session 中的用户名
                if (temp == null || "".equals(temp)) {
                    if (this.user_session != null) {
                        temp = this.user_session.getUNAME();
                        try {
                            temp = URLDecoder.decode(temp, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            temp = temp.replaceAll("%40", "@");
                            e.printStackTrace();
                        }
                    }
                }
                // May be the session name rather than the stored id, and that value is not written
                // back to the entry.
                return temp;
            } else {
                // No entry in memory or in the database, so the session name, decoded the same
                // way, is the only source left.
                if (this.user_session != null) {
                    String temp = this.user_session.getUNAME();
                    try {
                        temp = URLDecoder.decode(temp, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        temp = temp.replaceAll("%40", "@");
                    }
                    return temp;
                }
            }
        } else if (this.user_type == XinydUserType.TYPE_GOOGLE) {
            xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_GOOGLE, null);
            if (xinyd_tp_user == null) {
                xinyd_tp_user = UserDBManager.selectTpUser(Constant.activity, this.user_id, String.valueOf(XinydUserType.TYPE_GOOGLE), this);
                this.addTpUser(XinydUserType.TYPE_GOOGLE, xinyd_tp_user);
            }
            if (xinyd_tp_user != null) {
                String tp_user_data = xinyd_tp_user.getTpData();
                try {
                    // Social account data is expected to be a JSON object; data {"name":"Ann"}
                    // yields "Ann". Bad JSON or a missing "name" key throws, is logged, and falls
                    // through to the final "".
                    JSONObject json = new JSONObject(tp_user_data);
                    return json.getString("name");
                } catch (Exception e) {
                    XinydDebug.log(TAG, "第三方数据 json 解析出错", 1);
                }
            }
        } else if (this.user_type == XinydUserType.TYPE_FACEBOOK) {
            xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_FACEBOOK, null);
            if (xinyd_tp_user == null) {
                xinyd_tp_user = UserDBManager.selectTpUser(Constant.activity, this.user_id, String.valueOf(XinydUserType.TYPE_FACEBOOK), this);
                this.addTpUser(XinydUserType.TYPE_FACEBOOK, xinyd_tp_user);
            }
            if (xinyd_tp_user != null) {
                String tp_user_data = xinyd_tp_user.getTpData();
                try {
                    JSONObject json = new JSONObject(tp_user_data);
                    return json.getString("name");
                } catch (Exception e) {
                    XinydDebug.log(TAG, "第三方数据 json 解析出错", 1);
                }
            }
        } else if (this.user_type == XinydUserType.TYPE_ANONYMOUS) {
            xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_ANONYMOUS, null);
            if (xinyd_tp_user == null) {
                xinyd_tp_user = UserDBManager.selectTpUser(Constant.activity, this.user_id, String.valueOf(XinydUserType.TYPE_ANONYMOUS), this);
                this.addTpUser(XinydUserType.TYPE_ANONYMOUS, xinyd_tp_user);
            }

            if (xinyd_tp_user != null) {
                // For anonymous users the id slot holds whatever setEmail stored.
                return xinyd_tp_user.getTpUserId();
            }
        } else if (this.user_type == XinydUserType.TYPE_WEIBO) {
            xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_WEIBO, null);
            if (xinyd_tp_user == null) {
                xinyd_tp_user = UserDBManager.selectTpUser(Constant.activity, this.user_id, String.valueOf(XinydUserType.TYPE_WEIBO), this);
                this.addTpUser(XinydUserType.TYPE_WEIBO, xinyd_tp_user);
            }
            if (xinyd_tp_user != null) {
                String tp_user_data = xinyd_tp_user.getTpData();
                try {
                    JSONObject json = new JSONObject(tp_user_data);
                    return json.getString("name");
                } catch (Exception e) {
                    XinydDebug.log(TAG, "第三方数据 json 解析出错", 1);
                }
            }
        } else if (this.user_type == XinydUserType.TYPE_WEIXIN) {
            xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_WEIXIN, null);
            if (xinyd_tp_user == null) {
                xinyd_tp_user = UserDBManager.selectTpUser(Constant.activity, this.user_id, String.valueOf(XinydUserType.TYPE_WEIXIN), this);
                this.addTpUser(XinydUserType.TYPE_WEIXIN, xinyd_tp_user);
            }
            if (xinyd_tp_user != null) {
                String tp_user_data = xinyd_tp_user.getTpData();
                try {
                    JSONObject json = new JSONObject(tp_user_data);
                    return json.getString("name");
                } catch (Exception e) {
                    XinydDebug.log(TAG, "第三方数据 json 解析出错", 1);
                }
            }
        } else if (this.user_type == XinydUserType.TYPE_MOBILE) {
            xinyd_tp_user = tp_user_map.get(XinydUserType.TYPE_MOBILE, null);
            if (xinyd_tp_user == null) {
                xinyd_tp_user = UserDBManager.selectTpUser(Constant.activity, this.user_id, String.valueOf(XinydUserType.TYPE_MOBILE), this);
                this.addTpUser(XinydUserType.TYPE_MOBILE, xinyd_tp_user);
            }
            if (xinyd_tp_user != null) {
                // Mobile accounts return the data string, not the id, unlike the normal and
                // anonymous branches.
                String temp = xinyd_tp_user.getTpData();
                return temp;

            }
        }
        // Reached for LINE, Twitter, VK and Amazon users, for entries absent from both memory and
        // database, and after a failed JSON parse.
        return "";
    }

    /**
     * 清理用户信息(直接设置空值)
     */
    public void clearAll() {
        // 0 is TYPE_ANONYMOUS. user_types, last_login_time and visibility are left as they are, so
        // getTpAccountSize can stay above zero after this call.
        user_id = "";
        user_type = 0;
        // Clears the existing session object in place, so any code still holding it sees empty
        // fields too.
        user_session.clearSession();
        tp_user_map.clear();
    }

    /**
     * 通过第三方类型获取第三方用户信息
     * @param type
     * @return
     */
    public XinydTpUser getTpUser(int type) {
        // Returns null both when the type was never added and when a null entry was stored for it.
        return tp_user_map.get(type, null);
    }

    /**
     * 设置当前用户的 session 内容
     * @param session
     */
    public void setSession(UserSession session) {
        // session must be non-null: getUID is called before assignment, so null throws a
        // NullPointerException and the old session is kept.
        XinydUtils.logE("setSession --------> uid: " + session.getUID());
        this.user_session = session;
    }

    /**
     * 获取用户信息
     */
    @Override
    public String toString() {
        // The count is the map size, which includes anonymous and update-only entries, so it can
        // differ from getTpAccountSize.
        String str = "";
        str += "UserInfo:[" + "uid:" + this.user_id + "," +
                "user_type:" + this.user_type + "," +
                "tp_account_num:" + this.tp_user_map.size() + "]";
        return str;
    }

    /**
     * 设置当前用户的标识
     */
    public void setUniqueFlg() {
    }

    /**
     * Any int is accepted; only INVISABLE (0) and VISABLE (1) are defined.
     */
    public void setVisiable(int v) {
        this.isVisiable = v;
    }

    public int getVisiable() {
        return this.isVisiable;
    }

    public int getTpAccountSize() {
        // Counts the distinct types ever added through addTpUser, setPassword or setEmail.
        // addTpUser leaves the anonymous type out, setEmail counts it. Entries written only by
        // updateTpUser are not counted.
        return this.user_types.size();
    }

    /**
     * Returns the live set, so a caller's changes alter getTpAccountSize and what show iterates.
     */
    public Set<Integer> getTpAccount() {
        return user_types;
    }
    /**
     * 用户类型说明
     */
    public class XinydUserType {
        public static final int TYPE_ANONYMOUS = 0;		// 未登录
        public static final int TYPE_FACEBOOK = 1;
        public static final int TYPE_GOOGLE = 2;
        public static final int TYPE_NORMAL = 3;
        public static final int TYPE_WEIBO = 4;			// 新浪微博
        public static final int TYPE_WEIXIN = 5;		// 微信
        public static final int TYPE_LINE = 6;			// line 登录
        public static final int TYPE_TWITTER = 7;		// twitter 登录
        public static final int TYPE_VK = 8;			// vk 登录
        public static final int TYPE_AMAZON = 9;		// amazon 登录
        public static final int TYPE_MOBILE = 10;		// mobile
    }

    /**
     * 第三方用户信息
     */
    public class XinydTpUser {
        private String tp_user_id = "";
        private String tp_data = "";

        public XinydTpUser() {
        }

        public XinydTpUser(String tp_user_id, String tp_data) {
            this.tp_user_id = tp_user_id;
            this.tp_data = tp_data;
        }

        public void setTpUser(String uid, String data) {
            this.tp_user_id = uid;
            this.tp_data = data;
        }

        public void setTpId(String id) {
            this.tp_user_id = id;
        }

        public void setTpData(String data) {
            this.tp_data = data;
        }

        public String getTpUserId() {
            return this.tp_user_id;
        }

        public String getTpData() {
            return this.tp_data;
        }

        @Override
        public String toString() {
            // Fields are inserted without escaping, so the text is valid JSON only when they
            // contain no quotes or backslashes.
            return "{\"TpUser\":{\"tp_user_id\":\"" + tp_user_id + "\",\"tp_user_data\":\"" + tp_data + "\"}";
        }
    }

    /**
     * 用户session
     */
    public class UserSession {
        private String SESSION_SID = "";
        private String SESSION_UID = "";		// 用户id
        private String SESSION_UNAME = "";		// 用户名
        private String SESSION_TOKEN = "";

        public UserSession() {
        }


        /**
         * Null or empty input leaves every field "". Only the JSONObject constructor can throw, so
         * a parse failure also leaves all fields "", while a missing key defaults just that field
         * to "".
         */
        public UserSession(String json) {
            if (null != json && !"".equals(json)) {
                try {
                    XinydDebug.log(TAG, "json string length:" + json.length(), 1);
                    JSONObject respObj = new JSONObject(json);
                    setSID(respObj.optString("SID", ""));
                    setUID(respObj.optString("UID", ""));
                    setUNAME(respObj.optString("UNAME", ""));
                    setTOKEN(respObj.optString("TOKEN", ""));
                } catch (Exception e) {
                    XinydDebug.log(TAG, "create session from db failed", 1);
                    e.printStackTrace();
                }
            }
        }


        public void setSID(String s) {
            this.SESSION_SID = s;
        }

        public void setUID(String u) {
            this.SESSION_UID = u;
        }

        public void setUNAME(String u) {
            this.SESSION_UNAME = u;
        }

        public void setTOKEN(String t) {
            this.SESSION_TOKEN = t;
        }

        public String getSID() {
            return this.SESSION_SID;
        }

        public String getUID() {
            return this.SESSION_UID;
        }

        public String getUNAME() {
            return this.SESSION_UNAME;
        }

        public String getToken() {
            return this.SESSION_TOKEN;
        }

        /**
         * Resets this object in place rather than replacing it, which is why clearAll keeps the
         * same session instance.
         */
        public void clearSession() {
            SESSION_SID = "";
            SESSION_UID = "";
            SESSION_UNAME = "";
            SESSION_TOKEN = "";
        }

        @Override
        public String toString() {
            // Uses the same four keys the String constructor reads, so an instance can be rebuilt
            // from this text when no value contains a quote.
            return "{\"SID\":\"" + SESSION_SID + "\",\"UID\":\"" + SESSION_UID + "\",\"UNAME\":\"" + SESSION_UNAME + "\",\"TOKEN\":\"" + SESSION_TOKEN + "\"}";
        }
    }

    public void show(){
        // Skips all output when the debug mode is 1; otherwise logs everything at level 7.
        if (XinydDebug.getDebugMode() == 1){
            return;
        }
        try {
            XinydDebug.log(TAG, "___start___debug:___CURRENT USER INFO____", 7);
            XinydDebug.log(TAG, "user type:  " + this.user_type, 7);
            XinydDebug.log(TAG, "user id:  " + this.user_id, 7);
            XinydDebug.log(TAG, "user tp size:  " + this.getTpAccountSize(), 7);
            XinydDebug.log(TAG, "user last login:  " + this.last_login_time, 7);
            XinydDebug.log(TAG, "user session:  " + this.user_session.toString(), 7);
            if(this.getTpAccountSize()>0){
                XinydDebug.log(TAG, "user have tp account", 7);
                // Walks the recorded types, not the map, so entries written only by updateTpUser
                // are never printed, while counted types with null entries are reported.
                for(Integer i :getTpAccount()){
                    XinydDebug.log(TAG, "tp user type:  " + i, 7);
                    XinydUser.XinydTpUser tp = getTpUser(i);
                    if (tp == null){
                        XinydDebug.log(TAG, "tp user entity not exists!!", 7);
                        continue;
                    }
                    XinydDebug.log(TAG, "tp user id:  " + tp.getTpUserId(), 7);
                    XinydDebug.log(TAG, "tp user data:  " + tp.getTpData(), 7);
                }
            }

            XinydDebug.log(TAG, "___end___debug:___CURRENT USER INFO____", 7);
        }catch(Exception e){
            XinydDebug.log(TAG, "a exception occur when show user", 1);
        }
    }
}
