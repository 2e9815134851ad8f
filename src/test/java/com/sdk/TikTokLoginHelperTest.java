/*
 * Tests the TikTok login helper activity that the game's activity starts for a result. signIn
 * calls the static start method and takes the intent that was started for a result. It builds the
 * helper from that same intent, so the helper sees what a real launch would carry. AuthApi.opens
 * is a static switch shared by all tests. When it is off, the helper finishes at once with a
 * failure. When it is on, the helper waits for a redirect that arrives through newIntent.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tiktok.open.sdk.auth.AuthApi;
import com.torrora.android.sdk.base.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import testsupport.GameHost;

/** TikTok login: TikTokLoginHelper with oauth.LoginFlow, started for a result; the redirect comes to onNewIntent. */
@RunWith(RobolectricTestRunner.class)
public class TikTokLoginHelperTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own GameHost
     * from the constructor.
     */
    private final GameHost host;

    public TikTokLoginHelperTest() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        // The static flag outlives the test in the same JVM, so it is reset here to put the next
        // test back on the refusing path.
        AuthApi.opens = false;
        host.stop();
    }

    private ActivityController<TikTokLoginHelper> signIn() {
        TikTokLoginHelper.start(host.game);
        Intent started = shadowOf(host.game).getNextStartedActivityForResult().intent;
        // Checks that start launched this helper class and not some other screen before the test
        // builds it.
        assertEquals(TikTokLoginHelper.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TikTokLoginHelper.class, started).setup();
    }

    @Test
    public void standInRefusesSoCallerGetsFailureWithMessage() {
        TikTokLoginHelper tt = signIn().get();
        // With opens left false, setup alone makes the helper refuse and finish, and the reason
        // travels back in EXTRA_MESSAGE.
        assertTrue(tt.isFinishing());
        assertEquals(BaseActivity.RESULT_FAIL, shadowOf(tt).getResultCode());
        assertEquals("TikTok authorization is not available",
                shadowOf(tt).getResultIntent().getStringExtra(BaseActivity.EXTRA_MESSAGE));
    }

    @Test
    public void redirectWithCodeReturnsTokenAndVerifierAndDeniedReturnsCancel() {
        AuthApi.opens = true;
        ActivityController<TikTokLoginHelper> c = signIn();
        assertFalse(c.get().isFinishing());
        // The redirect has to echo the state of the request the helper just sent, so the test
        // reads it back from AuthApi.lastRequest.
        String state = AuthApi.lastRequest.state;
        c.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://game.example/tiktok?code=C1&state=" + state + "&scopes=user.info.basic")));
        ShadowActivity tt = shadowOf(c.get());
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_OK, tt.getResultCode());
        // The authorization code C1 is returned under Access_Token, together with the 64-character
        // code verifier generated for the same request.
        assertEquals("C1", tt.getResultIntent().getStringExtra("Access_Token"));
        assertEquals(AuthApi.lastRequest.codeVerifier, tt.getResultIntent().getStringExtra("Code_Verifier"));
        assertEquals(64, AuthApi.lastRequest.codeVerifier.length());

        // A second sign-in with opens still true receives error=access_denied and no code, and the
        // helper answers RESULT_CANCELED instead of failing.
        c = signIn();
        c.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://game.example/tiktok?error=access_denied&error_description=closed")));
        assertTrue(c.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
    }
}
