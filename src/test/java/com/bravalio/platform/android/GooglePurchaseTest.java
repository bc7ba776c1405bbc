/*
 * Tests Google Play purchases end to end: Xinyd creates an order on the platform server, the
 * billing client runs the purchase flow, and GoogleOrderDBManager tracks each order's status in a
 * local table. Each test starts the game, signs in a guest, and notes the server's order count, so
 * order(n) refers to the order this test creates. The billing client cancels the flow by default,
 * leaving the local row CANCEL and the server order unpaid. deliver() pushes a completed purchase
 * into the static purchases listener to move a row to OFFERED. A further start() runs recovery on
 * rows left in CREATE or CONSUMED. BillingClient.billingAvailable is static state shared by every
 * test, so it is reset in a finally block.
 */
package com.bravalio.platform.android;

import static org.cocos2dx.lua.GameTestSupport.server;
import static org.cocos2dx.lua.GameTestSupport.start;
import static org.cocos2dx.lua.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.exception.XinydLoginException;
import com.bravalio.platform.android.google.GoogleOrder;
import com.bravalio.platform.android.google.GoogleOrderDBManager;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.XinydDBManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/**
 * Google Play purchases from AppActivity's start: the order is made on the platform stand-in server, the
 * billing stand-in describes the SKU and cancels the purchase flow, and the order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    @Test
    public void doGooglePurchaseEndsWithTheOrderCancelledAndUnpaid() throws Exception {
        start();
        login();
        // The count before the purchase is the index the new order will have on the server, e.g. 3
        // existing orders means order(3).
        int n = orderCount();

        // The arguments are the sdk id "7", the server id "s1", the product "gem_60" and the extra
        // "extra-1".
        Xinyd.doGooglePurchase(Constant.activity, "7", "s1", "", "gem_60", "extra-1", "");

        String sn = order(n).getString("order_sn");
        // The cn_channel_pay payload carries the product as giftbag_id, together with the server
        // id.
        JSONObject sent = last("cn_channel_pay");
        assertEquals("gem_60", sent.getString("giftbag_id"));
        assertEquals("s1", sent.getString("server_id"));
        // The order is made asynchronously and the flow is then cancelled, so the local row only
        // reaches CANCEL after some time.
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CANCEL);
        assertEquals("gem_60", GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, sn).getSku());
        assertFalse(order(n).getBoolean("paid"));
        // A second row for the same order is refused, and the writer is told.
        ContentValues again = new ContentValues();
        again.put("order_sn", sn);
        // A second insert with the same order_sn throws XinydDBException, so order_sn is unique in
        // google_billing_order and a failed write reaches the caller.
        assertThrows(XinydDBException.class,
                () -> XinydDBManager.getInstance(Constant.activity).synchronousInsert("google_billing_order", again));
    }

    @Test
    public void doPurchaseWithDefaultMethodBuysTheFirstPackage() throws Exception {
        start();
        login();
        int n = orderCount();

        // Of the package ids {301, 302}, only the first is bought, which shows up as giftbag_id
        // "301".
        Xinyd.doPurchaseWithDefaultMethod(Constant.activity, "7", "s1", true, false, new int[]{1},
                new int[]{301, 302}, "extra-1", "Gems", "", "");

        String sn = order(n).getString("order_sn");
        assertEquals("301", order(n).getString("giftbag_id"));
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CANCEL);
    }

    @Test
    public void buySubscriptionMakesASubscriptionOrder() throws Exception {
        start();
        login();
        int n = orderCount();

        // Xinyd's names are not the ones XinydUtils.buyGoogleGood reads: the 1st goes as server_id, the
        // 3rd as sdk_id, the 2nd as giftbag_id (the product bought).
        Xinyd.buySubscription("s1", "sub_month", "7", "");

        // Subscriptions go through the create_subscribe_order mid instead of the plain purchase
        // one.
        assertEquals("create_subscribe_order", order(n).getString("mid"));
        String sn = order(n).getString("order_sn");
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CANCEL);
        GoogleOrder order = GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, sn);
        // The local row marks a subscription by the extra "subs".
        assertEquals("subs", order.getExtra());
        assertEquals("sub_month", order.getSku());
    }

    /** Only test code makes the stand-in paid: a purchase delivered to the app's purchases listener. */
    @Test
    public void aDeliveredPurchaseIsConsumedCompletedAndItsRowDeletedAtTheNextStart() throws Exception {
        start();
        login();
        int n = orderCount();
        Xinyd.buyGoogleGood(Constant.activity, false, "7", "s1", "", "gem_60", "extra-1", "");
        String sn = order(n).getString("order_sn");
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CANCEL);

        // The token is built from the order number, so each purchase has its own token.
        deliver("gem_60", "token-" + sn);

        // OFFERED is reached only after the purchase has been consumed and the server has accepted
        // the completion.
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.OFFERED);
        assertTrue(order(n).getBoolean("paid"));
        assertEquals(sn, last("complete_google_order_new").getString("order_sn"));

        // A fresh start deletes the row of an OFFERED order, so the lookup finally returns null.
        start();
        waitFor(() -> GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, sn) == null);
    }

    @Test
    public void theServerRefusingTheOrderIsToldAndNoPurchaseStarts() throws Exception {
        start();
        login();
        int n = orderCount();
        int rows = GoogleOrderDBManager.getAllGoogleOrders(Constant.activity).size();
        // Makes the next cn_channel_pay request fail with code 9.
        server().failNext("cn_channel_pay", 9);

        Xinyd.doGooglePurchase(Constant.activity, "7", "s1", "", "gem_60", "", "");

        waitFor(() -> "failure set by the test for cn_channel_pay".equals(ShadowToast.getTextOfLatestToast()));
        // A refused order leaves no new order on the server and no new local row, so no purchase
        // flow can begin.
        assertEquals(n, orderCount());
        assertEquals(rows, GoogleOrderDBManager.getAllGoogleOrders(Constant.activity).size());
    }

    /** Billing unavailable: the player is told, the order waits; the next start's recovery closes it. */
    @Test
    public void anOrderMadeWhileBillingIsUnavailableIsClosedByTheNextStart() throws Exception {
        start();
        login();
        int n = orderCount();
        // The flag is static and shared by all tests, so it is put back in finally even when an
        // assert fails.
        BillingClient.billingAvailable = false;
        try {
            Xinyd.doGooglePurchase(Constant.activity, "7", "s1", "", "gem_60", "", "");

            String sn = order(n).getString("order_sn");
            waitFor(() -> "Stand-in: billing unavailable".equals(ShadowToast.getTextOfLatestToast()));
            // With billing unavailable the flow never runs, so the row stays CREATE instead of
            // being cancelled.
            waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CREATE);
        } finally {
            BillingClient.billingAvailable = true;
        }
        // The order number is fetched again because the one inside the try block is out of scope
        // here.
        String sn = order(n).getString("order_sn");

        start();
        // Recovery at start moves the row left in CREATE to CANCEL.
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CANCEL);
        assertFalse(order(n).getBoolean("paid"));
    }

    /** The server refuses to complete a paid order: the consumed order is completed at the next start. */
    @Test
    public void aConsumedOrderTheServerRefusedIsCompletedAtTheNextStart() throws Exception {
        start();
        login();
        int n = orderCount();
        Xinyd.doGooglePurchase(Constant.activity, "7", "s1", "", "gem_60", "", "");
        String sn = order(n).getString("order_sn");
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CANCEL);
        // The purchase will be consumed, but the server refuses its completion once.
        server().failNext("complete_google_order_new", 9);

        deliver("gem_60", "token-" + sn);

        waitFor(() -> "failure set by the test for complete_google_order_new".equals(ShadowToast.getTextOfLatestToast()));
        // The row stays CONSUMED and the server order unpaid, which leaves the completion for the
        // next start.
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CONSUMED);
        assertFalse(order(n).getBoolean("paid"));

        start();
        // The next start retries the completion, and the order becomes paid and OFFERED.
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.OFFERED);
        assertTrue(order(n).getBoolean("paid"));
    }

    // ---- helpers ----

    /** A guest signs in, as the game's login does. */
    static void login() {
        // Compares references, so the wait also ends when a user from an earlier test was already
        // signed in.
        final XinydUser before = Constant.CURRENT_USER;
        // The callbacks do nothing; the sign-in is seen only through Constant.CURRENT_USER
        // changing.
        Xinyd.guestLogin(new Xinyd.XydLoginListener() {
            @Override
            public void onComplete(XinydResponse response, XinydUser user) {
            }

            @Override
            public void onException(XinydLoginException e) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
        waitFor(() -> Constant.CURRENT_USER != before);
    }

    /** The last payload the server received for this mid. */
    static JSONObject last(String mid) throws Exception {
        List<JSONObject> requests = server().requests(mid);
        // Throws IndexOutOfBoundsException if the server received nothing for this mid.
        return requests.get(requests.size() - 1);
    }

    /** How many orders the server holds. */
    static int orderCount() throws Exception {
        return server().orders().size();
    }

    /** The server's order number index (counted by orderCount before the purchase), once it is there. */
    static JSONObject order(int index) throws Exception {
        // The lambda cannot throw checked exceptions, so the server call's exception is wrapped in
        // a RuntimeException.
        waitFor(() -> {
            try {
                return server().orders().size() > index;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // With index 3 the wait ends once the server holds 4 orders, and the fourth is returned.
        return server().orders().get(index);
    }

    static int status(String sn) {
        GoogleOrder order = GoogleOrderDBManager.getGoogleOrderByOrderSn(Constant.activity, sn);
        // A missing row maps to NONEXISTENT, so the waits compare plain ints and never get null.
        return order == null ? GoogleOrder.OrderStatus.NONEXISTENT : order.getOrderStatus();
    }

    /** Play reports a completed purchase of the SKU to the app's listener. */
    static void deliver(String sku, String token) throws Exception {
        // The purchase JSON holds purchaseState 0, the product as productId and an orderId built
        // as "GPA." plus the token.
        Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA." + token).put("productId", sku)
                .put("purchaseToken", token).put("purchaseState", 0).toString(), "signature");
        // Calls the listener the billing client keeps in a static field, with an OK response code,
        // as Play does after a payment.
        BillingClient.purchasesUpdatedListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }
}
