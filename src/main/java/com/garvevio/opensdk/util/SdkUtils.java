/*
 * Static helpers used across the SDK: UI unit and drawable helpers, device identifiers, request
 * signing and token building over MD5 and AES, user-change checks, and choosing a Custom Tabs
 * browser. openCustomTab goes through openWithCustomTabs. That method asks getCustomTabsPackage
 * for a package, cached in a static field once found, and opens a plain VIEW intent instead if the
 * launch throws. signParams and buildEncryptedToken both rely on md5, and getParamChangeType and
 * isParamChanged compare incoming IDs with those saved by SdkAuth after a token is obtained.
 */
package com.garvevio.opensdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.SdkConfig;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SdkUtils {

    /**
     * Chrome channels, tried in this order when several Custom Tabs browsers exist and the default
     * browser is not chosen.
     */
    private static final String CHROME_PKG = "com.android.chrome";
    private static final String CHROME_BETA_PKG = "com.chrome.beta";
    private static final String CHROME_DEV_PKG = "com.chrome.dev";
    private static final String CHROME_STABLE_PKG = "com.google.android.apps.chrome";
    /**
     * A browser counts as supporting Custom Tabs only if a service for this action resolves in its
     * package.
     */
    private static final String CUSTOM_TABS_ACTION = "android.support.customtabs.action.CustomTabsService";
    /**
     * Result cache for getCustomTabsPackage; it stays null when no browser qualifies, so in that
     * case the lookup runs again on every call.
     */
    private static String cachedPackageName;
    public static Toast lastToast;
    /**
     * Matched case-insensitively by isCountryInRegion, which upper-cases its input first.
     */
    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
        "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
        "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives 15.0
        // + 0.5 → 15, and 3dp gives 4.5 + 0.5 → 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()) + 0.5f);
    }

    /**
     * 圆角的矩形。
     */
    public static GradientDrawable createRectangleDrawable(int color, int radius) {
        return createCornerDrawable(color, radius, radius, radius, radius);
    }


    /**
     * 自定义圆角的矩形。
     */
    public static GradientDrawable createCornerDrawable(int color,
                                                        int leftTop, int rightTop, int rightBottom, int leftBottom) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(color);
            float[] radiusArray = new float[8];
            // setCornerRadii takes eight values, an x and a y radius per corner in the order
            // top-left, top-right, bottom-right, bottom-left; equal pairs give circular corners.
            radiusArray[0] = radiusArray[1] = leftTop;
            radiusArray[2] = radiusArray[3] = rightTop;
            radiusArray[4] = radiusArray[5] = rightBottom;
            radiusArray[6] = radiusArray[7] = leftBottom;

            drawable.setCornerRadii(radiusArray);
            return drawable;
        } catch (Exception e) {
            Logger.error("createRectangleDrawable error: " + e.getMessage());
            // On failure the caller gets a bare drawable with no color or corner settings.
            return new GradientDrawable();
        }
    }

    /**
     * Returns "" on exception, and Settings.Secure.getString can return null, so callers such as
     * getDeviceId test with TextUtils.isEmpty, which covers both.
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Exception e) {
            Logger.error(e.getMessage());
            return "";
        }
    }

    /** The device's language code, e.g. "en". */
    public static String language() {
        return Locale.getDefault().getLanguage();
    }

    /** True when the country code is in the EEA, where DMA consent applies. */
    public static boolean isCountryInRegion(String countryCode) {
        return countryCode != null && EEA_COUNTRIES.contains(countryCode.toUpperCase(Locale.ROOT));
    }

    /**
     * Returns 32 lowercase hex characters; getBytes uses the platform default charset, so
     * non-ASCII input can hash differently across devices.
     */
    public static String md5(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.update(s.getBytes());
        byte messageDigest[] = digest.digest();
        // Create Hex String
        StringBuffer md5str = new StringBuffer();
        // 字节数组转换为 十六进制 数
        for (int i = 0; i < messageDigest.length; i++) {
            String shaHex = Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16);
            md5str.append(shaHex.substring(1));
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < messageDigest.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 would otherwise print as "ffffffff",
            // while byte 0x0a prints "a" and gets the '0' pad below.
            String str = Integer.toHexString(messageDigest[i] & 0xFF);
            if (str.length() == 1) {
                sb.append('0');
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * The key is padded with zero bytes or truncated to exactly 32 bytes, selecting AES-256. The
     * IV is the UTF-8 bytes of iv and must be 16 bytes long. CFB with no padding makes the
     * ciphertext the same length as the input. The result is Base64 with line breaks removed, or
     * "" on any exception.
     */
    private static String aesEncrypt(String srcStr, String secretKey, String iv) {
        //"算法/模式/补码方式"
        byte[] src = srcStr.getBytes(StandardCharsets.UTF_8);
        byte[] keyByte = Arrays.copyOf(secretKey.getBytes(StandardCharsets.UTF_8), 32);
        SecretKeySpec keySpec = new SecretKeySpec(keyByte, "AES");

        try {
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            //CFB模式需要一个向量iv
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] bytes = cipher.doFinal(src);
            String encoded = new String(Base64.encode(bytes, Base64.DEFAULT));

            return encoded.replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sorts entries by key ascending and joins each key and value with no separator, then the
     * timestamp, the app secret and, only when valid, the access token, and returns the MD5 hex.
     * Example: {b=2, a=1} with timestamp 100 hashes "a1b2100" followed by the secret. The same
     * parameters sign differently before and after a token is obtained. Null params return null.
     */
    public static String signParams(Map<String, Object> params, long timestamp) {
        StringBuffer sb = new StringBuffer();
        SdkConfig sdkConfig = AppConfig.getConfig();
        if (params != null) {
            List<Map.Entry<String, Object>> list = new ArrayList<Map.Entry<String, Object>>(params.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
                //升序排序
                public int compare(Map.Entry<String, Object> o1,
                                   Map.Entry<String, Object> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });

            for (int i = 0; i < list.size(); i++) {
                Map.Entry entry = list.get(i);
                sb.append(entry.getKey()).append(entry.getValue());
            }

            sb.append(timestamp);
            sb.append(sdkConfig.getAppSecret());
            if (sdkConfig.isTokenValid()) {
                Logger.debug("token is ok");
                sb.append(sdkConfig.getAccessToken());
            }
            return SdkUtils.md5(sb.toString());
        }
        return null;
    }

    /**
     * A null package from getCustomTabsPackage clears any package restriction, so the system picks
     * the handler; if launching throws, a plain VIEW intent is started instead.
     */
    private static void openWithCustomTabs(Activity activity, CustomTabsIntent customTabsIntent, Uri uri) {
        String packageName = getCustomTabsPackage(activity);
        Logger.debug("packageName = " + packageName);
        try {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        } catch (Exception e) {
            e.printStackTrace();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void openCustomTab(Activity activity, String url) {
        String version = "2.2.0";

        Bundle extra = new Bundle();
        extra.putString("sdk_version", version);

        // Only the page title option is set; the built intent is handed to openWithCustomTabs to
        // choose the browser package.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
            .setShowTitle(true);

        CustomTabsIntent customTabsIntent = builder.build();

        Logger.debug("jdoe openCustomTab url = " + url);
        openWithCustomTabs(activity, customTabsIntent, Uri.parse(url));
    }

    public static void showToast(Context context, CharSequence msg) {
        if (context != null && msg != null) {
            // Each call replaces this public reference, so it always points at the most recent
            // toast.
            lastToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            lastToast.show();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Probes for the Play services classes by name so getAdvertisingId avoids calling into them
     * when the library is absent at runtime.
     */
    private static boolean hasGoogleServices() {
        try {
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Class.forName("com.google.android.gms.common.ConnectionResult");
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException ex) {
            return false;
        }
        return true;
    }

    /**
     * True when some handler's filter declares both data authorities and data paths and it has
     * activity info, meaning an app registered for specific URLs rather than a generic browser.
     * getCustomTabsPackage then declines to pick the default handler.
     */
    private static boolean hasSpecializedHandler(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers = pm.queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);
            if (handlers == null || handlers.size() == 0) {
                return false;
            }
            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null) continue;
                if (filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0) continue;
                if (resolveInfo.activityInfo == null) continue;
                return true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.error("Runtime exception while getting specialized handlers");
        }
        return false;
    }

    /**
     * Returns 1 when the stored provider ID is empty and the new one is not, or when both exceed
     * 16 characters and their first 16 differ, or when the stored user ID differs from userId.
     * Otherwise it returns 0. Example: if the stored ID has 10 characters and the new one 20, the
     * prefix check is skipped and only the user ID comparison decides.
     */
    public static int getParamChangeType(String garveVioUserId, String garveVioUserIdFromProvider, String userId) {
        Logger.debug("oldParams = " + garveVioUserId + ", currentParams = " + garveVioUserIdFromProvider);
        if (TextUtils.isEmpty(garveVioUserId) && !TextUtils.isEmpty(garveVioUserIdFromProvider)) {
            return 1;
        } else if (!TextUtils.isEmpty(garveVioUserId) && !TextUtils.isEmpty(garveVioUserIdFromProvider)
            && garveVioUserId.length() > 16 && garveVioUserIdFromProvider.length() > 16) {

            if (!TextUtils.equals(garveVioUserIdFromProvider.substring(0, 16), garveVioUserId.substring(0, 16))) {
                return 1;
            }
        }
        if(!TextUtils.equals(PrefsStore.getUserId(),userId)){
            return 1;
        }

        return 0;
    }

    /**
     * Returns null when the package lookup fails; metaData itself is null when the manifest
     * declares none.
     */
    public static Bundle getMetaData(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return appInfo.metaData;
    }

    /**
     * 生成 Token：md5("open" + uid) 前16位 + 随机向量 + AES 加密后的 uid（Base64）。
     * uid 不是纯数字时返回 null。
     */
    public static String buildEncryptedToken(String uid) {
        if (TextUtils.isDigitsOnly(uid)) {
            try {
                String v = SdkUtils.md5(UUID.randomUUID().toString());
                String newVector = v.substring(8, 24);
                Logger.debug("iv = " + newVector);
                String md5Val = SdkUtils.md5("open" + uid).substring(0, 16);
                return md5Val +
                    newVector + aesEncrypt(uid, "open", newVector);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.debug("有非数字");
        }

        return null;
    }

    /**
     * 本地存的不为空且和传入的不同，则为1; 否则为0.
     */
    public static int isParamChanged(String uid) {
        String userId = PrefsStore.getUserId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.equals(userId, uid)) {
            return 1;
        }
        return 0;
    }

    /**
     * 获取客户端广告ID
     *
     * @return clientAdvertingID 客户端广告ID
     */
    public static String getAdvertisingId(Context context) {
        String adid = null;

        if (hasGoogleServices()) {
            try {
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                    return null;
                }
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (adInfo != null) {
                    adid = adInfo.getId();
                    Logger.debug("getClientAdvertingID adid>" + adid);
                    return adid;
                }
            } catch (IOException e) {
                Logger.error("getClientAdvertingID Unrecoverable error connecting to Google Play services (e.g. the old version of the service doesn't support getting AdvertisingId)");
            } catch (Exception e) {
                Logger.error("getClientAdvertingID string adid : unknow exception(" + e.getMessage() + ")");
            }
        }
        Logger.debug("getClientAdvertingID no google class path");
        return adid;
    }

    public static String getDeviceId(Context context) {
        String androidId = SdkUtils.getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            // Falls back to a generated UUID when the Android ID is null or empty.
            androidId = UuidHelper.getUuid();
        }
        return androidId;
    }

    /**
     * No Custom Tabs browser gives null and exactly one gives that one. With several, the default
     * browser wins if it supports Custom Tabs and no app is registered for specific URLs;
     * otherwise the first listed Chrome channel present wins, and if none is present the result
     * stays null. A non-null result is cached for later calls.
     */
    public static String getCustomTabsPackage(Context context) {
        if (cachedPackageName != null) {
            return cachedPackageName;
        }

        PackageManager pm = context.getPackageManager();
        // Get default VIEW intent handler.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://www.example.com"));
        ResolveInfo defaultViewHandlerInfo;
        // From Android 6.0, MATCH_ALL keeps the platform's default filtering from narrowing the
        // results.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            defaultViewHandlerInfo = pm.resolveActivity(activityIntent,
                PackageManager.MATCH_ALL);
        } else {
            defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
        }
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            resolvedActivityList = pm.queryIntentActivities(activityIntent,
                PackageManager.MATCH_ALL);
        } else {
            resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        }

        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CUSTOM_TABS_ACTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A package is kept only if it also exposes the Custom Tabs service, not merely a VIEW
            // activity.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        if (packagesSupportingCustomTabs.isEmpty()) {
            cachedPackageName = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            cachedPackageName = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
            && !hasSpecializedHandler(context, activityIntent)
            && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            cachedPackageName = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains(CHROME_PKG)) {
            cachedPackageName = CHROME_PKG;
        } else if (packagesSupportingCustomTabs.contains(CHROME_BETA_PKG)) {
            cachedPackageName = CHROME_BETA_PKG;
        } else if (packagesSupportingCustomTabs.contains(CHROME_DEV_PKG)) {
            cachedPackageName = CHROME_DEV_PKG;
        } else if (packagesSupportingCustomTabs.contains(CHROME_STABLE_PKG)) {
            cachedPackageName = CHROME_STABLE_PKG;
        }
        return cachedPackageName;
    }
}
