/*
 * Tests the hand-off from the official payment screen to Google Play billing. pay starts a payment
 * and builds Pay469Activity. It then waits for the check-out fragment and feeds the page's client
 * a result address with channel=google. That finishes the screen and starts
 * GoogleBillingV5Activity. The returned list holds only the events heard during that call.
 * StandInBilling is static state, reset before and after each test, and its paid flag decides
 * whether billing finds a purchase.
 */
package com.torrora.android.sdk.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.android.billingclient.api.StandInBilling;
import com.garvevio.opensdk.view.WebDialogLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import login.PaymentWebFragment;
import testsupport.GameHost;
import udek.CallbackRegistry;

/** Google Play billing, as the check-out page's Google result hands the official payment to it. */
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

    /** The official payment whose check-out page answers with Google; the pay events the game heard. */
    private List<String> pay(String gameOrderId) {
        // The event count before the payment marks where this payment's events begin in the shared
        // list.
        int before = host.events.size();
        host.startPayment(gameOrderId, "gem_60");
        Pay469Activity official = Robolectric.buildActivity(Pay469Activity.class).setup().get();
        GameHost.await(() -> official.getFragmentManager().findFragmentByTag(PaymentWebFragment.TAG) != null);
        WebView page = ((WebDialogLayout) official.getFragmentManager().findFragmentByTag(PaymentWebFragment.TAG).getView()).getWebView();
        // Calling the client's URL hook directly stands for the page navigating to its Google
        // result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                host.server.url() + "/payment/pay/result?channel=google");
        assertTrue(official.isFinishing());
        GoogleBillingV5Activity billing = host.next(official, GoogleBillingV5Activity.class);
        GameHost.await(billing::isFinishing);
        return host.events.subList(before, host.events.size());
    }

    @Test
    public void unpaidBillingFailsTheCreatedOrder() {
        List<String> heard = pay("game-1");
        JSONObject order = host.routes().order("QG00000002");
        // A billing that finds no purchase leaves the server order created with payType 30. It
        // reports one failure naming the game order and server order.
        assertEquals("30", order.optString("payType"));
        assertEquals("created", order.optString("status"));
        assertEquals(heard.toString(), 1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("failed game-1 QG00000002 "));
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndReported() {
        StandInBilling.paid = true;
        // With a purchase present, the one event is paid and the server order is marked paid.
        assertEquals(List.of("paid game-1 QG00000002 gem_60"), pay("game-1"));
        JSONObject order = host.routes().order("QG00000002");
        assertEquals("paid", order.optString("status"));

        // Consumed: the next (unpaid) payment does not find the purchase still owned.
        StandInBilling.paid = false;
        List<String> next = pay("game-2");
        assertTrue(next.toString(), next.size() == 1 && next.get(0).startsWith("failed game-2 QG00000004 "));
    }
}
