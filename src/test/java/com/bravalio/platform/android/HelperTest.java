package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravalio.platform.android.helper.GameHelperDocumentActivity;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GameTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/** The help centre: menus and articles from the platform, opened from the game and closed back to it. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    private static final String SIGNING_IN = "Sign in as a guest, with an email account, or with Facebook or Google.\n"
            + "A guest account can be kept by binding an email to it.";
    private static final String PURCHASES = "A purchase is credited once the store confirms the payment.\n"
            + "An order without a payment stays unpaid.";

    /** Listener of openHelperActivity that keeps what it was told. */
    static class Told implements Xinyd.OnCloseHelperActivityListener {
        final AtomicReference<String> result = new AtomicReference<>();

        public void onError() {
            result.set("error");
        }

        public void onFinished() {
            result.set("finished");
        }
    }

    /** The system starts the help activity the game asked for. */
    private static ActivityController<GameHelperDocumentActivity> helper(AppActivity game) {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameHelperDocumentActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameHelperDocumentActivity.class, started.intent).setup();
    }

    /** The help activity has finished; its result goes back to the game's activity. */
    private static void closed(AppActivity game, Activity helper, Told told) {
        GameTestSupport.waitFor(helper::isFinishing);
        ShadowActivity shadow = shadowOf(helper);
        shadowOf(game).receiveResult(helper.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        GameTestSupport.waitFor(() -> told.result.get() != null);
    }

    /** The title bar's back button (the only button of the screen). */
    private static void back(Activity helper) {
        findButton(helper.getWindow().getDecorView()).performClick();
    }

    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void openHelperActivityShowsTheMenusOpensAnArticleAndGoesBack() throws Exception {
        AppActivity game = Jobs.start().get();
        Told told = new Told();

        Xinyd.openHelperActivity(told);
        GameHelperDocumentActivity helper = helper(game).get();
        Jobs.waitForText(helper, "Account");
        // (A submenu's tab strip is left out: the host's TabHost re-reports a tab that is already
        // current, which the real one does not, and the activity's tab listener then never ends.)
        Jobs.waitForText(helper, "Purchases").performClick();
        Jobs.waitForText(helper, PURCHASES);
        back(helper);
        Jobs.waitForText(helper, "Account");
        back(helper);

        closed(game, helper, told);
        assertEquals("finished", told.result.get());
    }

    @Test
    public void openHelperActivityWithATitleOrAnIdOpensStraightAtThatArticle() throws Exception {
        AppActivity game = Jobs.start().get();
        Told byTitle = new Told();
        Xinyd.openHelperActivity("Purchases", byTitle);
        GameHelperDocumentActivity helper = helper(game).get();
        Jobs.waitForText(helper, PURCHASES);
        back(helper);
        closed(game, helper, byTitle);
        assertEquals("finished", byTitle.result.get());

        Told byId = new Told();
        Xinyd.openHelperActivity(game, 101, byId);
        helper = helper(game).get();
        Jobs.waitForText(helper, SIGNING_IN);
        // Left with the system back key: the game hears of no result, and a plain opening starts at the menus.
        helper.onBackPressed();
        closed(game, helper, byId);
        assertEquals("error", byId.result.get());
        Xinyd.openHelperActivity(new Told());
        Jobs.waitForText(helper(game).get(), "Account");
    }

    @Test
    public void aServerErrorOnTheHelpListClosesTheHelperWithAnError() throws Exception {
        AppActivity game = Jobs.start().get();
        GameTestSupport.server().failNext("get_list_of_help_system", 1);
        Told told = new Told();

        Xinyd.openHelperActivity(told);
        GameHelperDocumentActivity helper = helper(game).get();

        closed(game, helper, told);
        assertEquals("error", told.result.get());
    }
}
