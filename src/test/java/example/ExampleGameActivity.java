/*
 * Serves as the game's activity in ExampleGame: it receives SDK and payment callbacks and turns
 * each into one report line, printed and appended to reports, which the test reads to know when a
 * step has finished.
 */
package example;

import androidx.fragment.app.FragmentActivity;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

import java.util.ArrayList;
import java.util.List;

/** A game's activity: it hears what the SDK reports and prints it. */
public class ExampleGameActivity extends FragmentActivity
        implements QuickGameManager.SDKCallback, QuickGameManager.QGPaymentCallback {
    /**
     * Filled in callback order; ExampleGame checks its last entry.
     */
    public final List<String> reports = new ArrayList<>();
    /**
     * Set on each login to the user just logged in.
     */
    public QGUserData user;

    void report(String line) {
        System.out.println(line);
        reports.add(line);
    }

    @Override public void onInitFinished(boolean success, String error) {
        // Success gives "init: true", which the test waits for; failure adds the error in
        // parentheses.
        report("init: " + success + (success ? "" : " (" + error + ")"));
    }

    @Override public void onLoginFinished(QGUserData user, QGUserHolder holder) {
        this.user = user;
        report("login: uid=" + user.getUid() + " name=" + user.getUserName());
    }

    @Override public void onLogout() { report("logout"); }

    @Override public void onGooglePlaySub(String productId, String profileId, boolean renewing, boolean consumed) {
        report("subscription: " + productId);
    }

    /**
     * Every payment line starts with "payment:", which the test waits on; only success adds
     * "success" right after it.
     */
    @Override public void onPaySuccess(String productOrderId, String qkOrderNo, String goodsId, String extras) {
        report("payment: success order=" + productOrderId + " sdkOrder=" + qkOrderNo + " goods=" + goodsId);
    }

    @Override public void onPayCancel(String orderId, String qkOrderNo, String message) {
        report("payment: cancelled order=" + orderId);
    }

    @Override public void onPayFailed(String orderId, String qkOrderNo, String message) {
        report("payment: failed order=" + orderId + " (" + message + ")");
    }
}
