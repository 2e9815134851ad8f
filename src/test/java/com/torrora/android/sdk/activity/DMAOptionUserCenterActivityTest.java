/*
 * Tests the user center's DMA row: which consent screen it opens, and whether a checked option
 * survives reopening. center enters the user center through QuickGameManager. options taps the
 * row. host.next picks up the activity each step started. Flags are first set in the init route's
 * JSON before init. Later they are changed directly on ConfigHolder.config, so every screen opened
 * afterwards reads the shared config as it stands when it opens.
 */
package com.torrora.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.dma.DMAOptionUI2ConfigActivity;
import com.torrora.android.sdk.user.activity.UserCenterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameRoutes;
import testsupport.GameHost;
import udek.ConfigHolder;

/** The user center's DMA row and the consent options it opens. */
@RunWith(RobolectricTestRunner.class)
public class DMAOptionUserCenterActivityTest {
    private GameHost host;

    @After
    public void tearDown() {
        host.stop();
    }

    private UserCenterActivity center() {
        QuickGameManager.getInstance().enterUserCenter(host.game);
        return host.next(host.game, UserCenterActivity.class);
    }

    /** Taps the DMA row and returns the option list of the screen it opens. */
    private ViewGroup options(UserCenterActivity center, Class<? extends DMAOptionUserCenterActivity> screen) {
        center.findViewById(R.id.ll_dma).performClick();
        DMAOptionUserCenterActivity dma = host.next(center, screen);
        // The content frame's first child is the screen's root, and its first child holds the
        // option rows, so this depends on that nesting.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) dma.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void optionsShowAndKeepTheChoice() throws Exception {
        host = new GameHost();
        JSONObject init = host.routes().initData(GameRoutes.DEFAULT_PRODUCT);
        // Both flags are on, so the row shows and opens DMAOptionUserCenterActivity; comoBanner is
        // set for the later banner screen.
        init.getJSONObject("flags").put("dmaEnabled", true).put("comoEnabled", true);
        init.getJSONObject("productConfig").put("comoBanner", true);
        host.init().loginAs("al@ex.io", "secret1");
        UserCenterActivity center = center();

        ViewGroup list = options(center, DMAOptionUserCenterActivity.class);
        // The list has eight children; index 2 is the "Ad user data" checkbox and starts
        // unchecked.
        assertEquals(8, list.getChildCount());
        CheckBox second = (CheckBox) list.getChildAt(2);
        assertEquals("Ad user data", second.getText().toString());
        assertFalse(second.isChecked());
        // Checking the box and then opening a fresh screen shows the choice was stored, not just
        // held by the old view; index 0 stays unchecked.
        second.setChecked(true);
        list = options(center, DMAOptionUserCenterActivity.class);
        assertTrue(((CheckBox) list.getChildAt(2)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0)).isChecked());

        // Without DMA the consent banner's screen shows the same kept choice; with neither, no row.
        ConfigHolder.config.setDmaEnabled(false);
        // With DMA off but como still on, the row opens DMAOptionUI2ConfigActivity instead, and
        // that screen reads the same stored choice.
        list = options(center(), DMAOptionUI2ConfigActivity.class);
        assertTrue(((CheckBox) list.getChildAt(2)).isChecked());
        ConfigHolder.config.setComoEnabled(false);
        // With both flags off, the row is hidden, even though the user center is opened again.
        assertEquals(View.GONE, center().findViewById(R.id.ll_dma).getVisibility());
    }
}
