/*
 * A full-screen dialog fragment that hosts one WebView and switches between a progress bar, an
 * error panel and the page itself. onCreate captures the activity, onCreateView pulls every view
 * out of a WebDialogLayout, and onActivityCreated configures the WebView and installs the two
 * nested clients. The show/hide helpers dereference those view fields without null checks, so they
 * only work once onCreateView has run. The WebViewClient drives loading and error state from page
 * callbacks and routes each navigation: web links may open a custom tab, close the dialog, or
 * change the background and close button before the subclass's handleCustomUrl decides, while
 * other schemes launch intents.
 */
package com.garvevio.opensdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garvevio.opensdk.util.HttpUtils;
import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.SdkUtils;
import com.garvevio.opensdk.view.CloseButton;
import com.garvevio.opensdk.view.WebDialogLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BaseWebFragment extends DialogFragment {
  public static final String TAG = BaseWebFragment.class.getSimpleName();
  public static final int TRANSPARENT_COLOR = Color.TRANSPARENT;
  public static final int MASK_COLOR = Color.parseColor("#CC000000");
  /**
   * Both activity and context are set to getActivity() in onCreate and stay null before that.
   */
  public Activity activity;
  /**
   * Nothing in this class assigns currentUrl; tryReload only reloads when it has been set from
   * outside.
   */
  public String currentUrl;
  public Context context;

  private View backButton;
  /**
   * Read by onCreateView to build the layout and by onPageStarted, so it must be set before the
   * view is created to affect the layout.
   */
  public boolean isPayment = false;
  /**
   * Updated in onActivityCreated and onConfigurationChanged, and read by loadLoginUrl when it
   * builds the direction parameter.
   */
  public boolean isLandscape = false;
  private CloseButton closeButton;
  public View rootLayout;
  public View pbBar;
  public View layoutError;
  public Button btnRetry;
  private WebView webView;
  private TextView tvError;
  public static final String USER_AGENT_SUFFIX = " ;GarveVioOpenSDK/";

  /**
   * Adds the SDK marker and version to the given agent string, e.g. "Mozilla/5.0 X" becomes
   * "Mozilla/5.0 X ;GarveVioOpenSDK/2.2.0".
   */
  public String appendUserAgent(String userAgent) {
    return userAgent + USER_AGENT_SUFFIX + "2.2.0";
  }

  /**
   * Always shows the loading state first; returns true only when currentUrl is null and nothing
   * was reloaded, otherwise false after reloading, also hiding close on the login page.
   */
  public boolean tryReload() {
    showLoading();
    if (currentUrl != null) {
      webView.reload();
      Logger.debug("no need do URL= " + currentUrl);
      if (currentUrl.contains("/login.html")) {
        hideClose();
        return false;
      } else {
        return false;
      }
    }
    return true;
  }

  public abstract boolean handleCustomUrl(String url, Uri uri, String path);

  /**
   * Does nothing if onCreateView has not run; after destroy() the WebView must not be used again.
   */
  public void releaseWebView() {
    if (webView != null) {
      webView.loadUrl("about:blank");
      webView.destroy();
    }
  }

  /**
   * Returning true from onJsAlert suppresses the WebView's own dialog; the message becomes a toast
   * and confirm() lets the page's script continue as if OK were pressed.
   */
  private class AlertWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      SdkUtils.showToast(context, message);
      result.confirm();
      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
    }
  }

  /**
   * The direction value reflects isLandscape at call time, so a later rotation only takes effect
   * on the next call.
   */
  public void loadLoginUrl(String loginUrl) {
    Map<String, Object> map = new HashMap<>();
    // 1 for portrait, 0 for landscape
    map.put("direction", isLandscape ? 0 : 1);
    String url = HttpUtils.buildUrl(loginUrl, map);
    Logger.debug("loginFragment webview start load url = " + url);
    webView.loadUrl(url);
  }

  public void hideClose() {
    closeButton.setVisibility(View.GONE);
  }

  public void loadPaymentUrl(String paymentUrl) {
    Logger.debug("onPaymentLoadUrl webview start load url = " + paymentUrl);
    webView.loadUrl(paymentUrl);
  }

  /**
   * A null or empty message falls back to the default text; the close button is shown so the user
   * can still leave the error panel.
   */
  public void showError(String message) {
    showClose();
    tvError.setText(TextUtils.isEmpty(message) ? "Network problem. Please retry." : message);
    pbBar.setVisibility(View.GONE);
    layoutError.setVisibility(View.VISIBLE);
    webView.setVisibility(View.GONE);
  }

  /**
   * Returns false for any URL containing "client?", even when history exists, and also when the
   * view or its URL is null.
   */
  public boolean canGoBackInWeb() {
    return webView != null
        && webView.getUrl() != null
        && !webView.getUrl().contains("client?")
        && webView.canGoBack();
  }

  public abstract void close();

  public void goBack() {
    webView.goBack();
  }

  /**
   * INVISIBLE rather than GONE keeps the WebView's layout size while the page loads behind the
   * progress bar.
   */
  public void showLoading() {
    pbBar.setVisibility(View.VISIBLE);
    layoutError.setVisibility(View.GONE);
    webView.setVisibility(View.INVISIBLE);
  }

  public void showClose() {
    closeButton.setVisibility(View.VISIBLE);
  }

  private void onCloseClick(View view) {
    close();
  }

  /**
   * The back view closes the whole dialog, the same as the close button, rather than stepping back
   * through web history.
   */
  private void onBackClick(View view) {
    close();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    isLandscape = context.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE;

    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);

    settings.setUserAgentString(appendUserAgent(settings.getUserAgentString()));
    settings.setAllowContentAccess(true);
    settings.setAllowFileAccess(true);
    settings.setDomStorageEnabled(true);
    settings.setDefaultTextEncodingName("utf-8");

    webView.setWebViewClient(new FragmentWebViewClient());
    webView.setWebChromeClient(new AlertWebChromeClient());
    webView.setBackgroundColor(TRANSPARENT_COLOR);

    // getDialog() is null when the fragment is embedded instead of shown as a dialog.
    if (getDialog() != null) {
      getDialog().setCanceledOnTouchOutside(true);
    }

    showLoading();
    hideClose();

    closeButton.setOnClickListener(this::onCloseClick);
    backButton.setOnClickListener(this::onBackClick);

    Logger.debug("baseFragment onActivityCreated finish");
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    Logger.debug("jdoe onConfigurationChanged： " + newConfig.orientation);
    // Only the flag changes; the loaded page is not reloaded with the new direction.
    isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    context = activity = getActivity();
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // isPayment is handed to the layout here, so changing it afterwards does not change the views.
    WebDialogLayout view = new WebDialogLayout(context, isPayment);

    this.rootLayout = view.getRootLayout();
    this.webView = view.getWebView();
    this.pbBar = view.getPbBar();
    this.layoutError = view.getLayoutError();
    this.btnRetry = view.getBtnRetry();
    this.tvError = view.getTvError();
    this.closeButton = view.getClose();
    this.backButton = view.getBackView();

    Logger.debug("isPaymentView = " + isPayment);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void show(FragmentManager fragmentManager, String tag) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(this, tag);
    // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
    // activity has saved its state; in exchange the add can be lost if that state is restored.
    transaction.commitAllowingStateLoss();
  }

  private class FragmentWebViewClient extends WebViewClient {
    /**
     * Set by either error callback and consumed and reset in onPageFinished, so one failure
     * affects only the next finished page.
     */
    boolean errorOccurred;

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      Logger.debug("onPageFinished : " + errorOccurred);
      pbBar.setVisibility(View.GONE);
      // On error the WebView keeps its current visibility, and unlike showError the close button
      // is not shown here.
      if (errorOccurred) {
        layoutError.setVisibility(View.VISIBLE);
      } else {
        layoutError.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
      }
      errorOccurred = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      // Payment pages skip showLoading, so later navigations do not hide the current page behind
      // the progress bar.
      if (!isPayment) {
        showLoading();
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);

      Logger.error("onReceivedError : errorCode: " + errorCode + ", description: " + description);
      errorOccurred = true;
      // The text is stored now and becomes visible when onPageFinished shows the error panel.
      tvError.setText("errorCode: " + errorCode + ", description: " + description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      super.onReceivedSslError(view, handler, error);

      Logger.error("onReceivedSslError : Ssl error");
      errorOccurred = true;
      handler.cancel();
      tvError.setText("Ssl error");
    }

    private void openMarket(String packageName) {
      try {
        // Tries the market scheme first and falls back to the web store page when no app handles
        // it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
      } catch (ActivityNotFoundException anfe) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
      }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      String packageName = null;
      try {
        Logger.debug("base fragment url = " + url);
        Uri uri = Uri.parse(url);
        // Any URL starting with "http", including "https", takes this branch; everything else is
        // treated as an app intent.
        if (url.startsWith("http") || url.startsWith("https")) {
          String urlPath = uri.getPath();
          Logger.debug("path = " + urlPath);

          if (urlPath.contains("/terms") || urlPath.contains("/privacy")
              || TextUtils.equals("1", uri.getQueryParameter("use-custom-tab"))) {
            Logger.debug("open by CustomTab");
            SdkUtils.openCustomTab(activity, url);
            return true;
          }

          if (urlPath.contains("/payment/close")) {
            close();
            return true;
          }

          // Image links also open a custom tab but do not return, so the styling below runs and
          // handleCustomUrl still decides.
          if (url.toLowerCase(Locale.ROOT).endsWith(".png") || url.toLowerCase(Locale.ROOT).endsWith(".jpg")) {
            Logger.debug("pc  d it" + url);
            SdkUtils.openCustomTab(activity, url);
          }

          String transparent = uri.getQueryParameter("transparent");
          Logger.debug("transparent = " + transparent);
          // Transit pages or "transparent=1" keep the dialog see-through without a close button;
          // every other page gets the mask color and a visible close button.
          if ("1".equals(transparent) || urlPath.contains("/transit.html")) {
            webView.setBackgroundColor(TRANSPARENT_COLOR);
            hideClose();
          } else {
            webView.setBackgroundColor(MASK_COLOR);
            showClose();
          }

          return handleCustomUrl(url, uri, urlPath);
        } else {
          Intent intent;
          // Component and selector are cleared so the system resolves the target from the intent's
          // action, data and package; the package is kept for the store fallback.
          if (url.startsWith("intent://")) {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            packageName = intent.getPackage();
          } else {
            // Other schemes are sent through a chooser with an empty title.
            intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            intent = Intent.createChooser(intent, "");
          }

          activity.startActivity(intent);
          return true;
        }
      } catch (Exception e) {
        e.printStackTrace();
        // the target app is missing: send the user to its store page
        if (packageName != null) {
          openMarket(packageName);
        }
        Logger.debug(TAG, "url:" + url);
        return super.shouldOverrideUrlLoading(view, url);
      }
    }
  }

}
