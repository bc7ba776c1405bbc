/*
 * Runs each store's purchase path from a started, logged-in game and checks what the server and
 * the local order stores recorded. Each purchase first posts an order, read back with order(n)
 * after orderCount was taken; the store step then fails or is cancelled, so each test checks the
 * order stays unpaid and where the failure shows up: a toast, the extra-order list or the au order
 * database. The last tests cover an au order closed by a restart and the server refusing the order
 * before any store is reached.
 */
package com.bravalio.platform.android;

import static com.bravalio.platform.android.GooglePurchaseTest.last;
import static com.bravalio.platform.android.GooglePurchaseTest.login;
import static com.bravalio.platform.android.GooglePurchaseTest.order;
import static com.bravalio.platform.android.GooglePurchaseTest.orderCount;
import static org.cocos2dx.lua.GameTestSupport.server;
import static org.cocos2dx.lua.GameTestSupport.start;
import static org.cocos2dx.lua.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravalio.platform.android.aumarket.AuOrder;
import com.bravalio.platform.android.aumarket.AuOrderDBManager;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.OneStorePurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * ONE store, Amazon and au Market purchases from AppActivity's start. Xinyd's purchase calls hand their
 * first two values on as the order's server_id and giftbag_id (the product the store sells).
 */
@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest {

    @Test
    public void oneStorePurchaseIsCancelledInTheStoreAndToldToThePlayer() throws Exception {
        start();
        login();
        int n = orderCount();

        Xinyd.doOneStorePurchase("s1", "gem_60", "7", "extra-1", "1");

        // No wait is needed here: the order is already on the server when doOneStorePurchase
        // returns; only the store's cancel toast comes later.
        assertEquals("gem_60", order(n).getString("giftbag_id"));
        assertEquals("onestore", last("initial_platform_unique_order").getString("platform_type"));
        waitFor(() -> "RESULT_USER_CANCELED".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order(n).getBoolean("paid"));
    }

    @Test
    public void oneStoreSubscriptionIsCancelledInTheStore() throws Exception {
        start();
        login();
        int n = orderCount();

        Xinyd.buyOneStoreSubscription("s1", "sub_month", "7", "extra-1");

        assertEquals("create_subscription_onestore", order(n).getString("mid"));
        waitFor(() -> "RESULT_USER_CANCELED".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order(n).getBoolean("paid"));
    }

    @Test
    public void changingAOneStoreSubscriptionWithoutOneFails() throws Exception {
        start();
        login();
        AtomicReference<String> failed = new AtomicReference<>();

        // No subscription was bought in this test, so the change is refused; the listener records
        // either outcome so the wait below ends in both cases.
        Xinyd.changeOneStoreSubscriptionStatus("sub_month", new OneStorePurchase.onManagerSubscriptionStatusListener() {
            @Override
            public void onSuccessed() {
                failed.set("succeeded");
            }

            @Override
            public void onFailed(String errorMsg) {
                failed.set(errorMsg);
            }
        });

        waitFor(() -> failed.get() != null);
        assertEquals("no subscription purchase data", failed.get());
    }

    @Test
    public void amazonPurchaseFailsInTheStoreAndTheOrderIsKeptToCheck() throws Exception {
        start();
        login();
        int n = orderCount();

        Xinyd.doAmazonPurchase("s1", "gem_60", "7", "extra-1", "1");

        String sn = order(n).getString("order_sn");
        assertEquals("gem_60", order(n).getString("giftbag_id"));
        // Although the Amazon purchase failed, its order_sn is kept in the extra-order list for a
        // later check, which this wait proves.
        waitFor(() -> ExtraOrderDBManager.getAllExtraOrderList().contains(sn));
        assertFalse(order(n).getBoolean("paid"));
    }

    /** The au Market stand-in is not installed: binding to it says so; the order waits unconfirmed. */
    @Test
    public void auMarketPurchaseWaitsForAReceiptThatNeverComes() throws Exception {
        start();
        login();
        int n = orderCount();

        // The product id c100_i200 is split at the underscore into commodity id c100 and item id
        // i200, as asserted below.
        Xinyd.doAuMarketPurchase("s1", "c100_i200", "7", "extra-1");

        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Since au Market application has not been installed"));
        String sn = order(n).getString("order_sn");
        waitFor(() -> auOrder(sn) != null);
        // No receipt ever arrives, so the order keeps status 0.
        assertEquals(0, auOrder(sn).getOrderStatus());
        assertEquals("c100", auOrder(sn).getCommodityId());
        assertEquals("i200", auOrder(sn).getItemId());
        assertFalse(order(n).getBoolean("paid"));
    }

    /** An au order received but missing its receipt is closed (4) by the next start, which still finishes. */
    @Test
    public void aReceivedAuOrderWithoutItsReceiptIsClosedByTheNextStart() throws Exception {
        start();
        String sn = "SN-au-" + System.nanoTime();
        // An au order with status 2 is written straight into the database, with no purchase flow
        // behind it; the second start must find it and set it to 4.
        AuOrderDBManager.insertOrUpdateAuOrder(Constant.activity, new AuOrder("1", sn, 2, "p1", "c100", "i200", "", "sig"));
        waitFor(() -> auOrder(sn) != null);

        start();
        waitFor(() -> auOrder(sn).getOrderStatus() == 4);
    }

    @Test
    public void theServerRefusingAnOrderIsToldByEachStore() throws Exception {
        start();
        login();
        int n = orderCount();

        // The failure is set before the purchase, so the order request itself is refused and its
        // message is shown as a toast.
        server().failNext("initial_platform_unique_order", 9);
        Xinyd.doOneStorePurchase("s1", "gem_60", "7", "", "1");
        waitFor(() -> "failure set by the test for initial_platform_unique_order".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toasts means the next wait cannot pass on the message the previous store
        // already showed.
        ShadowToast.reset();
        server().failNext("initial_platform_unique_order", 9);
        Xinyd.doAmazonPurchase("s1", "gem_60", "7", "", "1");
        waitFor(() -> "failure set by the test for initial_platform_unique_order".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        server().failNext("initial_platform_unique_order", 9);
        Xinyd.doAuMarketPurchase("s1", "c100_i200", "7", "");
        waitFor(() -> "failure set by the test for initial_platform_unique_order".equals(ShadowToast.getTextOfLatestToast()));

        // The count is unchanged, so none of the three refused requests left an order behind.
        assertEquals(n, orderCount());
    }

    /**
     * Linear search of every saved au order by order_sn; it returns null until the order is
     * written, which the waits above poll for.
     */
    private static AuOrder auOrder(String sn) {
        for (AuOrder order : AuOrderDBManager.getAllAuOrders(Constant.activity)) {
            if (order.getOrderSn().equals(sn)) {
                return order;
            }
        }
        return null;
    }
}
