/*
 * Tests PayManager.restorePurchase against the open SDK's purchase routes. The host is registered
 * as the payment callback, so restored purchases arrive as "paid" events. signIn runs init and
 * login and returns the open SDK route state, where test purchases are added for a uid. With the
 * default init data, restoring runs and reports only purchases still owned. With an empty features
 * array, nothing is requested.
 */
package com.torrora.android.sdk.pay;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameRoutes;
import standin.OpenSdkRoutes;
import testsupport.GameHost;
import udek.CallbackRegistry;

/** Restoring purchases, behind the GarveVioRestorePurchase feature of the game's init data. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
    private GameHost host;
    private String uid;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        CallbackRegistry.INSTANCE.setPaymentCallback(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Init and login on the login screen. */
    private OpenSdkRoutes.State signIn() throws Exception {
        // Keeps the logged-in uid so purchases can be added for that account.
        uid = host.init().loginAs("payer@example.com", "secret1");
        return OpenSdkRoutes.state(host.server);
    }

    @Test
    public void restoreReportsOwnedPurchasesOnly() throws Exception {
        OpenSdkRoutes.State openSdk = signIn();
        String owned = openSdk.addPurchase(uid, "gem_300", "tok-1");
        String used = openSdk.addPurchase(uid, "gem_60", "tok-2");
        // Marking the second purchase consumed means restore must skip it.
        openSdk.purchases.get(used).put("state", "consumed");

        PayManager.getInstance().restorePurchase(host.game);
        GameHost.await(() -> host.events.stream().anyMatch(e -> e.startsWith("paid")));
        // The event has an empty game order id, hence the two spaces, followed by the purchase's
        // order and product; exactly one paid event is reported.
        assertEquals("paid  " + owned + " gem_300", host.events.get(host.events.size() - 1));
        assertEquals(1, host.events.stream().filter(e -> e.startsWith("paid")).count());
    }

    @Test
    public void featureOffAsksNothing() throws Exception {
        // Clearing the features before init means the loaded config lacks the restore feature.
        host.routes().initData(GameRoutes.DEFAULT_PRODUCT).put("features", new JSONArray());
        OpenSdkRoutes.State openSdk = signIn();
        openSdk.addPurchase(uid, "gem_300", "tok-1");

        PayManager.getInstance().restorePurchase(host.game);
        // There is no event to wait for, so the sleep gives any request sent by mistake time to
        // reach the server before both routes are counted.
        Thread.sleep(300); // time for a wrongly started (asynchronous) request to arrive
        GameHost.await(() -> true);
        assertEquals(0, openSdk.count("/payment/purchases") + openSdk.count("/payment/auth"));
        assertEquals(0, host.events.stream().filter(e -> e.startsWith("paid")).count());
    }
}
