package com.bravalio.platform.android.amazon.notification;

import android.text.TextUtils;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the ADM registration id to the platform server, as MyFirebaseMessagingService.reportToken
 * does for the FCM token, so that the server can push to this Amazon device.
 */
public class AmazonServerHandler {

    /**
     * Returns at once; the request runs on a thread of its own, with up to 3 attempts. As for the
     * FCM token, only a missing error_code or an exception leads to another attempt.
     * @param admRegistrationId
     */
    public void registerAppInstance(final String admRegistrationId) {
        XinydUtils.logE("Start registerAppInstance,reg_id=" + admRegistrationId);

        if (TextUtils.isEmpty(admRegistrationId)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<>();
                data.put("reg_id", admRegistrationId);
                data.put("os_type", "android");
                data.put("package_name", Constant.packageName);
                data.put("subtype", "adm");

                for (int retry_count = 0; retry_count < 3; retry_count++) {
                    try {
                        String s = XinydUtils.makeRequest(Constant.platformURL, data, XinydMid.RECORD_REG_ID);
                        if (new JSONObject(s).optInt("error_code", -1) != -1) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
