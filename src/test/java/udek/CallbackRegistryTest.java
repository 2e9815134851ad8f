/*
 * Checks that CallbackRegistry passes the SDK the callbacks set on it. A payment callback receives
 * HWPayActivity's failure for an order with an empty H5 pay URL. The SDK callback receives logout
 * until it is set to null; after that the registry returns a DefaultSdkCallback and the host
 * records nothing more.
 */
package udek;

import static org.junit.Assert.assertEquals;

import com.torrora.android.sdk.QGSdkManager;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.activity.HWPayActivity;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.pay.PayManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.GameHost;

/** The set callbacks are the ones the SDK calls; a cleared one falls back to the no-op default. */
@RunWith(RobolectricTestRunner.class)
public class CallbackRegistryTest {
    private final GameHost host;

    public CallbackRegistryTest() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        // Clears the SDK callback so a later test cannot reach this host through the registry.
        CallbackRegistry.INSTANCE.setSdkCallback(null);
        host.stop();
    }

    @Test
    public void setCallbacksAreCalledAndClearedSdkCallbackFallsBack() {
        List<String> payments = new ArrayList<>();
        CallbackRegistry.INSTANCE.setPaymentCallback(new QuickGameManager.QGPaymentCallback() {
            public void onPaySuccess(String order, String qkOrder, String goods, String extras) { payments.add("success"); }
            public void onPayCancel(String order, String qkOrder, String message) { payments.add("cancel"); }
            public void onPayFailed(String order, String qkOrder, String message) { payments.add("failed " + order + " " + message); }
        });
        QGOrderInfo order = new QGOrderInfo();
        order.setProductOrderId("game-1");
        PayManager.getInstance().setOrderInfo(order);
        // With an empty H5 pay URL, setting up HWPayActivity fails the payment at once with "no H5
        // pay url", which reaches the registered payment callback with the game order id.
        PayManager.getInstance().h5PayUrl = "";
        Robolectric.buildActivity(HWPayActivity.class).setup();
        assertEquals(List.of("failed game-1 no H5 pay url"), payments);

        CallbackRegistry.INSTANCE.setSdkCallback(host);
        QGSdkManager.getInstance().logout(host.game);
        assertEquals(List.of("logout"), host.events);
        // After clearing, the second logout adds nothing to host.events, so the list still holds
        // only the first "logout".
        CallbackRegistry.INSTANCE.setSdkCallback(null);
        QGSdkManager.getInstance().logout(host.game);
        assertEquals(List.of("logout"), host.events);
        assertEquals(DefaultSdkCallback.class, CallbackRegistry.INSTANCE.getSdkCallback().getClass());
    }
}
