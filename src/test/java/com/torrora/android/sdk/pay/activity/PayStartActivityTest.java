/*
 * Tests choosing how to pay. PayStartActivity, started by host.startPayment, runs the server's pay
 * check and then either lists pay types, or forwards straight to Pay469Activity or HWPayActivity
 * when the route's othpyType names one. Picking a list item opens HWPayActivity's H5 page with the
 * order's parameters. Leaving without paying reports cancel, and a server error reports failure
 * with a dialog. Each outcome is read as the last entry of host.events.
 */
package com.torrora.android.sdk.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.activity.HWPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.GameHost;
import udek.CallbackRegistry;
import udek.ConfigManager;

/** Choosing how to pay (PayManager.startPayment, the server's pay check) and the H5 pay page. */
@RunWith(RobolectricTestRunner.class)
public class PayStartActivityTest {
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost().init();
        host.loginAs("payer@example.com", "secret1");
        CallbackRegistry.INSTANCE.setPaymentCallback(host);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private PayStartActivity picker() {
        // Starts payment game-1 for gem_60 and returns the picker that was started from the game
        // activity.
        host.startPayment("game-1", "gem_60");
        return host.next(host.game, PayStartActivity.class);
    }

    private static WebView web(HWPayActivity pay) {
        // The WebView is the only view placed directly in the content frame.
        return (WebView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void tappedPayTypeOpensTheH5PageForTheOrderAndBackCancels() {
        PayStartActivity picker = picker();
        LinearLayout list = picker.findViewById(R.id.tv_discountPayment);
        // The list fills after the asynchronous pay check; its second entry is the E-wallet item.
        GameHost.await(() -> list.getChildCount() == 2);
        TextView wallet = list.getChildAt(1).findViewById(R.id.tv_item_discount);
        assertEquals("E-wallet", wallet.getText().toString());
        wallet.performClick();
        // Tapping an item finishes the picker and opens the H5 page.
        assertTrue(picker.isFinishing());

        HWPayActivity pay = host.next(picker, HWPayActivity.class);
        Uri page = Uri.parse(shadowOf(web(pay)).getLastLoadedUrl());
        assertEquals(host.server.url() + "/v1/page/pay", page.buildUpon().clearQuery().build().toString());
        // The E-wallet item sends payType 6. productOrderNo is the game's order id, and authToken
        // is the logged-in token from ConfigManager.
        assertEquals("6", page.getQueryParameter("payType"));
        assertEquals("game-1", page.getQueryParameter("productOrderNo"));
        assertEquals(ConfigManager.INSTANCE.authToken(), page.getQueryParameter("authToken"));
        // Going back before any result reports cancel, with an empty server order and "user
        // cancel".
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        assertEquals("cancel game-1  user cancel", host.events.get(host.events.size() - 1));
    }

    @Test
    public void h5PageThatPaidReportsSuccessWithItsOrderOnClose() {
        host.startPayment("game-2", "gem_300");
        // Built directly with payType 5; the pending payment is game-2, started just before.
        HWPayActivity pay = Robolectric.buildActivity(HWPayActivity.class, new Intent().putExtra("payType", "5")).setup().get();
        WebView web = web(pay);
        // A page start carrying status=success and orderNo=QG7 records the success. It is reported
        // only when the page is closed, with QG7 as the server order.
        shadowOf(web).getWebViewClient().onPageStarted(web, host.server.url() + "/v1/page/pay?status=success&orderNo=QG7", null);
        pay.onBackPressed();
        assertEquals("paid game-2 QG7 gem_300", host.events.get(host.events.size() - 1));
    }

    @Test
    public void serverRouteSkipsTheList() {
        // othpyType 2 forwards to Pay469Activity and 4 forwards to HWPayActivity; neither shows
        // the list.
        host.routes().othpyType = "2";
        PayStartActivity picker = picker();
        GameHost.await(picker::isFinishing);
        assertEquals(Pay469Activity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

        host.routes().othpyType = "4";
        picker = picker();
        GameHost.await(picker::isFinishing);
        assertEquals(HWPayActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backCancelsAndServerErrorFailsWithDialog() {
        PayStartActivity picker = picker();
        GameHost.await(() -> ((LinearLayout) picker.findViewById(R.id.tv_discountPayment)).getChildCount() > 0);
        // The exit button finishes the picker and reports cancel just as the H5 page's back does.
        picker.findViewById(R.id.ib_exit).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("cancel game-1  user cancel", host.events.get(host.events.size() - 1));

        // Clearing the user data and token makes the pay check fail with "please log in first".
        // That failure comes both as an event and as a dialog.
        ConfigManager.INSTANCE.setUserData(null, "");
        PayStartActivity refused = picker();
        GameHost.await(refused::isFinishing);
        assertEquals("failed game-1  please log in first", host.events.get(host.events.size() - 1));
        assertEquals("please log in first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
