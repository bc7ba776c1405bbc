/*
 * Handles Firebase Cloud Messaging callbacks. Message payloads go straight to
 * XinydExtra.pushNotification. A new registration token goes to the attribution SDKs and is then
 * reported to the platform server. If game package info has not finished loading when the token
 * arrives, it is saved to fcm_token.txt instead. Later, reportTokenInFile sends it on a background
 * thread and deletes the file.
 */
package com.bravalio.platform.android.extra;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.adjust.AdjustHelper;
import com.bravalio.platform.android.utility.XinydFileUtils;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // The data map is passed unchanged; pushNotification reads its "html" and "default"
        // entries.
        XinydExtra.pushNotification(this, data);
        
    }

    /**
     * Called if the FCM registration token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the FCM
     * registration token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onNewToken(String token) {
        try {
            Log.e("xydSDKExtra", "FCM New Token: " + token);
    
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
            AdjustHelper.uninstallTrack(getApplicationContext(), token);
            
            // An empty token still reaches AppsFlyer and Adjust above but is neither reported nor
            // saved.
            if (!TextUtils.isEmpty(token)) {
            	if (Constant.isGetGamePackageInfoFinished) {
            		reportToken(token);
            	} else {
	            	Log.e("xydSDKExtra", "write fcm token to file");
	            	File fcmFile = XinydFileUtils.getLocalFile(null, "", "fcm_token.txt");
	            	// Stored here so reportTokenInFile can send it once package info is ready.
	            	XinydFileUtils.writeContentToFile(fcmFile, token);
            	}
            }
        } catch (Exception e) {
            Log.e("xydSDKExtra", "Exception occured:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void reportToken(final String token) {
        XinydUtils.logE("Start reportToken,token=" + token);
        
        if (TextUtils.isEmpty(token)) return;

        HashMap<String, String> data = new HashMap<>();

        data.put("reg_id", token);
        data.put("os_type", "android");
        data.put("package_name", Constant.packageName);
        data.put("subtype", "fcm");

        // Up to three attempts. The loop stops as soon as the response carries any error_code,
        // zero or not. Only an exception or a response without error_code (read as -1) leads to
        // another try. Example: an exception on the first attempt, then error_code 5 on the
        // second, ends after two attempts.
        int max_retry_count = 3;
        int retry_count = 0;
        while (retry_count < max_retry_count) {
            try {
                String s = XinydUtils.makeRequest(Constant.platformURL, data, "record_reg_id");

                JSONObject json = new JSONObject(s);
                
                int error_code = json.optInt("error_code", -1);

                if (error_code == 0) {
                    break;
                } else if (error_code != -1) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            retry_count += 1;
        }

    }

    public static void reportTokenInFile() {
        XinydUtils.logE("Start reportTokenInFile");
    	File fcmFile = XinydFileUtils.getLocalFile(null, "", "fcm_token.txt");
        if (fcmFile.isFile()) {
        	final String token = XinydFileUtils.readContentFromFile(fcmFile);
        	if (!TextUtils.isEmpty(token)) {
        		new Thread(new Runnable() {
					@Override
					public void run() {
						reportToken(token);
					}
        		}).start();
        		// The file is deleted right after the thread starts, without waiting for
        		// reportToken, so a report that fails is not sent from the file again.
        		fcmFile.delete();
        	}
        } else {
        	XinydUtils.logE("fcm_token is not a file");
        }
    }

}
