/*
 * Runs a whole game session in one test the way a game would. It starts the server, points the
 * SDK's and the open SDK's base URLs at it and registers an account. It then inits, logs in, opens
 * the user center and pays. Each step calls into the SDK, then waits in await for
 * ExampleGameActivity to report the result. next builds whichever activity the previous screen
 * started, so the flow continues on it.
 */
package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvevio.opensdk.util.UrlConfig;
import com.garvevio.opensdk.view.WebDialogLayout;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.http.HttpConfig;
import com.torrora.android.sdk.pay.PayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import login.PaymentWebFragment;
import standin.GameRoutes;
import standin.StandInServer;
import udek.CallbackRegistry;

/** The example game: init, login, user center and a payment against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() {
        StandInServer server = StandInServer.start();
        // HttpConfig and both UrlConfig addresses are set so SDK and open SDK requests reach this
        // server.
        HttpConfig.setBaseUrl(server.url());
        UrlConfig.apiBaseUrl = server.url();
        UrlConfig.sdkBaseUrl = server.url();
        server.game().addAccount("player@example.com", "secret123");

        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // The game activity receives payment results here and is passed to init as both context
        // and callback.
        CallbackRegistry.INSTANCE.setPaymentCallback(game);
        QuickGameManager.getInstance().init(game, GameRoutes.DEFAULT_PRODUCT, game);
        await("init", () -> game.reports.contains("init: true"));

        // login: the player fills and submits the login screen
        QuickGameManager.getInstance().login(game);
        Activity login = next(game);
        View form = login.findViewById(R.id.qg_main_content);
        ((EditText) form.findViewById(R.id.et_email)).setText("player@example.com");
        ((EditText) form.findViewById(R.id.et_password)).setText("secret123");
        CheckBox agree = form.findViewById(R.id.cb_agree);
        // The agreement box may be hidden; it is ticked only when shown and not yet checked, so
        // the login tap is not stopped by it.
        if (agree.getVisibility() == View.VISIBLE && !agree.isChecked()) agree.performClick();
        form.findViewById(R.id.btn_login).performClick();
        // Waits for the latest report to be the login line, not merely for any new report.
        await("login", () -> last(game).startsWith("login:"));

        QuickGameManager.getInstance().enterUserCenter(game);
        Activity center = next(game);
        game.report("user center: shown (nickname " + ((TextView) center.findViewById(R.id.tv_nick_name)).getText() + ")");

        // a payment, paid with the official method on the open SDK's check-out page
        QGOrderInfo order = new QGOrderInfo();
        order.setProductOrderId("game-order-1");
        order.setGoodsId("gems_100");
        order.setOrderSubject("100 gems");
        // An order of 0.99 in the suggested currency USD for the goods id "gems_100".
        order.setAmount(0.99);
        order.setSuggestCurrency("USD");
        QGRoleInfo role = new QGRoleInfo();
        role.setServerId("1");
        role.setRoleId("hero-1");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        PayManager.getInstance().startPayment(game, order, role);
        Activity picker = next(game);
        View official = picker.findViewById(R.id.tv_official_pay);
        // The picker's root becomes visible once its payment methods have loaded; only then is the
        // official method tapped.
        await("payment methods", () -> picker.findViewById(R.id.fl_root).getVisibility() == View.VISIBLE);
        official.performClick();
        Activity pay = next(picker);
        // The check-out activity uses the platform FragmentManager, so the page fragment is looked
        // up there rather than in androidx.
        await("check-out page", () -> pay.getFragmentManager().findFragmentByTag(PaymentWebFragment.TAG) != null);
        WebView page = ((WebDialogLayout) pay.getFragmentManager().findFragmentByTag(PaymentWebFragment.TAG).getView()).getWebView();
        // the page's result URL after the player pays
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                server.url() + "/payment/pay/result?status=success&cpOrderId=" + order.getQkOrderNo());
        await("payment", () -> last(game).startsWith("payment:"));
        assertTrue(last(game), last(game).startsWith("payment: success"));
        server.stop();
    }

    /**
     * The last report, or "" when there is none, so startsWith checks never fail on an empty list.
     */
    private static String last(ExampleGameActivity game) {
        return game.reports.isEmpty() ? "" : game.reports.get(game.reports.size() - 1);
    }

    /**
     * Takes the next intent started from this activity, builds and sets up its class with that
     * intent, and fails the test if nothing was started.
     */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen opened", intent != null);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls for up to 10 seconds. Each round runs queued main-looper tasks, then sleeps 10 ms so
     * background threads can post results. A final idle runs work queued just as the condition
     * became true.
     */
    private static void await(String step, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue(step + " did not finish", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
