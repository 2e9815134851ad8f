/*
 * Drives the login screen through the game manager and checks that its clause text carries three
 * AgreementSpan links, one over each terms title. Clicking the service link opens
 * HWWebViewActivity at the terms page of the test server. After a second init with an empty
 * service URL and both visibility switches off, the same link on the register page starts nothing
 * and logs a message under QGAgreement. The third-party link then opens the web activity with
 * inline HTML instead of a URL.
 */
package app.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.activity.HWWebViewActivity;
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.GameRoutes;
import testsupport.GameHost;

/** The clause text of the login and register screens links the three terms. */
@RunWith(RobolectricTestRunner.class)
public class AgreementSpanTest {

    /** The links in the clause text, in text order, each checked against the title it covers. */
    private static AgreementSpan[] links(SwitchAccountActivity screen, int textId) {
        // The screen shows its current page as the fragment in qg_main_content, so the clause view
        // is found in that fragment's view.
        TextView clause = screen.getSupportFragmentManager().findFragmentById(R.id.qg_main_content)
                .requireView().findViewById(textId);
        Spanned text = (Spanned) clause.getText();
        AgreementSpan[] spans = text.getSpans(0, text.length(), AgreementSpan.class);
        int[] titles = {R.string.qg_agreement_service, R.string.qg_agreement_policy, R.string.qg_agreement_third_service};
        // Exactly three links are expected, and the loop pins each index to one title, so spans 0,
        // 1 and 2 are the service, privacy and third-party links in the test below.
        assertEquals(3, spans.length);
        for (int i = 0; i < 3; i++) {
            assertEquals(screen.getString(titles[i]),
                    text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
        }
        return spans;
    }

    private static SwitchAccountActivity openLogin(GameHost host) {
        // The login call on the game activity is expected to start SwitchAccountActivity, which
        // next then returns.
        QuickGameManager.getInstance().login(host.game);
        return host.next(host.game, SwitchAccountActivity.class);
    }

    @Test
    public void linksOpenTheTermsAndEmptyTermsAreReported() throws Exception {
        GameHost host = new GameHost().init();
        try {
            SwitchAccountActivity login = openLogin(host);
            AgreementSpan[] spans = links(login, R.id.tv_clause_content);
            // With a service URL in the init data, a click on the first link opens the web
            // activity with that page as its url extra.
            spans[0].onClick(login.findViewById(R.id.tv_clause_content));
            Intent web = shadowOf(login).getNextStartedActivity();
            assertEquals(HWWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(host.server.url() + "/v1/page/terms", web.getStringExtra("url"));

            // Terms shown on the register screen instead, with the service terms left empty.
            JSONObject data = host.routes().initData(GameRoutes.DEFAULT_PRODUCT);
            // The following host.init() reads this changed init data, so the service URL is empty
            // and both switches are off.
            data.put("userAgreementUrl", "").put("showServicesAndPrivacyPolicy", false)
                    .put("showLoginServicesAndPrivacyPolicy", false);
            // Events from the first init are dropped so only the second init's events remain.
            host.events.clear();
            host.init();
            SwitchAccountActivity screen = openLogin(host);
            screen.findViewById(R.id.tv_register).performClick();
            // The main looper is drained so the register page's view exists before links reads it.
            shadowOf(Looper.getMainLooper()).idle();
            spans = links(screen, R.id.tv_user_agreement);
            // The log is cleared so the check below only sees what this click writes.
            ShadowLog.clear();
            spans[0].onClick(screen.findViewById(R.id.tv_user_agreement));
            // With an empty service URL the click starts no activity and only logs the message.
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertTrue(ShadowLog.getLogsForTag("QGAgreement").stream()
                    .anyMatch(l -> l.msg.equals("agreement content is empty")));
            // The third-party link does not depend on a URL: it opens the web activity with HTML
            // in the content extra.
            spans[2].onClick(screen.findViewById(R.id.tv_user_agreement));
            web = shadowOf(screen).getNextStartedActivity();
            assertEquals(HWWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("content").startsWith("<h3>Third-party services</h3>"));
        } finally {
            // The host is stopped even when an assertion fails, so the next test starts clean.
            host.stop();
        }
    }
}
