package com.torrora.android.sdk.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StandInBilling;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.GameHost;
import udek.CallbackRegistry;

/** J18 Google Play billing over the billing stand-in: unpaid unless a test sets it paid. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingV5ActivityTest {
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        StandInBilling.reset();
        host = new GameHost().init();
        host.loginAs("payer@example.com", "secret1");
        CallbackRegistry.INSTANCE.setPaymentCallback(host);
    }

    @After
    public void tearDown() {
        StandInBilling.reset();
        host.stop();
    }

    private String pay(String gameOrderId) {
        host.startPayment(gameOrderId, "gem_60");
        GoogleBillingV5Activity screen = Robolectric.buildActivity(GoogleBillingV5Activity.class).setup().get();
        GameHost.await(screen::isFinishing);
        return host.events.get(host.events.size() - 1);
    }

    @Test
    public void unpaidBillingFailsTheCreatedOrder() {
        String result = pay("game-1");
        JSONObject order = host.routes().order("QG00000001");
        assertEquals("30", order.optString("payType"));
        assertEquals("created", order.optString("status"));
        assertTrue(result, result.startsWith("failed game-1 QG00000001 "));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() {
        StandInBilling.paid = true;
        assertEquals("paid game-1 QG00000001 gem_60", pay("game-1"));
        JSONObject order = host.routes().order("QG00000001");
        assertEquals("paid", order.optString("status"));

        // Consumed: the next (unpaid) payment does not find the purchase still owned.
        StandInBilling.paid = false;
        String next = pay("game-2");
        assertTrue(next, next.startsWith("failed game-2 QG00000002 "));
    }
}
