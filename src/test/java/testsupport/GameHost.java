/*
 * Builds the environment that SDK tests share. The constructor starts a StandInServer, points the
 * HTTP and open SDK base URLs at it, clears ConfigManager's user and the open SDK's login, and
 * creates a FragmentActivity to act as the game. The host then serves as the game's SDK and
 * payment callback, appending one short string to events per callback. init, loginAs and tests
 * wait on those entries through await, which keeps idling the Robolectric main looper while
 * network answers arrive from worker threads. Call stop at the end of a test to shut the server
 * down.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.util.UrlConfig;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.HttpCallback;
import com.torrora.android.sdk.http.HttpConfig;
import com.torrora.android.sdk.http.HttpError;
import com.torrora.android.sdk.http.SDKHttpUtils;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameRoutes;
import standin.StandInServer;
import udek.ConfigManager;
import user.UserManager;

/** The host's part in tests: the stand-in server, a game activity, and what the SDK reports to the game. */
public class GameHost implements QuickGameManager.SDKCallback, QuickGameManager.QGPaymentCallback {
    public final StandInServer server;
    public final FragmentActivity game;
    /**
     * Callback entries in arrival order, for the whole life of this host; loginAs only looks at
     * entries added after it starts.
     */
    public final List<String> events = new ArrayList<>();

    public GameHost() throws Exception {
        server = StandInServer.start();
        HttpConfig.setBaseUrl(server.url());
        UrlConfig.apiBaseUrl = server.url();
        UrlConfig.sdkBaseUrl = server.url();
        // Clears any user left in ConfigManager, so a test starts logged out.
        ConfigManager.INSTANCE.setUserData(null, "");
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GarveVioOpenSDK.logout(game); // no open SDK user or payment token from an earlier test's server
    }

    public GameRoutes routes() {
        return server.game();
    }

    /** QuickGameManager.init with the default product; waits for onInitFinished. */
    public GameHost init() {
        QuickGameManager.getInstance().init(game, GameRoutes.DEFAULT_PRODUCT, this);
        await(() -> events.stream().anyMatch(e -> e.startsWith("init")));
        return this;
    }

    /** Registers the account (when new) and logs it in on the login screen that QuickGameManager.login opens. */
    public String loginAs(String email, String password) {
        // An account that already exists is not added again and keeps the password it was first
        // given, so calling this again with another password for the same email would not log in.
        if (routes().account(email) == null) routes().addAccount(email, password);
        // Remembers the event count, so a "login" entry from an earlier login cannot end the wait
        // below.
        int before = events.size();
        QuickGameManager.getInstance().login(game);
        // QuickGameManager.login must have started SwitchAccountActivity; next checks that and
        // builds the activity, and the form is filled in its content view.
        View form = next(game, SwitchAccountActivity.class).findViewById(R.id.qg_main_content);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the login button's debounce
        form.findViewById(R.id.btn_login).performClick();
        await(() -> events.subList(before, events.size()).contains("login"));
        // After the "login" event, the uid is read from ConfigManager, where the finished login
        // stored the user.
        return ConfigManager.INSTANCE.userData().getUid();
    }

    /** The game pays for one product (PayManager.startPayment, which starts the pay-method picker). */
    public void startPayment(String gameOrderId, String goodsId) {
        com.torrora.android.sdk.bean.QGOrderInfo order = new com.torrora.android.sdk.bean.QGOrderInfo();
        order.setProductOrderId(gameOrderId);
        order.setGoodsId(goodsId);
        // Every payment here is 0.99 USD; only the order id and goods id vary.
        order.setAmount(0.99);
        order.setSuggestCurrency("USD");
        com.torrora.android.sdk.pay.PayManager.getInstance().startPayment(game, order, new com.torrora.android.sdk.bean.QGRoleInfo());
    }

    /** Makes a stand-in account (a guest, another login type) the current user, as a finished login does. */
    public String loginAs(GameRoutes.Account account) {
        UserManager.getInstance().onLoginAnswer(routes().login(account));
        com.torrora.android.sdk.QGSdkManager.getInstance().switchUser(UserManager.getInstance().getCurrentLogin());
        return ConfigManager.INSTANCE.userData().getUid();
    }

    /** Posts a password login as the login screen does: the server's error message, or "" when it succeeds. */
    public static String tryLogin(String email, String password) {
        // out[0] stays null until an answer arrives; success stores "" so that it differs from
        // null and ends the wait, while a failure stores the server's message.
        String[] out = {null};
        java.util.Map<String, Object> form = new java.util.HashMap<>();
        form.put("email", email);
        form.put("password", password);
        SDKHttpUtils.post("/v1/user/loginByPassword", form, new HttpCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) { out[0] = ""; }
            @Override public void onFailed(HttpError error) { out[0] = error.getMessage(); }
        });
        await(() -> out[0] != null);
        return out[0];
    }

    /**
     * Takes the next activity started from the given one, which Robolectric removes from its
     * queue. It fails when none was started or when its class differs from the one asked for. It
     * then builds and sets up that activity from the same intent, so its extras reach it.
     */
    public <T extends Activity> T next(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until the condition holds (network answers arrive from worker threads). */
    public static void await(BooleanSupplier condition) {
        // Waits at most 10 seconds, then fails the test with "timed out"; the condition is checked
        // again about every 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper, where network answers from worker threads
            // deliver their callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One more idle after the condition holds runs any work that the last callback posted,
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        server.stop();
    }

    /**
     * Each callback adds a fixed prefix, such as "login" or "init true null", which init, loginAs
     * and the tests match on.
     */
    @Override public void onLoginFinished(QGUserData user, QGUserHolder holder) { events.add("login"); }
    @Override public void onLogout() { events.add("logout"); }
    @Override public void onInitFinished(boolean success, String error) { events.add("init " + success + " " + error); }
    @Override public void onGooglePlaySub(String productId, String profileId, boolean renewing, boolean consumed) { events.add("sub"); }

    // As the pay callback (CallbackRegistry.INSTANCE.setPaymentCallback(host)).
    @Override public void onPaySuccess(String orderId, String qkOrderNo, String goodsId, String extras) { events.add("paid " + orderId + " " + qkOrderNo + " " + goodsId); }
    @Override public void onPayCancel(String orderId, String qkOrderNo, String message) { events.add("cancel " + orderId + " " + qkOrderNo + " " + message); }
    @Override public void onPayFailed(String orderId, String qkOrderNo, String message) { events.add("failed " + orderId + " " + qkOrderNo + " " + message); }
}
