package com.garvevio.opensdk.util;

import android.content.Context;

import com.garvevio.opensdk.SdkConfig;
import com.garvevio.opensdk.SdkUser;
import com.garvevio.opensdk.http.DeviceInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;

/**
 * Process-wide state of the open SDK. The host calls {@link #init(Context)} first, sets the app key,
 * secret and user on {@link #getConfig()}, and sets the base URLs in {@link UrlConfig}.
 */
public class AppConfig {
    /** The result of the last user check (LicenseChecker reports it). */
    public static volatile boolean licensed;
    /** True once a user check has answered, so LicenseChecker reports the cached result. */
    public static volatile boolean hadCheckToken;
    public static int storeAppId;
    public static String storeUrl;
    /** True once the sync answer has been applied. */
    public static volatile boolean synced;
    public static String cpOrderId;
    public static String developerPayload;
    /** Encryption version of the stored data; null when the host sets none. */
    public static Integer encVersion;
    /** Lowercase language codes of the SDKLocales locales. */
    public static final Collection<String> supportedLanguages =
            new HashSet<>(Arrays.asList("zh", "ja", "ko", "fr", "es", "th", "en", "pt"));

    private static final SdkConfig config = new SdkConfig();
    private static final DeviceInfo deviceInfo = new DeviceInfo();
    private static volatile Context context;

    private AppConfig() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        deviceInfo.fillDeviceInfo(context, "sha256");
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static Context getContext() {
        return context;
    }

    public static SdkConfig getConfig() {
        return config;
    }

    /** The signed-in SDK user; an empty user when none is set. */
    public static SdkUser getUser() {
        SdkUser user = config.getUserInfo();
        return user != null ? user : new SdkUser(null, null, null);
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static void setStoreUrl(String url) {
        storeUrl = url;
    }

    public static void onSyncComplete() {
        synced = true;
    }
}
