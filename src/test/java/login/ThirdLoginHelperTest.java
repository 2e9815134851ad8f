package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.facebook.AccessToken;
import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** J21: ThirdLoginHelper.logout signs the named provider out and runs its LogoutCallback. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginHelperTest {

    private static List<String> callbackLogs() {
        return ShadowLog.getLogsForTag("ThirdLoginHelper").stream()
                .map(l -> l.msg).filter(m -> m.endsWith(" logout")).collect(Collectors.toList());
    }

    @Test
    public void logoutEndsOnlyTheNamedProvidersSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "fb-user"));
        AppConfig.init(activity);
        AppConfig.getConfig().setUserId("100001");
        AppConfig.getConfig().setAccessToken("open-token");
        AppConfig.licensed = true;
        AppConfig.hadCheckToken = true;
        PrefsStore.saveLoginJson(activity, "{\"user\":1}");

        ThirdLoginHelper.INSTANCE.logout(activity, "99");
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals("100001", AppConfig.getConfig().getUserId());
        assertEquals(0, callbackLogs().size());

        ThirdLoginHelper.INSTANCE.logout(activity, "6");
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("100001", AppConfig.getConfig().getUserId());
        assertEquals(List.of("Facebook logout"), callbackLogs());

        ThirdLoginHelper.INSTANCE.logout(activity, "24");
        assertEquals("", AppConfig.getConfig().getUserId());
        assertEquals("", AppConfig.getConfig().getAccessToken());
        assertFalse(AppConfig.licensed);
        assertFalse(AppConfig.hadCheckToken);
        assertNull(PrefsStore.getLoginJson());
        assertEquals(List.of("Facebook logout", "qoo logout"), callbackLogs());
    }
}
