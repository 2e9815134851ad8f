/*
 * Checks the user center against a GameHost server: what it shows for a logged-in user, the signed
 * redeem link it opens, and its logout dialog. setUp installs a bind callback on the shared
 * CallbackRegistry that appends to told, so tests can see which user-center callbacks fired. open
 * enters the user center and waits until ConfigManager holds the user center data, since the rows
 * are filled from it.
 */
package com.torrora.android.sdk.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevio.opensdk.util.SdkUtils;
import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.activity.HWWebViewActivity;
import com.torrora.android.sdk.http.bean.UserData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.GameRoutes;
import testsupport.GameHost;
import udek.CallbackRegistry;
import udek.ConfigManager;

/** The user center as a game opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private GameHost host;
    /**
     * Callback events in arrival order, each "bind <uid>" or "exit".
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new GameHost().init();
        CallbackRegistry.INSTANCE.setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
            @Override public void onBindInfoChanged(String uid, boolean changed, UserData.BindInfo info) { told.add("bind " + uid); }
            @Override public void onexitUserCenter() { told.add("exit"); }
        });
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private UserCenterActivity open() {
        QuickGameManager.getInstance().enterUserCenter(host.game);
        UserCenterActivity uc = host.next(host.game, UserCenterActivity.class);
        // The user center data arrives asynchronously; reading views before it does would see
        // unfilled rows.
        GameHost.await(() -> ConfigManager.INSTANCE.userCenterData() != null);
        return uc;
    }

    private static String text(UserCenterActivity uc, int id) {
        return ((TextView) uc.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndClosesWithoutOne() {
        // With no logged-in user the activity finishes at once and shows a toast asking for a
        // login.
        QuickGameManager.getInstance().enterUserCenter(host.game);
        assertTrue(host.next(host.game, UserCenterActivity.class).isFinishing());
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());

        GameRoutes.Account google = host.routes().addAccount("al@ex.io", "secret1");
        // With openType "8" the head image shows the Google icon, as checked below.
        google.openType = "8";
        String uid = host.loginAs(google);
        UserCenterActivity uc = open();
        assertEquals("al@ex.io", text(uc, R.id.tv_nick_name));
        assertEquals("uid: " + uid, text(uc, R.id.tv_userId));
        // The balance label is followed by currency and amount with no space, giving "USD0.00" for
        // this new account.
        assertEquals(uc.getString(R.string.hw_accountCenter_account_balance) + "USD0.00", text(uc, R.id.tv_wallet_balance));
        ImageView head = uc.findViewById(R.id.account_center_user_head);
        assertEquals(R.drawable.hw_icon_1_google, shadowOf(head.getDrawable()).getCreatedFromResId());
        // Login rows follow the init flags, bind rows the bind info (a bound email offers a password change).
        assertEquals(View.VISIBLE, uc.findViewById(R.id.accountCenter_google).getVisibility());
        assertEquals(View.GONE, uc.findViewById(R.id.accountCenter_twitter).getVisibility());
        assertEquals(View.GONE, uc.findViewById(R.id.ll_account_side_game).getVisibility()); // only the game's hook shows it
        // The email row shows the bound address in parentheses, and its bind row offers a password
        // change instead of binding.
        assertEquals("Email ( al@ex.io )", text(uc, R.id.tv_email));
        assertEquals("Change password", text(uc, R.id.tv_email_bind));
        assertEquals("Bind", text(uc, R.id.tv_googleplus_bind));

        // Closing sends exactly one exit callback and no bind callback.
        uc.findViewById(R.id.fl_finish).performClick();
        assertTrue(uc.isFinishing());
        assertEquals(List.of("exit"), told);
    }

    @Test
    public void redeemRowOpensThePageWithSignedData() throws Exception {
        String uid = host.loginAs("al@ex.io", "secret1");
        UserCenterActivity uc = open();
        uc.findViewById(R.id.ll_account_side_redeem).performClick();
        // The redeem row starts a web activity and passes the page address in the "url" extra.
        String url = shadowOf(uc).peekNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.startsWith(host.server.url() + "/secent/uorderCent?"));
        // data is Base64-encoded JSON with productCode and uid. sign is the MD5 of
        // "productCode=<code>&uid=<uid>&" followed by the key string shown, with the keys in that
        // order.
        String data = Uri.parse(url).getQueryParameter("data"), sign = Uri.parse(url).getQueryParameter("sign");
        JSONObject signed = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT)));
        assertEquals(GameRoutes.DEFAULT_PRODUCT, signed.getString("productCode"));
        assertEquals(uid, signed.getString("uid"));
        assertEquals(SdkUtils.md5("productCode=demo&uid=" + uid + "&SIGN_KEY_PLACEHOLDER"), sign);
        HWWebViewActivity web = host.next(uc, HWWebViewActivity.class);
        // The web activity's content root holds the title text view first and the WebView second.
        ViewGroup page = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Redeem code", ((TextView) page.getChildAt(0)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void logoutDialogLeftButtonLogsOut() throws Exception {
        host.loginAs("al@ex.io", "secret1");
        UserCenterActivity uc = open();
        uc.findViewById(R.id.tv_logoutAccount).performClick();
        // Tapping logout hides the account center panel while the dialog is up; after the left
        // button logs out the panel is visible again.
        assertEquals(View.GONE, uc.findViewById(R.id.account_center).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_btn).performClick();
        assertNull(ConfigManager.INSTANCE.userData());
        // The host saw only init, login and logout, so logout was reported once.
        assertEquals(List.of("init true ", "login", "logout"), host.events);
        assertEquals(View.VISIBLE, uc.findViewById(R.id.account_center).getVisibility());
    }
}
