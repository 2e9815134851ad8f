/*
 * Checks that ThirdLoginHelper.logout acts only on the provider its code names. An unknown code
 * ("99") changes nothing. Code "6" clears the Facebook access token but keeps the open SDK user.
 * Code "24" clears the open SDK's user id, access token, check flag and stored login JSON. Each
 * logout that runs is seen through the helper's log lines that end in " logout".
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.AccessToken;
import com.garvevio.opensdk.LicenseChecker;
import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.SdkUser;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import testsupport.GameHost;

/** ThirdLoginHelper.logout signs the named provider out and runs its LogoutCallback. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginHelperTest {

    /**
     * ShadowLog keeps every log of the test, so this list grows across logout calls; that is why
     * the last check still expects the earlier "Facebook logout" ahead of "qoo logout".
     */
    private static List<String> callbackLogs() {
        return ShadowLog.getLogsForTag("ThirdLoginHelper").stream()
                .map(l -> l.msg).filter(m -> m.endsWith(" logout")).collect(Collectors.toList());
    }

    @Test
    public void logoutEndsOnlyTheNamedProvidersSession() throws Exception {
        GameHost host = new GameHost().init();
        Activity activity = host.game;
        String uid = host.loginAs("fb@ex.io", "secret1");
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-user"));
        AppConfig.getConfig().setAccessToken("open-token");
        // The open SDK's user check: the stand-in refuses, and the refusal is kept for later checks.
        AppConfig.getConfig().setUserInfo(new SdkUser(uid, "open-token", uid));
        // A one-element array lets the anonymous callback store the answer where the await
        // condition can read it; success and error both fill it, so the wait ends on either
        // answer.
        String[] check = {null};
        new LicenseChecker(activity).checkLicense(new GarveVioCallback() {
            @Override public void onSuccess(String data) { check[0] = data; }
            @Override public void onError(String error) { check[0] = error; }
        });
        GameHost.await(() -> check[0] != null);
        // Both flags are checked before any logout, so the reset of hadCheckToken after the "24"
        // logout is shown to be a change and not the starting state.
        assertTrue(AppConfig.hadCheckToken);
        assertFalse(AppConfig.licensed);

        // No provider answers to "99": the Facebook token and the open SDK user both survive, and
        // no logout line is logged.
        ThirdLoginHelper.INSTANCE.logout(activity, "99");
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals(uid, AppConfig.getConfig().getUserId());
        assertEquals(0, callbackLogs().size());

        ThirdLoginHelper.INSTANCE.logout(activity, "6");
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(uid, AppConfig.getConfig().getUserId());
        assertEquals(List.of("Facebook logout"), callbackLogs());

        ThirdLoginHelper.INSTANCE.logout(activity, "24");
        assertEquals("", AppConfig.getConfig().getUserId());
        assertEquals("", AppConfig.getConfig().getAccessToken());
        assertFalse(AppConfig.hadCheckToken);
        assertNull(PrefsStore.getLoginJson());
        assertEquals(List.of("Facebook logout", "qoo logout"), callbackLogs());
        host.stop();
    }
}
