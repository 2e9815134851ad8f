/*
 * Checks the result VKLoginHelper returns to the game activity that started it. VKID.answer
 * decides how the sign-in callback is answered, and while it is null the sign-in is refused.
 * signIn starts the helper, checks the request code and builds the started helper. It waits until
 * the helper finishes and returns its shadow, so each test reads the result code and intent.
 */
package com.torrora.android.sdk.thirdlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.torrora.android.sdk.base.BaseActivity;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.GameHost;

/** VK login: the caller starts VKLoginHelper for a result and gets fail, OK with uid/token, or cancel. */
@RunWith(RobolectricTestRunner.class)
public class VKLoginHelperTest {
    private final GameHost host;

    /**
     * The host is built without init; these tests only use its game activity.
     */
    public VKLoginHelperTest() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        // VKID.answer is static, so it is reset to null to restore the refusal path for the next
        // test.
        VKID.answer = null;
        host.stop();
    }

    private ShadowActivity signIn() {
        VKLoginHelper.start(host.game);
        assertEquals(VKLoginHelper.RC_VK_LOGIN, shadowOf(host.game).peekNextStartedActivityForResult().requestCode);
        VKLoginHelper vk = host.next(host.game, VKLoginHelper.class);
        // The helper finishes itself once the answer arrives; waiting on isFinishing makes sure
        // the result is set before it is read.
        GameHost.await(vk::isFinishing);
        return shadowOf(vk);
    }

    @Test
    public void standInRefusesSoCallerGetsFailureWithMessage() {
        ShadowActivity vk = signIn();
        assertEquals(BaseActivity.RESULT_FAIL, vk.getResultCode());
        assertEquals("VK ID sign-in is not available here", vk.getResultIntent().getStringExtra(BaseActivity.EXTRA_MESSAGE));
    }

    @Test
    public void successReturnsUidAndTokenAndCancelReturnsCancel() {
        VKID.answer = cb -> cb.onSuccess(new AccessToken("vk-token", 42L));
        ShadowActivity vk = signIn();
        assertEquals(Activity.RESULT_OK, vk.getResultCode());
        assertEquals(42L, vk.getResultIntent().getLongExtra("uid", 0));
        assertEquals("vk-token", vk.getResultIntent().getStringExtra("token"));

        // A cancel arrives through onFail as a Canceled value, yet it maps to RESULT_CANCELED with
        // no error message.
        VKID.answer = cb -> cb.onFail(new VKIDAuthFail.Canceled("closed"));
        vk = signIn();
        assertEquals(Activity.RESULT_CANCELED, vk.getResultCode());
        assertTrue(vk.getResultIntent() == null || !vk.getResultIntent().hasExtra(BaseActivity.EXTRA_MESSAGE));
    }
}
