/*
 * Builds the whole view tree once in the constructor and exposes each piece through a getter. It
 * sets no click listeners and changes no visibility after construction. Wiring the close button,
 * retry button and back view, and switching between page, progress and error, is left to whoever
 * holds it, through the getters.
 */
package com.garvevio.opensdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvevio.opensdk.ApiParams;
import com.garvevio.opensdk.util.SdkUtils;

/**
 * The web dialog's views, built in code: a backdrop (the back view, which closes the dialog) behind
 * the root layout, which holds the WebView, the progress bar, the error layout (message and retry
 * button) and the close button. A payment dialog fills the screen; a login dialog keeps a margin.
 */
public class WebDialogLayout extends FrameLayout {
    private final FrameLayout rootLayout;
    private final WebView webView;
    private final ProgressBar pbBar;
    private final LinearLayout layoutError;
    private final Button btnRetry;
    private final TextView tvError;
    private final CloseButton close;
    private final View backView;

    public WebDialogLayout(Context context, boolean isPayment) {
        super(context);
        // Because it is added first, the back view lies beneath the root layout and is exposed
        // only where the root leaves room, such as the login dialog's margin.
        backView = new View(context);
        addView(backView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rootLayout = new FrameLayout(context);
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (!isPayment) {
            int margin = SdkUtils.dpToPx(context, 24);
            rootParams.setMargins(margin, margin, margin, margin);
        }
        addView(rootLayout, rootParams);

        webView = new WebView(context);
        // The root stacks its children in the order they are added: the page at the bottom, then
        // the progress bar, the error layer, and the close button on top, so close stays tappable
        // over an error.
        rootLayout.addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pbBar = new ProgressBar(context);
        // Visible from the start, centred over the page.
        rootLayout.addView(pbBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        layoutError = new LinearLayout(context);
        layoutError.setOrientation(LinearLayout.VERTICAL);
        layoutError.setGravity(Gravity.CENTER);
        layoutError.setBackgroundColor(Color.WHITE);
        // Hidden at first; when shown, its opaque white background covers the page.
        layoutError.setVisibility(View.GONE);
        tvError = new TextView(context);
        // Starts as the network error text; getTvError lets callers replace it.
        tvError.setText(ApiParams.NETWORK_ERROR_MSG);
        tvError.setGravity(Gravity.CENTER);
        layoutError.addView(tvError);
        btnRetry = new Button(context);
        btnRetry.setText(ApiParams.RETRY_LABEL);
        layoutError.addView(btnRetry);
        rootLayout.addView(layoutError, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        close = new CloseButton(context);
        int size = SdkUtils.dpToPx(context, 32);
        // A 32 dp square in the top end corner (the right side in left-to-right layouts), 8 dp in
        // from each edge.
        LayoutParams closeParams = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        int inset = SdkUtils.dpToPx(context, 8);
        closeParams.setMargins(inset, inset, inset, inset);
        rootLayout.addView(close, closeParams);
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    public View getPbBar() {
        return pbBar;
    }

    public View getLayoutError() {
        return layoutError;
    }

    public Button getBtnRetry() {
        return btnRetry;
    }

    public TextView getTvError() {
        return tvError;
    }

    public CloseButton getClose() {
        return close;
    }

    public View getBackView() {
        return backView;
    }
}
