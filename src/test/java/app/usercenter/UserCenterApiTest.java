/*
 * Checks the user center entry against a logged-in session: each of the four menu rows closes the
 * menu and does its action, opening the center, opening the service page, calling the customer
 * service callback or logging out. A guest's logout goes through a bind-help dialog, and with
 * userCenterMenuEnabled off showUserCenter shows no new dialog.
 */
package app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.user.activity.UserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import testsupport.GameHost;
import udek.CallbackRegistry;
import udek.ConfigHolder;
import udek.ConfigManager;

/** The user center menu (items 1 to 4) and the entry's close event. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterApiTest {
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly initialised host, before any login.
        host = new GameHost().init();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the menu and taps the row with this id (1 to 4). */
    private void tap(int id) {
        // Each tap reopens the menu; rows are its view's children in order, so row id maps to
        // child index id - 1.
        UserCenterEntry.INSTANCE.showUserCenter(host.game);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) shadowOf(menu).getView()).getChildAt(id - 1).performClick();
        // A tapped row must also dismiss the menu.
        assertFalse(menu.isShowing());
    }

    @Test
    public void menuItemsOpenTheCenterAndLogOut() throws Exception {
        host.loginAs("al@ex.io", "secret1");
        tap(1);
        UserCenterActivity center = host.next(host.game, UserCenterActivity.class);
        // Starting the center again while one is open finishes the open one.
        UserCenterEntry.INSTANCE.startUserCenter(host.game);
        assertTrue(center.isFinishing());

        tap(2);
        // Row 2 starts a web page whose url extra is the service page of the test server.
        assertEquals(host.server.url() + "/v1/page/service", shadowOf(host.game).getNextStartedActivity().getStringExtra("url"));

        boolean[] service = {false};
        // Row 3 only calls the registered callback; a one-element array lets the lambda record it.
        CallbackRegistry.INSTANCE.setCustomerServiceCallback(() -> service[0] = true);
        tap(3);
        assertTrue(service[0]);

        tap(4);
        // Row 4 clears the session and adds a logout event after the init and login events.
        assertNull(ConfigManager.INSTANCE.userData());
        assertEquals(List.of("init true ", "login", "logout"), host.events);
    }

    @Test
    public void guestGetsTheBindDialogAndDisabledMenuShowsNothing() {
        host.loginAs(host.routes().addGuest());
        // For a guest, row 4 shows the bind-help dialog first and keeps the user until its left
        // button is pressed.
        tap(4);
        Dialog bindHelp = ShadowDialog.getLatestDialog();
        assertNotNull(ConfigManager.INSTANCE.userData());
        bindHelp.findViewById(R.id.dialog_left_btn).performClick();
        assertNull(ConfigManager.INSTANCE.userData());
        assertTrue(host.events.contains("logout"));

        // With the menu switch off, nothing new opens, so the latest dialog is still the bind-help
        // one.
        ConfigHolder.config.setUserCenterMenuEnabled(false);
        UserCenterEntry.INSTANCE.showUserCenter(host.game);
        assertSame(bindHelp, ShadowDialog.getLatestDialog());
    }
}
