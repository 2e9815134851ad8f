/*
 * Tests binding from the user center's bind rows. Each row is started for request code 507, and
 * its result goes back to the user center. setUp logs in a new guest and registers a bind callback
 * that records the uid, the changed flag and the bound email into told. The email test fills the
 * two-step form. The VK test chains three screens: the bind screen starts VKLoginHelper for a
 * result, and that failure flows back through the bind screen. The test relays each result by hand
 * with receiveResult.
 */
package com.torrora.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.base.BaseActivity;
import com.torrora.android.sdk.http.bean.UserData;
import com.torrora.android.sdk.thirdlogin.VKLoginHelper;
import com.torrora.android.sdk.user.activity.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.GameHost;
import udek.CallbackRegistry;
import udek.ConfigManager;

/** Binding from the user center's bind rows (request 507 back to the user center). */
@RunWith(RobolectricTestRunner.class)
public class ThirdBindHelpActivityTest {
    private GameHost host;
    private UserCenterActivity center;
    /**
     * Collects one line per bind callback; each test has a fresh list because JUnit builds a new
     * instance per test.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new GameHost().init();
        CallbackRegistry.INSTANCE.setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
            @Override public void onBindInfoChanged(String uid, boolean changed, UserData.BindInfo info) {
                told.add(uid + " " + changed + " " + info.getBindEmail().getOtherAccountName());
            }
        });
        // A new guest has no bound email, so the email row starts as "Bind".
        host.loginAs(host.routes().addGuest());
        QuickGameManager.getInstance().enterUserCenter(host.game);
        center = host.next(host.game, UserCenterActivity.class);
    }

    @After
    public void tearDown() {
        // The bind-failed listener is registry-wide state, so it is cleared before the next test
        // registers its own.
        CallbackRegistry.INSTANCE.setBindFailedListener(null);
        host.stop();
    }

    /** Taps a bind row and builds the screen it starts for result 507. */
    private ShadowActivity.IntentForResult tapBind(int row) {
        center.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(507, started.requestCode);
        return started;
    }

    @Test
    public void emailBindUpdatesTheRowAndTellsTheGame() {
        assertEquals("Bind", ((TextView) center.findViewById(R.id.tv_email_bind)).getText().toString());
        ShadowActivity.IntentForResult started = tapBind(R.id.tv_email_bind);
        ThirdBindHelpActivity bind = Robolectric.buildActivity(ThirdBindHelpActivity.class, started.intent).setup().get();
        ViewGroup step = (ViewGroup) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0);
        // The first step's group: child 1 is the email field, and child 2 is the button that sends
        // the code.
        step = (ViewGroup) step.getChildAt(0);
        ((EditText) step.getChildAt(1)).setText("bo@ex.io");
        step.getChildAt(2).performClick();
        // The second step exists only once tv_submit can be found, which happens after the
        // send-code request returns.
        GameHost.await(() -> bind.findViewById(R.id.tv_submit) != null);

        ((EditText) bind.findViewById(R.id.et_code)).setText(host.routes().code("bo@ex.io", 2));
        ((EditText) bind.findViewById(R.id.et_password)).setText("secret1");
        bind.findViewById(R.id.tv_submit).performClick();
        GameHost.await(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        // Hands the bind screen's result to the user center under the started intent, as the
        // system would on return.
        shadowOf(center).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        // The callback fires once, with the current uid, true and the new address; the rows then
        // show the address and offer a password change.
        assertEquals(List.of(ConfigManager.INSTANCE.userData().getUid() + " true bo@ex.io"), told);
        assertEquals("Email ( bo@ex.io )", ((TextView) center.findViewById(R.id.tv_email)).getText().toString());
        assertEquals("Change password", ((TextView) center.findViewById(R.id.tv_email_bind)).getText().toString());
        // An empty reply means the login succeeded with the password set during the bind.
        assertEquals("", GameHost.tryLogin("bo@ex.io", "secret1"));
    }

    @Test
    public void thirdPartyBindReportsTheSignInFailure() {
        List<String> failures = new ArrayList<>();
        CallbackRegistry.INSTANCE.setBindFailedListener(failures::add);
        ShadowActivity.IntentForResult started = tapBind(R.id.tv_vk_bind);
        ThirdBindHelpActivity bind = Robolectric.buildActivity(ThirdBindHelpActivity.class, started.intent).setup().get();
        // On setup, the bind screen starts the VK sign-in for a result right away.
        ShadowActivity.IntentForResult signIn = shadowOf(bind).getNextStartedActivityForResult();
        VKLoginHelper vk = Robolectric.buildActivity(VKLoginHelper.class, signIn.intent).setup().get();
        // The VK helper refuses on its own and finishes asynchronously with RESULT_FAIL and a
        // message.
        GameHost.await(vk::isFinishing);
        Intent refusal = shadowOf(vk).getResultIntent();
        assertEquals(BaseActivity.RESULT_FAIL, shadowOf(vk).getResultCode());

        // On receiving that failure, the bind screen finishes with RESULT_FAIL. It shows the
        // message as a toast, passes it to the failure listener and copies it into its own result.
        shadowOf(bind).receiveResult(signIn.intent, BaseActivity.RESULT_FAIL, refusal);
        assertTrue(bind.isFinishing());
        assertEquals(BaseActivity.RESULT_FAIL, shadowOf(bind).getResultCode());
        String message = refusal.getStringExtra(BaseActivity.EXTRA_MESSAGE);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(message), failures);
        assertEquals(message, shadowOf(bind).getResultIntent().getStringExtra(BaseActivity.EXTRA_MESSAGE));
        // A failed bind never calls the bind-info callback.
        assertTrue(told.isEmpty());
    }
}
