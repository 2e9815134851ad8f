/*
 * Checks ApiParams and BaseWebFragment under Robolectric: the check-out URL built from AppConfig,
 * UrlConfig and an extras map, the result type read from a payment result URL, and how the web
 * dialog routes links and shows a load error. PayDialog counts close calls and claims every URL
 * whose payment callback type is not empty.
 */
package com.garvevio.opensdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The check-out URL, the payment result types and the web dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApiParamsTest {
    private static final String BASE = "http://pay.example";

    /** A payment page dialog as a subclass writes it: result pages are its own. */
    public static class PayDialog extends BaseWebFragment {
        int closed;
        @Override public boolean handleCustomUrl(String url, Uri uri, String path) {
            // An empty type means the URL is not a payment result page, so it is left to the base
            // routing.
            return !ApiParams.getPaymentCallbackType(uri).isEmpty();
        }
        @Override public void close() { closed++; }
    }

    @Test
    public void checkoutUrlHoldsOrderAndExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppConfig.encVersion = null;
        // AppConfig is initialised from the activity, which supplies the package_id checked below.
        AppConfig.init(activity);
        // The URL's scheme, authority and path must be this base plus /web/check-out.
        UrlConfig.apiBaseUrl = BASE;
        AppConfig.cpOrderId = "order-7";
        Map<String, Object> extra = new HashMap<>();
        extra.put("transparent", 0);
        extra.put("role_id", "r1");
        Uri url = Uri.parse(ApiParams.buildCheckoutUrl("at-1", "gem_60", false, extra));
        assertEquals(BASE + "/web/check-out", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals("at-1", url.getQueryParameter("token"));
        // False as the third argument gives direction 1; true gives 0, as the last check shows.
        assertEquals("1", url.getQueryParameter("direction"));
        assertEquals("gem_60", url.getQueryParameter("product_id"));
        assertEquals("order-7", url.getQueryParameter("cpOrderId"));
        // Extra values become query parameters as strings, so the integer 0 reads back as "0".
        assertEquals("0", url.getQueryParameter("transparent"));
        assertEquals("r1", url.getQueryParameter("role_id"));
        assertEquals(activity.getPackageName(), url.getQueryParameter("package_id"));
        // A null product and null extras still build a parseable URL.
        assertEquals("0", Uri.parse(ApiParams.buildCheckoutUrl("at-1", null, true, null)).getQueryParameter("direction"));
    }

    @Test
    public void paymentCallbackTypes() {
        String result = BASE + "/payment/pay/result?";
        // channel=google picks the Google type even with status canceled, so the channel wins over
        // the status.
        assertEquals(ApiParams.PAYMENT_GOOGLE_CALLBACK_TYPE,
                ApiParams.getPaymentCallbackType(Uri.parse(result + "channel=google&status=canceled")));
        assertEquals(ApiParams.PAYMENT_CANCELED_CALLBACK_TYPE,
                ApiParams.getPaymentCallbackType(Uri.parse(result + "status=canceled")));
        assertEquals(ApiParams.PAYMENT_SUCCESS_CALLBACK_TYPE,
                ApiParams.getPaymentCallbackType(Uri.parse(result + "status=paid")));
        // The same status on a path other than the result page yields an empty type.
        assertEquals("", ApiParams.getPaymentCallbackType(Uri.parse(BASE + "/web/check-out?status=canceled")));
    }

    @Test
    public void webDialogShowsRoutesPagesAndShowsLoadError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayDialog dialog = new PayDialog();
        // With isPayment set, the shown dialog starts with the progress bar visible and the error
        // layout gone.
        dialog.isPayment = true;
        dialog.show(activity.getFragmentManager(), "pay");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, dialog.pbBar.getVisibility());
        assertEquals(View.GONE, dialog.layoutError.getVisibility());

        // The WebView is the first child of rootLayout, and its client holds the routing under
        // test.
        WebView web = (WebView) ((ViewGroup) dialog.rootLayout).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // /payment/close is handled by calling close once.
        assertTrue(client.shouldOverrideUrlLoading(web, BASE + "/payment/close"));
        assertEquals(1, dialog.closed);
        // Other links such as /terms are handled by starting an outside activity with the URL as
        // data.
        assertTrue(client.shouldOverrideUrlLoading(web, BASE + "/terms"));
        assertEquals(BASE + "/terms", shadowOf(activity).getNextStartedActivity().getDataString());
        // A result page is claimed through the subclass's handleCustomUrl.
        assertTrue(client.shouldOverrideUrlLoading(web, BASE + "/payment/pay/result?status=canceled"));
        // The check-out page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, BASE + "/web/check-out?token=t"));

        // An error before onPageFinished leaves the error layout shown and the progress bar hidden
        // once the page finishes.
        client.onReceivedError(web, -2, "net down", BASE + "/web/check-out");
        client.onPageFinished(web, BASE + "/web/check-out");
        assertEquals(View.VISIBLE, dialog.layoutError.getVisibility());
        assertEquals(View.GONE, dialog.pbBar.getVisibility());
    }
}
