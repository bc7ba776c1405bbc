/*
 * Fetches and activates Firebase Remote Config, unless Constant.channel is non-empty, and on
 * success turns per-game boolean flags into analytics events. The game is chosen by
 * Constant.gameID (93, 97 or 107), and each flag that reads true logs one empty-bundle event
 * through Analytic.logEvent, which records nothing unless Analytic.initialize has run.
 */
package com.bravalio.platform.android.firebase;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bravalio.platform.android.Constant;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {

    public static void init(){
        if(!TextUtils.isEmpty(Constant.channel)){
            return;
        }

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        Map<String,Object> remoteConfig = new HashMap<>();
        remoteConfig.put("new_prediction", "Remote_Config_NewEvent");
        // Only new_prediction gets an in-app default; the flags read below have none, so
        // getBoolean returns false for them until a fetch supplies a value.
        mFirebaseRemoteConfig.setDefaultsAsync(remoteConfig);
      mFirebaseRemoteConfig.fetchAndActivate()
        .addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // A successful task does not mean new values were activated; already active values
                // are read the same way, so the events can be logged again on every call.
                if (task.isSuccessful()) {
                    if(Constant.gameID ==93){
                        if(mFirebaseRemoteConfig.getBoolean("mc_tw_android_will_purchase")){
                            Analytic.logEvent("mc_tw_android_paytrue",new Bundle());
                        }
                    }else if(Constant.gameID == 97){
                        if(mFirebaseRemoteConfig.getBoolean("mafia_android_will_purchase")){
                            Analytic.logEvent("mafia_android_paytrue",new Bundle());
                        }
                        if(mFirebaseRemoteConfig.getBoolean("mafia_android_will_14daytriplepayers")){
                            Analytic.logEvent("mafia_android_14d3paytrue",new Bundle());
                        }
                        if(mFirebaseRemoteConfig.getBoolean("mafia_android_will_predicthvp")){
                            Analytic.logEvent("mafia_android_hvptrue",new Bundle());
                        }
                    }else if(Constant.gameID == 107){
                        if(mFirebaseRemoteConfig.getBoolean("ca_android_will_purchase")){
                            Analytic.logEvent("ca_android_paytrue",new Bundle());
                        }
                    }
                }

            }
        });

    }
}
