package com.garvevio.opensdk.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The open SDK's base URLs. They are settings: the host sets sdkBaseUrl and apiBaseUrl (no trailing
 * "/") before its first call; the sync answer sets paymentUrl and ssoUrl and adds its fallback URL
 * to the URL lists.
 */
public class UrlConfig {
    public static volatile String sdkBaseUrl;
    public static volatile String apiBaseUrl;
    public static volatile String paymentUrl;
    public static volatile String ssoUrl;
    public static final List<String> primaryUrls = new CopyOnWriteArrayList<>();
    public static final List<String> secondaryUrls = new CopyOnWriteArrayList<>();
    public static String garveVioPackageName = Constants.HOST_PACKAGE;

    /** Base URL of the open SDK's web pages (the check-out page). */
    public static String getBaseUrl() {
        return apiBaseUrl;
    }
}
