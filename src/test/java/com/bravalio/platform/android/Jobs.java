package com.bravalio.platform.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.model.XinydUser;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Small steps the social, image, helper and forum tests share. */
final class Jobs {
    private Jobs() {
    }

    /**
     * The game's start. The host gives every test new app folders, while FileProvider keeps the roots
     * it read first in the process (on a device they never move): those are forgotten here.
     */
    static ActivityController<AppActivity> start() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return GameTestSupport.start();
    }

    /** Signs in a new guest account through the game's call, as a job that needs a user does first. */
    static void guestLogin() {
        final AtomicReference<XinydResponse> result = new AtomicReference<>();
        Xinyd.guestLogin(listener(result));
        GameTestSupport.waitFor(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
    }

    /**
     * Signs in with Facebook through the game's call: on this SDK level the platform's sign-in page
     * opens in the browser, which hands the Facebook identity back to the game's activity.
     */
    static void facebookLogin(ActivityController<AppActivity> controller) throws Exception {
        final AtomicReference<XinydResponse> result = new AtomicReference<>();
        Constant.googleMode = "";
        Xinyd.fbLogin(listener(result));
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(Constant.platformURL + "login/sdk_login?"));
        String id = System.getProperty("standin.signin.id", "10001");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(controller.get().getPackageName()
                + "://login?tp_code=fb&id=" + id + "&name=Test+User&email=&access_token=standin-fb-token-" + id)));
        GameTestSupport.waitFor(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
    }

    private static Xinyd.XydLoginListener listener(final AtomicReference<XinydResponse> result) {
        return new Xinyd.XydLoginListener() {
            @Override
            public void onComplete(XinydResponse response, XinydUser user) {
                result.set(response);
            }

            @Override
            public void onException(XinydLoginException e) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                result.set(new XinydResponse(errorCode, errorMessage, null));
            }
        };
    }

    /** The shown view (activity content or a window the SDK added) whose text is exactly this, or null. */
    static TextView viewWithText(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            TextView view = find(root, text);
            if (view != null) {
                return view;
            }
        }
        return find(activity.getWindow().getDecorView(), text);
    }

    static TextView waitForText(Activity activity, String text) {
        GameTestSupport.waitFor(() -> viewWithText(activity, text) != null);
        return viewWithText(activity, text);
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
