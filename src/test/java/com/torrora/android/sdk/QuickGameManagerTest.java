/*
 * Tests QuickGameManager.init against routes on GameHost's local server. The host is passed as the
 * callback and records each outcome as a text line in its events list. First an unknown product
 * code must fail. Then the default product's init data is edited and a second init must succeed.
 * After that, the loaded values are read back through ConfigManager, ConfigHolder, InitData and
 * QGSdkManager's static serviceUrl.
 */
package com.torrora.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrora.android.sdk.http.bean.InitData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameRoutes;
import testsupport.GameHost;
import udek.ConfigHolder;
import udek.ConfigManager;

/** A game starts the SDK with its product code. */
@RunWith(RobolectricTestRunner.class)
public class QuickGameManagerTest {

    @Test
    public void initLoadsTheProductsDataAndAnUnknownCodeFails() throws Exception {
        GameHost host = new GameHost();
        try {
            QuickGameManager.getInstance().init(host.game, "no-such-game", host);
            // init finishes asynchronously, so the test polls the event count instead of asserting
            // right after the call.
            GameHost.await(() -> host.events.size() == 1);
            assertEquals("init false unknown product code", host.events.get(0));

            // The route's JSON is read on each request, so this edit must come before the second
            // init for countryCode FR to be loaded.
            host.routes().initData(GameRoutes.DEFAULT_PRODUCT).put("countryCode", "FR");
            QuickGameManager.getInstance().init(host.game, GameRoutes.DEFAULT_PRODUCT, host);
            GameHost.await(() -> host.events.size() == 2);
            assertEquals("init true ", host.events.get(1));
            assertTrue(ConfigManager.INSTANCE.isReady());
            InitData config = ConfigManager.INSTANCE.config();
            assertEquals("FR", config.getCountryCode());
            assertEquals("standin", ConfigManager.INSTANCE.channelCode());
            assertTrue(config.getProductConfig().getRegMailVerify());
            // The page addresses are the local server's base URL plus a path, which shows they
            // come from the init response rather than fixed values.
            assertEquals(host.server.url() + "/v1/page/terms", ConfigManager.INSTANCE.userAgreementUrl());
            assertEquals(host.server.url() + "/v1/page/privacy", ConfigManager.INSTANCE.privacyPolicyUrl());
            assertTrue(ConfigManager.INSTANCE.thirdAgreementUrl().startsWith("<h3>"));
            assertTrue(InitData.showEmailLogin && ConfigHolder.config.getShowLogo());
            assertEquals(host.server.url() + "/v1/page/service", QGSdkManager.serviceUrl);
        } finally {
            host.stop();
        }
    }
}
