/*
 * Drives the login screen end to end under Robolectric. Each test opens SwitchAccountActivity
 * through QuickGameManager.login, fills in the fields of the fragment on screen and taps. It then
 * waits on the host's event list or on a dialog before checking ConfigManager's current user,
 * AccountStore and how often server routes were hit. GameHost supplies the game activity, the
 * server routes with their accounts and codes, and a lookup of the next started activity. The
 * helpers resolve views in whichever fragment currently fills qg_main_content, so after the screen
 * moves to another step they act on the new fragment.
 */
package com.torrora.android.sdk.switchaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.user.activity.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import accounts.AccountStore;
import app.auth.EmailLoginFragment;
import app.auth.InviteCodeFragment;
import app.auth.ResetPasswordFragment;
import standin.GameRoutes;
import testsupport.GameHost;
import udek.CallbackRegistry;
import udek.ConfigManager;

/** The login screen as QuickGameManager.login opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest {
    /**
     * Registered with the server routes in start; most tests log in with this pair.
     */
    private static final String EMAIL = "ann@ex.com";
    private static final String PW = "secret1";
    private GameHost host;
    private SwitchAccountActivity screen;

    /**
     * Every test gets a newly initialised host whose routes already know one account.
     */
    @Before
    public void start() throws Exception {
        host = new GameHost().init();
        host.routes().addAccount(EMAIL, PW);
    }

    @After
    public void stop() {
        // CallbackRegistry.INSTANCE is a singleton, so the trace listener set by the
        // switch-account test is cleared before the next test runs.
        CallbackRegistry.INSTANCE.setSwitchAccountEventTraceListener(null);
        host.stop();
    }

    /**
     * Builds the SwitchAccountActivity that login started from the game activity and ticks the
     * agreement, so later logins pass that check; a test that needs it unticked calls agree(false)
     * afterwards.
     */
    private void openLogin() {
        QuickGameManager.getInstance().login(host.game);
        screen = host.next(host.game, SwitchAccountActivity.class);
        agree(true);
    }

    /**
     * The fragment now in the main content container; it changes as the flow moves between login,
     * register, reset and invite-code steps.
     */
    private Fragment shown() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
    }

    /**
     * Generic so callers get the view type they assign to without a cast; throws if no fragment is
     * shown or its view is not created.
     */
    private <V extends View> V v(int id) {
        return shown().requireView().findViewById(id);
    }

    private void agree(boolean checked) {
        ((CheckBox) v(R.id.cb_agree)).setChecked(checked);
    }

    private void type(int id, String text) {
        ((EditText) v(id)).setText(text);
    }

    /** A tap, later than the login button's 800 ms debounce. */
    private void click(int id) {
        // Idling one second also runs any pending main-thread work, so taps made one after
        // another, like two logins in one test, each register.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v(id).performClick();
    }

    /**
     * Both fields are set before the tap so the button's handler reads the typed values.
     */
    private void login(String email, String password) {
        type(R.id.et_email, email);
        type(R.id.et_password, password);
        click(R.id.btn_login);
    }

    /**
     * The uid the routes assigned to this email must equal the uid of ConfigManager's current
     * user.
     */
    private void assertCurrent(String email) {
        assertEquals(host.routes().account(email).uid, ConfigManager.INSTANCE.userData().getUid());
    }

    /**
     * Null when no AlertDialog has been shown yet; otherwise the message as a string, so it can be
     * compared with equals inside await.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void loginMakesTheUserCurrentRemembersTheEmailAndGreets() {
        openLogin();
        login(EMAIL, PW);
        // Login finishes asynchronously; await polls until the host has recorded the login event.
        GameHost.await(() -> host.events.contains("login"));
        assertCurrent(EMAIL);
        // The email just used is expected first in the remembered account list.
        assertEquals(EMAIL, AccountStore.Companion.getInstance().getAccountInfo().getAccounts().get(0));
        DialogFragment greeting = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("login_success");
        assertEquals(EMAIL, ((TextView) greeting.requireView().findViewById(R.id.tv_userName)).getText().toString());
        // The screen stays open while the greeting dialog shows and finishes only after about a
        // second of main-looper time.
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());

        // Reopening the login screen shows the remembered email already filled in.
        openLogin();
        assertEquals(EMAIL, ((EditText) v(R.id.et_email)).getText().toString());
    }

    @Test
    public void uncheckedAgreementEmptyFieldsAndAWrongPasswordLogNobodyIn() {
        openLogin();
        agree(false);
        login(EMAIL, PW);
        // With the box unticked, the tap shows the agreement message instead of sending a login.
        assertEquals(screen.getString(R.string.sdk_agreement_content3), dialogMessage());

        agree(true);
        login(EMAIL, "");
        // An empty password is rejected before any request: the password route count is zero and
        // the button stays clickable.
        assertEquals(0, host.routes().count("/v1/user/loginByPassword"));
        assertTrue(v(R.id.btn_login).isClickable());

        login(EMAIL, "wrong-pw");
        // While the wrong-password request is in flight the button is unclickable; it becomes
        // clickable again once the error dialog shows.
        assertFalse(v(R.id.btn_login).isClickable());
        GameHost.await(() -> "wrong email or password".equals(dialogMessage()));
        assertTrue(v(R.id.btn_login).isClickable());
        assertFalse(host.events.contains("login"));
        // A failed login leaves no current user at all.
        assertNull(ConfigManager.INSTANCE.userData());
    }

    @Test
    public void registerWithTheCodeTheServerSent() {
        String email = "new@ex.com";
        openLogin();
        click(R.id.tv_register);
        // Runs the fragment transaction to the register form so its fields exist before being
        // typed into.
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.et_email, "not-an-email");
        click(R.id.btn_send_code);
        assertEquals(screen.getString(R.string.hw_error_email_invalid), dialogMessage());
        // The malformed email is caught locally, so the send-code route is never called.
        assertEquals(0, host.routes().count("/v1/user/sendCode"));

        type(R.id.et_email, email);
        click(R.id.btn_send_code);
        // The send-code button turns disabled once the server has answered, so the code for this
        // email exists when it is read below.
        GameHost.await(() -> !v(R.id.btn_send_code).isEnabled());
        // Reads back the registration code the routes generated for this email.
        type(R.id.et_code, host.routes().code(email, GameRoutes.CODE_REGISTER));
        type(R.id.et_password, "newpass1");
        click(R.id.btn_submit);
        GameHost.await(() -> host.events.contains("login"));
        assertCurrent(email);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        openLogin();
        click(R.id.tv_forgot);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.et_email, EMAIL);
        click(R.id.tv_submit);
        // Submitting the email on the forgot screen moves to ResetPasswordFragment once the server
        // replies.
        GameHost.await(() -> shown() instanceof ResetPasswordFragment);

        type(R.id.et_code, "123");
        type(R.id.et_password, "abc");
        // A three-character code and password keep submit unclickable, while the server's reset
        // code with "fresh-pw" make it clickable.
        assertFalse(v(R.id.tv_submit).isClickable());
        type(R.id.et_code, host.routes().code(EMAIL, GameRoutes.CODE_RESET));
        type(R.id.et_password, "fresh-pw");
        assertTrue(v(R.id.tv_submit).isClickable());
        click(R.id.tv_submit);
        // A successful reset returns to the email login fragment, where the new password is then
        // used.
        GameHost.await(() -> shown() instanceof EmailLoginFragment);

        login(EMAIL, "fresh-pw");
        GameHost.await(() -> host.events.contains("login"));
        assertCurrent(EMAIL);
    }

    @Test
    public void switchingToTheSameAccountIsRefusedAnotherOneReplacesIt() throws Exception {
        // Turns on the switchAccount flag in the product's init data; init runs again below so the
        // flag is picked up, then bob becomes the current user.
        host.routes().initData(GameRoutes.DEFAULT_PRODUCT).getJSONObject("flags").put("switchAccount", true);
        host.events.clear();
        host.init().loginAs("bob@ex.com", PW);
        // Cleared again so the login done by loginAs does not satisfy the later login checks.
        host.events.clear();
        List<String> trace = new ArrayList<>();
        // Only event names are kept, giving the order in which the switch flow reported them.
        CallbackRegistry.INSTANCE.setSwitchAccountEventTraceListener((event, message) -> trace.add(event));
        QuickGameManager.getInstance().enterUserCenter(host.game);
        UserCenterActivity center = host.next(host.game, UserCenterActivity.class);
        // Logout in the user center starts the login screen from the center activity, so the next
        // activity is taken from center, not the game.
        center.findViewById(R.id.tv_logoutAccount).performClick();
        screen = host.next(center, SwitchAccountActivity.class);
        agree(true);

        login("bob@ex.com", PW);
        // Logging in as the account already current is refused: the trace reports failed, a toast
        // explains, the screen stays open and the button is usable again.
        GameHost.await(() -> trace.contains("failed"));
        assertEquals(screen.getString(R.string.hw_user_has_logged), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(host.events.contains("login"));
        assertTrue(v(R.id.btn_login).isClickable());

        login(EMAIL, PW);
        GameHost.await(() -> host.events.contains("login"));
        assertCurrent(EMAIL);
        // The whole switch traced exactly one start, then the refused attempt, then the accepted
        // one.
        assertEquals("[start, failed, success]", trace.toString());
    }

    @Test
    public void anAccountThatNeedsAnInviteCodeLogsInWithAValidOne() {
        // Marks the account on the server so a password login stops at the invite-code step
        // without setting a current user.
        host.routes().account(EMAIL).needInviteCode = true;
        openLogin();
        login(EMAIL, PW);
        GameHost.await(() -> shown() instanceof InviteCodeFragment);
        assertNull(ConfigManager.INSTANCE.userData());

        type(R.id.et_code, "ABC");
        // "ABC" keeps submit disabled and "NOPE" enables it; the server then rejects "NOPE" with a
        // dialog and reports no login.
        assertFalse(v(R.id.tv_submit).isEnabled());
        type(R.id.et_code, "NOPE");
        assertTrue(v(R.id.tv_submit).isEnabled());
        click(R.id.tv_submit);
        GameHost.await(() -> "invalid invite code".equals(dialogMessage()));
        assertFalse(host.events.contains("login"));

        // The server accepts "WELCOME" and the login completes.
        type(R.id.et_code, "WELCOME");
        click(R.id.tv_submit);
        GameHost.await(() -> host.events.contains("login"));
        assertCurrent(EMAIL);
    }
}
