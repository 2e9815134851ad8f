/*
 * Runs SdkAuth and LicenseChecker against the OpenSdkRoutes of a local server, whose State counts
 * requests and holds users, tokens and purchases. It covers the sync call that stores store,
 * payment and sso URLs and can log out a stale login, the upgrade dialog for an outdated GarveVio,
 * a single auth token request shared by concurrent callers, and a licence refusal that is cached
 * after one request.
 */
package com.garvevio.opensdk.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.garvevio.opensdk.LicenseChecker;
import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.SdkUser;
import com.garvevio.opensdk.common.GarveVioCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import standin.OpenSdkRoutes;
import testsupport.GameHost;

/** Sync and upgrade, the payment auth token and the licence check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SdkAuthTest {
    private GameHost host;
    private OpenSdkRoutes.State server;

    static class Cb implements GarveVioCallback {
        String ok, err;
        @Override public void onSuccess(String data) { ok = String.valueOf(data); }
        @Override public void onError(String e) { err = e; }
        boolean done() { return ok != null || err != null; }
    }

    /**
     * Successes and errors here are JSON strings with a numeric code.
     */
    static int code(String error) throws Exception {
        return new JSONObject(error).getInt("code");
    }

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        server = OpenSdkRoutes.state(host.server);
        AppConfig.encVersion = null;
        AppConfig.init(host.game);
        AppConfig.getConfig().setAppSecret("secret1");
        AppConfig.getConfig().setUserInfo(new SdkUser("u1", "tok1", "play1"));
        AppConfig.getConfig().setUserId("u1");
        AppConfig.getConfig().setAccessToken("");
        // Licence state, tokens and URL lists are static, so each test starts with them cleared.
        AppConfig.licensed = false;
        AppConfig.hadCheckToken = false;
        UrlConfig.primaryUrls.clear();
        UrlConfig.secondaryUrls.clear();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void syncStoresUrlsOnceAndResetLogsOut() throws Exception {
        // The stored login was issued at 1 and the server revokes logins issued before 2, so the
        // sync answer asks for a reset.
        PrefsStore.saveLoginJson(host.game, "{\"data\":{\"issued\":1}}");
        server.revokedBefore = 2;
        Cb first = new Cb();
        SdkAuth.loginAsync(first, host.game);
        GameHost.await(first::done);
        assertEquals(200, code(first.ok));
        String base = host.server.url();
        assertTrue(AppConfig.storeAppId > 1000);
        assertEquals(base + "/store/apps/" + AppConfig.storeAppId, AppConfig.storeUrl);
        assertEquals(base + "/web/check-out", UrlConfig.paymentUrl);
        assertEquals(base + "/sso", UrlConfig.ssoUrl);
        // The base URL is also kept as the backup URL in PrefsStore.
        assertEquals(base, PrefsStore.getUrlBak());
        // the stored login was issued before the revocation: reset=1 logged the user out
        assertNull(PrefsStore.getLoginJson());
        assertNull(AppConfig.getUser().getUserId());

        Cb second = new Cb();
        // A second sync makes another request but does not add the base URL to either list again.
        SdkAuth.checkSyncAndUpdate(second, host.game);
        GameHost.await(second::done);
        assertEquals(200, code(second.ok));
        assertEquals(2, server.count("/sync"));
        assertEquals(1, Collections.frequency(UrlConfig.primaryUrls, base));
        assertEquals(1, Collections.frequency(UrlConfig.secondaryUrls, base));
    }

    @Test
    public void outdatedGarveVioShowsUpgradeAndInstallReportsError() throws Exception {
        // A minimum GarveVio version of 5 makes the check show an upgrade dialog and hold the
        // callback.
        server.minGarveVioVersion = 5;
        Cb cb = new Cb();
        SdkAuth.checkSyncAndUpdate(cb, host.game);
        // The check answers asynchronously, so the test waits for the dialog to appear.
        GameHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(cb.done());
        // Pressing upgrade opens the latest-version page and ends the call with error code 1000.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, code(cb.err));
        assertEquals(host.server.url() + "/garvevio/latest",
                shadowOf(host.game).getNextStartedActivity().getDataString());
    }

    @Test
    public void concurrentCallersShareOneTokenRequest() throws Exception {
        String purchase = server.addPurchase("u1", "gem_60", "dev");
        Cb a = new Cb(), b = new Cb();
        // Both calls start before any token arrives, and they must share one /payment/auth
        // request.
        SdkAuth.ensureAuthToken(a);
        SdkAuth.fetchWithAuth(b, purchase);
        GameHost.await(() -> a.done() && b.done());
        assertEquals(1, server.count("/payment/auth"));
        // The server maps the new access token to u1, and the user id is stored locally.
        assertEquals("u1", server.accessTokens.get(AppConfig.getConfig().getAccessToken()));
        assertEquals("u1", PrefsStore.getUserId());
        assertNotNull(a.ok);
        assertEquals(purchase, new JSONObject(b.ok).getJSONObject("data").getString("purchase_id"));

        // a refused token request reaches every waiting caller, and the next call asks again
        AppConfig.getConfig().setAccessToken("");
        // With no token and no user id the server refuses with 400; both waiting callers get it,
        // and the count rises to 2 because the failure is not kept.
        AppConfig.getConfig().setUserId(null);
        Cb c = new Cb(), d = new Cb();
        SdkAuth.ensureAuthToken(c);
        SdkAuth.ensureAuthToken(d);
        GameHost.await(() -> c.done() && d.done());
        assertEquals(400, code(c.err));
        assertEquals(400, code(d.err));
        assertEquals(2, server.count("/payment/auth"));
    }

    @Test
    public void licenceCheckIsRefusedOnceThenCached() throws Exception {
        // Without user info the check fails with 10003 before any request is sent.
        AppConfig.getConfig().setUserInfo(null);
        Cb none = new Cb();
        new LicenseChecker(host.game).checkLicense(none);
        assertEquals(10003, code(none.err));
        assertTrue(server.requests.isEmpty());

        AppConfig.getConfig().setUserInfo(new SdkUser("u1", "tok1", "play1"));
        Cb first = new Cb();
        new LicenseChecker(host.game).checkLicense(first);
        GameHost.await(first::done);
        assertEquals(10003, code(first.err));
        // The first check with a user sends one request, which registers tok1 for u1 and is still
        // refused.
        assertEquals("tok1", server.users.get("u1"));
        Cb again = new Cb();
        new LicenseChecker(host.game).checkLicense(again);
        // The repeat answers from the cache: idling the main looper is enough, and the request
        // count stays at 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10003, code(again.err));
        assertNull(first.ok);
        assertNull(again.ok);
        assertEquals(1, server.count("/users/u1"));
    }
}
