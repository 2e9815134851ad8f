/*
 * Tests the official payment screen. It creates a server order, then loads the open SDK's
 * check-out page in a WebView inside PaymentWebFragment, and reacts to the result addresses the
 * page goes to. setUp logs in and starts a payment for game order game-1. Each test builds
 * Pay469Activity, waits for the fragment through checkout, and drives the page's WebViewClient
 * with result addresses. Outcomes reach the game through the host as paid, cancel or failed
 * events.
 */
package com.torrora.android.sdk.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.garvevio.opensdk.view.WebDialogLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import login.PaymentWebFragment;
import standin.OpenSdkRoutes;
import testsupport.GameHost;
import udek.CallbackRegistry;

/** The official payment: the server order, then the open SDK's check-out page and its result page. */
@RunWith(RobolectricTestRunner.class)
public class Pay469ActivityTest {
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost().init();
        host.loginAs("payer@example.com", "secret1");
        CallbackRegistry.INSTANCE.setPaymentCallback(host);
        host.startPayment("game-1", "gem_60");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the screen and waits for the check-out page; returns its WebView. */
    private WebView checkout(Pay469Activity pay) {
        // The fragment is added only after the order request returns, so the test polls for it.
        GameHost.await(() -> pay.getFragmentManager().findFragmentByTag(PaymentWebFragment.TAG) != null);
        PaymentWebFragment page = (PaymentWebFragment) pay.getFragmentManager().findFragmentByTag(PaymentWebFragment.TAG);
        return ((WebDialogLayout) page.getView()).getWebView();
    }

    private String orderNo() {
        // Exactly one server order must exist; its key is the server order number returned.
        assertEquals(1, host.routes().orders().size());
        return host.routes().orders().keySet().iterator().next();
    }

    /**
     * Plain HTTP GET that fails the test unless the status is 200, and returns the body decoded as
     * UTF-8.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void orderPaidOnTheCheckoutPageSucceedsWithTheServerOrder() {
        Pay469Activity pay = Robolectric.buildActivity(Pay469Activity.class).setup().get();
        WebView web = checkout(pay);
        String orderNo = orderNo();
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // With the query removed, the address is the check-out page; cpOrderId carries the server
        // order number, not the game's id.
        assertEquals(host.server.url() + "/web/check-out", page.buildUpon().clearQuery().build().toString());
        assertEquals(orderNo, page.getQueryParameter("cpOrderId"));
        assertEquals("gem_60", page.getQueryParameter("product_id"));

        // A result with status=success and cpOrderId yields a paid event carrying the game order,
        // server order and product.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                host.server.url() + "/payment/pay/result?status=success&cpOrderId=" + orderNo);
        GameHost.await(pay::isFinishing);
        assertEquals("paid game-1 " + orderNo + " gem_60", host.events.get(host.events.size() - 1));
    }

    @Test
    public void resultPageWithoutQueryCountsAsPaid() {
        Pay469Activity pay = Robolectric.buildActivity(Pay469Activity.class).setup().get();
        WebView web = checkout(pay);
        String orderNo = orderNo();
        // A bare result address with no query is still reported as paid for the current order.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host.server.url() + "/payment/pay/result");
        GameHost.await(pay::isFinishing);
        assertEquals("paid game-1 " + orderNo + " gem_60", host.events.get(host.events.size() - 1));
    }

    @Test
    public void aPlayerSwitchedToPaysWithTheirOwnToken() {
        // The first player's check-out is opened before switching players. The second page's token
        // must map to the second uid in the open SDK state.
        checkout(Robolectric.buildActivity(Pay469Activity.class).setup().get());
        String second = host.loginAs("second@example.com", "secret2");
        host.startPayment("game-2", "gem_60");
        WebView web = checkout(Robolectric.buildActivity(Pay469Activity.class).setup().get());
        String token = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("token");
        assertEquals(second, OpenSdkRoutes.state(host.server).accessTokens.get(token));
    }

    @Test
    public void canceledOnTheServedPageOrRefusedOrderIsReported() throws Exception {
        Pay469Activity pay = Robolectric.buildActivity(Pay469Activity.class).setup().get();
        WebView web = checkout(pay);
        String orderNo = orderNo();
        // The page the server serves to that address (it knows the payment token) links its cancel result.
        Matcher cancel = Pattern.compile("id=\"cancel\" href=\"([^\"]+)\"").matcher(get(shadowOf(web).getLastLoadedUrl()));
        assertTrue(cancel.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host.server.url() + cancel.group(1));
        GameHost.await(pay::isFinishing);
        // Following that link reports a cancel event with the game order, server order and a
        // trailing 1.
        assertEquals("cancel game-1 " + orderNo + " 1", host.events.get(host.events.size() - 1));

        // refuseOrders makes the order route reject the request. The screen then finishes without
        // a page and reports a failure with no server order, and a dialog shows the same message.
        host.routes().refuseOrders = true;
        host.startPayment("game-2", "gem_60");
        Pay469Activity refused = Robolectric.buildActivity(Pay469Activity.class).setup().get();
        GameHost.await(refused::isFinishing);
        assertEquals("failed game-2  the order was refused", host.events.get(host.events.size() - 1));
        assertEquals("the order was refused", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
