/*
 * Tests the delete-account flow. A tip fragment's yes button hides it and shows a confirm
 * fragment, whose delete button is enabled only when the input equals the confirmation phrase
 * exactly. The first two tests build TrashAccountActivity directly. The last two reach it from the
 * user center of a logged-in GameHost and check what the server's answer does to the session, the
 * host's event list and later logins. host is only set by deleteFromUserCenter, which is why
 * tearDown checks it for null.
 */
package com.torrora.android.sdk.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.account.ui.TrashAccountConfirmFragment;
import app.account.ui.TrashAccountTipFragment;
import testsupport.GameHost;
import udek.ConfigManager;

/** The delete-account screen as a game opens it: R, the resource apk and the androidx fragments together. */
@RunWith(RobolectricTestRunner.class)
public class TrashAccountActivityTest {
    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
    }

    /** Taps yes on the tip and returns the confirm screen's view. */
    private static View confirm(TrashAccountActivity activity) {
        // The tip is whatever fills the main content container when the activity starts.
        Fragment tip = activity.getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
        tip.requireView().findViewById(R.id.hw_btn_destroy_account_yes).performClick();
        // Runs the fragment transaction so the tip is hidden and the confirm fragment is attached.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isHidden());
        // The tip stays attached, only hidden, so the confirm fragment is found by type among all
        // fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrashAccountConfirmFragment) return f.requireView();
        }
        throw new AssertionError("no confirm screen");
    }

    @Test
    public void tipLeadsToConfirmWhoseDeleteWaitsForTheExactPhrase() {
        TrashAccountActivity activity = Robolectric.buildActivity(TrashAccountActivity.class).setup().get();
        View confirm = confirm(activity);
        View delete = confirm.findViewById(R.id.hw_btn_destroy_account_yes);
        EditText input = confirm.findViewById(R.id.et_input);
        assertFalse(delete.isEnabled());
        String phrase = activity.getString(R.string.hw_account_trash_content_confirm_input);
        // A single trailing space keeps delete disabled, so the match is not trimmed.
        input.setText(phrase + " ");
        assertFalse(delete.isEnabled());
        input.setText(phrase);
        assertTrue(delete.isEnabled());
    }

    @Test
    public void recreatedScreenStartsAgainAtTheTip() {
        ActivityController<TrashAccountActivity> screen = Robolectric.buildActivity(TrashAccountActivity.class).setup();
        confirm(screen.get());
        // After recreate only the tip fragment is present; the confirm step is not restored.
        screen.recreate();
        List<Fragment> shown = screen.get().getSupportFragmentManager().getFragments();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof TrashAccountTipFragment);
    }

    /** From the user center's trash row to the delete button of the confirm screen, with the phrase typed. */
    private TrashAccountActivity deleteFromUserCenter(boolean staleSession) throws Exception {
        host = new GameHost().init();
        host.loginAs("al@ex.io", "secret1");
        // Stores the same user data again with the token "stale-token", so the server refuses the
        // delete request while the user stays logged in.
        if (staleSession) ConfigManager.INSTANCE.setUserData(ConfigManager.INSTANCE.userData(), "stale-token");
        QuickGameManager.getInstance().enterUserCenter(host.game);
        UserCenterActivity center = host.next(host.game, UserCenterActivity.class);
        center.findViewById(R.id.ll_trash).performClick();
        TrashAccountActivity trash = host.next(center, TrashAccountActivity.class);
        View confirm = confirm(trash);
        ((EditText) confirm.findViewById(R.id.et_input)).setText(trash.getString(R.string.hw_account_trash_content_confirm_input));
        confirm.findViewById(R.id.hw_btn_destroy_account_yes).performClick();
        // Both outcomes end with the trash screen finishing, so this wait serves the success and
        // the failure test alike.
        GameHost.await(trash::isFinishing);
        return trash;
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        TrashAccountActivity trash = deleteFromUserCenter(false);
        assertEquals(trash.getString(R.string.hw_account_trash_success_content_1),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(ConfigManager.INSTANCE.userData());
        // Exactly init, login and logout were reported, in that order: a successful delete logs
        // the user out.
        assertEquals(List.of("init true ", "login", "logout"), host.events);
        // tryLogin returns the error text, here the server's refusal for the deleted account.
        assertEquals("wrong email or password", GameHost.tryLogin("al@ex.io", "secret1"));
    }

    @Test
    public void serverFailureClosesWithoutLoggingOut() throws Exception {
        deleteFromUserCenter(true);
        assertNotNull(ConfigManager.INSTANCE.userData());
        assertFalse(host.events.contains("logout"));
        // tryLogin returns an empty string here, since the refused delete left the account able to
        // log in.
        assertEquals("", GameHost.tryLogin("al@ex.io", "secret1"));
    }
}
