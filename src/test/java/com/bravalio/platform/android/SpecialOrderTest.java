/*
 * Runs Xinyd's special-order calls against the test server after start and login, collecting each
 * listener callback into a list so the values and their order can be asserted. orderCount is read
 * before each call, so order(n) is the first order that call added on the server. The tests cover
 * buying the gift bag when nothing waits, handing out a paid Google order, and the server refusing
 * the check.
 */
package com.bravalio.platform.android;

import static com.bravalio.platform.android.GooglePurchaseTest.deliver;
import static com.bravalio.platform.android.GooglePurchaseTest.last;
import static com.bravalio.platform.android.GooglePurchaseTest.login;
import static com.bravalio.platform.android.GooglePurchaseTest.order;
import static com.bravalio.platform.android.GooglePurchaseTest.orderCount;
import static com.bravalio.platform.android.GooglePurchaseTest.status;
import static org.cocos2dx.lua.GameTestSupport.server;
import static org.cocos2dx.lua.GameTestSupport.start;
import static org.cocos2dx.lua.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bravalio.platform.android.google.GoogleOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Special orders (a gift bag paid outside the game, handed out later): checkSpecialOrder hands out a
 * waiting paid order or buys the gift bag (the product id); offerSpecialOrder marks it handed out.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialOrderTest {

    @Test
    public void withNothingWaitingTheCheckBuysTheGiftBag() throws Exception {
        start();
        login();
        // The nanoTime suffix gives each run its own gift bag id, so no order left on the server
        // by another test can answer this check.
        String giftbag = "special_" + System.nanoTime();
        int n = orderCount();
        List<Object> answer = new ArrayList<>();

        Xinyd.checkSpecialOrder("s1", "7", "google", giftbag, "extra-1", listener(answer));

        waitFor(() -> !answer.isEmpty());
        assertEquals(giftbag, last("check_special_order").getString("giftbag_id"));
        // Empty role and product strings with status 0 come back when nothing waits; the check
        // then posts the unpaid cn_channel_pay order asserted below.
        assertEquals(Arrays.asList("", "", 0), answer);
        assertEquals("cn_channel_pay", order(n).getString("mid"));
        assertEquals(giftbag, order(n).getString("giftbag_id"));
        assertFalse(order(n).getBoolean("paid"));
    }

    @Test
    public void aWaitingPaidOrderIsGivenToTheGameAndHandedOut() throws Exception {
        start();
        login();
        String giftbag = "special_" + System.nanoTime();
        int n = orderCount();
        Xinyd.buyGoogleGood(Constant.activity, false, "7", "s1", "", giftbag, "", "");
        String sn = order(n).getString("order_sn");
        // The purchase is first waited out to CANCEL; deliver then gives the gift bag a token,
        // moving the same order to OFFERED before the check runs.
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.CANCEL);
        deliver(giftbag, "token-" + sn);
        waitFor(() -> status(sn) == GoogleOrder.OrderStatus.OFFERED);
        List<Object> answer = new ArrayList<>();

        Xinyd.checkSpecialOrder("s1", "7", "google", giftbag, "", listener(answer));

        waitFor(() -> !answer.isEmpty());
        // Status 1 with the gift bag and the order_sn marks a waiting paid order; both strings go
        // straight back into offerSpecialOrder.
        assertEquals(Arrays.asList(giftbag, sn, 1), answer);
        Xinyd.offerSpecialOrder((String) answer.get(0), (String) answer.get(1));
        waitFor(() -> offered(n));
    }

    @Test
    public void theServerRefusingAreToldToTheGameAndThePlayer() throws Exception {
        start();
        login();
        List<Object> answer = new ArrayList<>();
        server().failNext("check_special_order", 9);

        Xinyd.checkSpecialOrder("s1", "7", "google", "gem_60", "", listener(answer));

        waitFor(() -> !answer.isEmpty());
        assertEquals(Arrays.asList("failed", "failure set by the test for check_special_order"), answer);

        // Nothing was paid for gem_60, so handing out a made-up order_sn shows a toast rather than
        // reaching any listener.
        Xinyd.offerSpecialOrder("gem_60", "SN-none");
        waitFor(() -> "no paid order to hand out".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The checked JSON exception is rethrown unchecked so this fits inside a waitFor lambda.
     */
    private static boolean offered(int index) {
        try {
            return server().orders().get(index).getBoolean("offered");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Success appends three values ending in the int status, failure appends "failed" and the
     * message, so one list tells the outcomes apart.
     */
    private static Xinyd.onCheckSpecialOrderListener listener(List<Object> answer) {
        return new Xinyd.onCheckSpecialOrderListener() {
            @Override
            public void onSuccessed(String roleId, String productId, int status) {
                answer.addAll(Arrays.asList(roleId, productId, status));
            }

            @Override
            public void onFailed(String message) {
                answer.addAll(Arrays.asList("failed", message));
            }
        };
    }
}
