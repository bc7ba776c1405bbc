// Stand-in for the Facebook SDK's GameRequestDialog: no dialog. show() records the request and
// reports success to the registered callback on the main looper, as the real dialog's result
// would.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    /** Each shown request as "to message", in order. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        requests.add(content.toString());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new Result());
                }
            }
        });
    }

    public static final class Result {
        Result() {
        }
    }
}
