/*
 * Drives the cn pay window of Xinyd.cnPay against the PlatformServer from GameTestSupport. Each
 * test runs startCn, which logs in and repeats the start in cn mode until pay methods are fetched.
 * openPayWindow then calls cnPay and returns the method list, and the test clicks views found by
 * their tags. Orders and sent requests are read through GooglePurchaseTest's helpers. orderCount()
 * is taken before acting, so order(n) is the order this test makes. last(mid) gives the newest
 * request of a kind. The server keeps earlier orders, requests and stored extra orders, so counts
 * are compared before and after.
 */
package com.bravalio.platform.android;

import static com.bravalio.platform.android.GooglePurchaseTest.last;
import static com.bravalio.platform.android.GooglePurchaseTest.login;
import static com.bravalio.platform.android.GooglePurchaseTest.order;
import static com.bravalio.platform.android.GooglePurchaseTest.orderCount;
import static org.cocos2dx.lua.GameTestSupport.server;
import static org.cocos2dx.lua.GameTestSupport.start;
import static org.cocos2dx.lua.GameTestSupport.viewWithTag;
import static org.cocos2dx.lua.GameTestSupport.waitFor;
import static org.cocos2dx.lua.GameTestSupport.waitForTag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bravalio.platform.android.pay.PayConstant;
import com.bravalio.platform.android.pay.utils.PayUtils;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * CN pay (Xinyd.cnPay): the SDK's pay window lists the pay groups the server gives at a cn-mode start,
 * orders with the chosen method and opens that method's way to pay; nothing ever pays, so the order stays
 * unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class CnPayTest {

    @Test
    public void aPayPageClosedUnpaidIsCheckedThreeTimesAndThePlayerTold() throws Exception {
        startCn();
        // Both counts are taken first, so the new order and the new status queries can be told
        // apart from earlier ones.
        int n = orderCount();
        int queries = server().requests("query_order_status").size();

        ListView methods = openPayWindow("extra-1");
        // With the extra value "extra-1" the window lists exactly two methods.
        assertEquals(2, methods.getAdapter().getCount());
        viewWithTag(Constant.activity, "pay_button").performClick();

        WebView page = (WebView) waitForTag(Constant.activity, "web_pay_view");
        JSONObject order = order(n);
        assertEquals("initial_pay_order", order.getString("mid"));
        JSONObject sent = last("initial_pay_order");
        // The first method is sent as method_id 11, with the price 150 as given to cnPay and
        // platform_type wechat.
        assertEquals("11", sent.getString("method_id"));
        assertEquals("150", sent.getString("pay_amount"));
        assertEquals("wechat", sent.getString("platform_type"));
        // The page loads the pay URL for this order's order_sn.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("pay/page?order_sn=" + order.getString("order_sn")));
        viewWithTag(Constant.activity, "web_close_button").performClick();

        // Closing the unpaid page starts the status checks. The player is told via the
        // search_recharge_failed toast once they are done.
        waitFor(() -> PayUtils.getWords("search_recharge_failed").equals(ShadowToast.getTextOfLatestToast()));
        // Exactly three status queries since the start of the test, one per check.
        assertEquals(3, server().requests("query_order_status").size() - queries);
        // The unpaid order is kept in the extra-order store.
        assertTrue(ExtraOrderDBManager.getAllExtraOrderList().contains(order.getString("order_sn")));
        assertFalse(order(n).getBoolean("paid"));
        // The pay window stays open after the failed checks, so its close button is still present.
        assertNotNull(viewWithTag(Constant.activity, "close_button"));
    }

    @Test
    public void aBankTransferFromAGroupShowsTheVirtualAccount() throws Exception {
        startCn();
        int n = orderCount();
        ListView groups = openPayWindow("");

        // Item 1 opens a group. The back button showing confirms the list now shows that group's
        // methods.
        groups.performItemClick(null, 1, 0);
        assertEquals(View.VISIBLE, viewWithTag(Constant.activity, "back_button").getVisibility());
        // Item 0 inside the group is the bank transfer, sent as method_id 21.
        groups.performItemClick(null, 0, 0);
        viewWithTag(Constant.activity, "pay_button").performClick();

        View back = waitForTag(Constant.activity, "back_to_game_button");
        String sn = order(n).getString("order_sn");
        // The toast shows "Account 0000-" followed by the order_sn without its first two
        // characters. For example, "CN12345" gives "Account 0000-12345".
        assertEquals("Account 0000-" + sn.substring(2), ShadowToast.getTextOfLatestToast());
        assertEquals("21", last("initial_pay_order").getString("method_id"));
        back.performClick();
        // The back-to-game button closes the whole pay window.
        assertNull(viewWithTag(Constant.activity, "pay_method_list"));
        assertFalse(order(n).getBoolean("paid"));
    }

    @Test
    public void aPayWindowClosedWhileItsBankOrderIsMadeStaysClosed() throws Exception {
        startCn();
        int kept = ExtraOrderDBManager.getAllExtraOrderList().size();
        ListView groups = openPayWindow("");
        // The first click opens group 1; the second picks item 1 inside it.
        groups.performItemClick(null, 1, 0);
        groups.performItemClick(null, 1, 0);
        // Looked up before paying, so it can be clicked immediately after the pay button.
        View close = viewWithTag(Constant.activity, "close_button");

        viewWithTag(Constant.activity, "pay_button").performClick();
        close.performClick();

        // The bank order is kept, and its answer finds the window gone.
        waitFor(() -> ExtraOrderDBManager.getAllExtraOrderList().size() > kept);
        // Gives the order's answer time to arrive after the order is stored, so the check below
        // sees any window it might reopen.
        Thread.sleep(200);
        assertNull(viewWithTag(Constant.activity, "pay_method_list"));
    }

    @Test
    public void weChatPayInAnotherRegionSendsThePayRequestToWeChat() throws Exception {
        startCn();
        int n = orderCount();
        openPayWindow("");
        // The region button opens a choice list; item 1 switches to the other region's methods.
        viewWithTag(Constant.activity, "region_button").performClick();

        ((ListView) waitForTag(Constant.activity, "choose_list")).performItemClick(null, 1, 0);
        viewWithTag(Constant.activity, "pay_button").performClick();

        String sn = order(n).getString("order_sn");
        JSONObject sent = last("initial_pay_order");
        // Method 31 is sent with 37.5, a quarter of the 150 given to cnPay.
        assertEquals("31", sent.getString("method_id"));
        assertEquals("37.5", sent.getString("pay_amount"));
        waitFor(() -> ExtraOrderDBManager.getAllExtraOrderList().contains(sn));
        assertFalse(order(n).getBoolean("paid"));
    }

    @Test
    public void theServerRefusingTheOrderIsToldAndThePayWindowStays() throws Exception {
        startCn();
        int n = orderCount();
        openPayWindow("");
        server().failNext("initial_pay_order", 9);

        viewWithTag(Constant.activity, "pay_button").performClick();

        // The server's failure message is shown as a toast.
        waitFor(() -> "failure set by the test for initial_pay_order".equals(ShadowToast.getTextOfLatestToast()));
        // No order is added.
        assertEquals(n, orderCount());
        // No pay page opens. The pay window can still be closed with its own button.
        assertNull(viewWithTag(Constant.activity, "web_pay_view"));
        viewWithTag(Constant.activity, "close_button").performClick();
        assertNull(viewWithTag(Constant.activity, "pay_method_list"));
    }

    /** No pay methods from the server (pay unavailable): the player is told at the start. */
    @Test
    public void payMethodsRefusedAtTheStartAreToldToThePlayer() throws Exception {
        // Refusing the pay-method request makes the cn start show the pay_init_fail words.
        server().failNext("get_pay_methods", 9);

        startCn();

        waitFor(() -> PayUtils.getWords("pay_init_fail").equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The game's start in cn mode (the mode comes from the settings at init; set here instead). */
    private static void startCn() throws Exception {
        start();
        login();
        // get_pay_methods is counted before the start, so the wait needs a fresh request, not one
        // from an earlier test.
        int asked = server().requests("get_pay_methods").size();
        Constant.mode = "cn";
        // Reset so the wait below passes only after this startup, not an earlier one.
        Constant.isStartUpFinished = false;
        Xinyd.startup();
        waitFor(() -> Constant.isStartUpFinished && answered("get_pay_methods", asked));
    }

    /** The game opens the pay window for 60 gems at 150 (in the default currency), once the groups came. */
    private static ListView openPayWindow(String extra) {
        // cnPay is called only after PayConstant.allPayGroups is filled, so the window has groups
        // to list.
        waitFor(() -> PayConstant.allPayGroups != null);
        Xinyd.cnPay("s1", "gem_60", "60 Gems", "150", 60, "Gems", "7", extra);
        return (ListView) waitForTag(Constant.activity, "pay_method_list");
    }

    /**
     * Wraps the checked exception from requests() because waitFor's condition cannot throw one.
     */
    private static boolean answered(String mid, int before) {
        try {
            return server().requests(mid).size() > before;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
