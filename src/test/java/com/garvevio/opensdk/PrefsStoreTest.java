/*
 * Checks that PrefsStore drops its stored login and app JSON when AppConfig.encVersion changes,
 * once per version, and that SDKLocales accepts a locale by its language part regardless of case
 * and separator.
 */
package com.garvevio.opensdk;

import static org.junit.Assert.*;

import android.content.Context;

import com.garvevio.opensdk.common.model.SDKLocales;
import com.garvevio.opensdk.util.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Stored state (stale encryption) and the locale check. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PrefsStoreTest {

    @After
    public void tearDown() {
        // encVersion is static, so it is reset after each test.
        AppConfig.encVersion = null;
    }

    @Test
    public void staleEncryptionClearsJsonOncePerVersion() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.encVersion = null;
        AppConfig.init(context);
        // A version set after init counts as a change, so the first clean clears both values.
        AppConfig.encVersion = 2;
        PrefsStore.saveLoginJson(context, "{\"a\":1}");
        PrefsStore.saveAppJson(context, "{\"b\":2}");
        PrefsStore.cleanStaleEncryption(context);
        assertNull(PrefsStore.getLoginJson());
        assertNull(PrefsStore.getAppJson());

        PrefsStore.saveLoginJson(context, "{\"a\":1}");
        // Same version again: the clean leaves the newly saved login in place.
        PrefsStore.cleanStaleEncryption(context);
        assertEquals("{\"a\":1}", PrefsStore.getLoginJson());

        AppConfig.encVersion = 3;
        PrefsStore.cleanStaleEncryption(context);
        assertNull(PrefsStore.getLoginJson());
    }

    @Test
    public void localeAllowedByLanguagePart() {
        assertTrue(SDKLocales.checkAllowed("zh-TW"));
        // EN_gb passes on its language part despite the case and underscore.
        assertTrue(SDKLocales.checkAllowed("EN_gb"));
        assertTrue(SDKLocales.checkAllowed(SDKLocales.PT));
        assertFalse(SDKLocales.checkAllowed("de_DE"));
        assertFalse(SDKLocales.checkAllowed(""));
        // Empty and null strings are refused rather than thrown on.
        assertFalse(SDKLocales.checkAllowed(null));
    }
}
