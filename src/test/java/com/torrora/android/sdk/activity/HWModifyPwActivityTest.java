/*
 * Tests the password change screen that opens from the bound-email row in the user center. submit
 * reads the form by child position: index 1 is the old password, 2 the new password and 3 the
 * submit button. Three submissions run in order on the same screen. First comes a new password too
 * short to pass the local check. Next comes a wrong old password, which the server rejects. Last
 * comes a valid change, after which logins are tried with both passwords.
 */
package com.torrora.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.user.activity.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.GameHost;

/** The bound email row's password change, checked by logging in afterwards. */
@RunWith(RobolectricTestRunner.class)
public class HWModifyPwActivityTest {
    private GameHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Depends on the form's child order; a change in the layout's order would fill the wrong
     * fields.
     */
    private static void submit(ViewGroup form, String oldPassword, String newPassword) {
        ((EditText) form.getChildAt(1)).setText(oldPassword);
        ((EditText) form.getChildAt(2)).setText(newPassword);
        form.getChildAt(3).performClick();
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        host = new GameHost().init();
        host.loginAs("al@ex.io", "secret1");
        QuickGameManager.getInstance().enterUserCenter(host.game);
        UserCenterActivity center = host.next(host.game, UserCenterActivity.class);
        center.findViewById(R.id.tv_email_bind).performClick();
        HWModifyPwActivity screen = host.next(center, HWModifyPwActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);

        submit(form, "secret1", "short");
        assertEquals(screen.getString(R.string.hw_error_password_invalid), ShadowToast.getTextOfLatestToast());
        // No call reached /v1/user/changePassword, which proves the too-short password was caught
        // on the device before any request.
        assertEquals(0, host.routes().count("/v1/user/changePassword"));

        submit(form, "wrong-old", "secret2");
        // The server's refusal is shown asynchronously as a dialog, and the screen stays open so
        // the next submit reuses the same form.
        GameHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("the old password is wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());

        submit(form, "secret1", "secret2");
        GameHost.await(screen::isFinishing);
        // tryLogin returns the error text, or an empty string on success, so only the new password
        // now works.
        assertEquals("wrong email or password", GameHost.tryLogin("al@ex.io", "secret1"));
        assertEquals("", GameHost.tryLogin("al@ex.io", "secret2"));
    }
}
