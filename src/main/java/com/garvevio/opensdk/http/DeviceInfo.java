/*
 * Collects device, app and user identification values and turns them into request headers in a
 * Bundle, including a timestamped signature. fillDeviceInfo must run once with a Context before
 * use: it sets the fixed values such as model, OS and SDK version. The getters for locale, ad id,
 * user token, play id, UUIDs and last params instead read AppConfig, PrefsStore or UuidHelper
 * live. getSignature stamps the current time into timestamp as a side effect, so getTimestamp
 * matches a signature only after getSignature has run.
 */
package com.garvevio.opensdk.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.CheckUtils;
import com.garvevio.opensdk.util.HttpUtils;
import com.garvevio.opensdk.util.SdkUtils;
import com.garvevio.opensdk.util.UrlConfig;
import com.garvevio.opensdk.util.UuidHelper;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    private String playId;
    private String userId;
    private String packageId;
    /**
     * Starts empty rather than null; fillDeviceInfo does not set it, so it stays empty until
     * setChannelName is called.
     */
    private String channelName = "";
    private String deviceId;
    private String deviceModel;
    private String sdkVersion;
    private String osRelease;
    private String osSdkInt;
    private String device;
    private String lastParams;
    private String fingerprint;
    private String manufacturer;
    private Integer encVersion;
    private String extraHeader;
    private String extraInfo;
    private String unusedField;
    private String timestamp;
    private String signature;

    /**
     * This default is replaced by whatever fillDeviceInfo receives. A null there makes
     * getSignMethod return null and getSignAlgorithm fall back to SHA1withRSA.
     */
    private String signMethodRaw = "sha256";
    private String androidId;
    private String appDisplayName;
    private String versionCode;

    public DeviceInfo() {
    }

    public void fillDeviceInfo(Context context, String signMethod) {
        // Needs a non-null context, since getPackageName is called on it first.
        setPackageId(context.getPackageName());
        final String modelName = Build.MODEL;
        // Model, device id, OS release and device code are stored URL-encoded through
        // HttpUtils.encode, while the Android id, manufacturer and fingerprint are not.
        setDeviceModel(HttpUtils.encode(modelName));
        String deviceId = SdkUtils.getDeviceId(context);
        setDeviceId(HttpUtils.encode(deviceId));
        String osVersion = Build.VERSION.RELEASE;
        setOsRelease(HttpUtils.encode(osVersion));

        String deviceCode = Build.DEVICE;
        setDevice(HttpUtils.encode(deviceCode));
        final String androidId = SdkUtils.getAndroidId(context);
        setAndroidId(androidId);
        // getSdkCode derives "220" from this value.
        setSdkVersion("2.2.0");
        setSignMethod(signMethod);
        setManufacturer(Build.MANUFACTURER);
        setFingerprint(Build.FINGERPRINT);
        setOsSdkInt(Build.VERSION.SDK_INT + "");
        // Left null when AppConfig has no value; otherwise copied once here, so later AppConfig
        // changes are not seen.
        Integer configEncVersion = AppConfig.encVersion;
        if (configEncVersion != null) {
            setEncVersion(configEncVersion);
        }

        // If GarveVio is not installed, the exception is caught and versionCode stays null.
        // X-GarveVio-Version is then sent as null.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo
                    (UrlConfig.garveVioPackageName, 0);
            if (packageInfo != null) {
                setVersionCode(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setVersionCode(int versionCode) {
        // Stored as text because toBundle puts it as a string header.
        this.versionCode = String.valueOf(versionCode);
    }

    public void setEncVersion(Integer encVersion) {
        this.encVersion = encVersion;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidId() {
        return this.androidId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDevice() {
        return device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setOsRelease(String osRelease) {
        this.osRelease = osRelease;
    }

    public String getOsRelease() {
        return osRelease;
    }

    public void setFingerprint(String fingerprint) {
        // Stored after CheckUtils.sanitize, so the getter returns the sanitized form, not the raw
        // Build value.
        this.fingerprint = CheckUtils.sanitize(fingerprint);
    }

    /**
     * Not a field: each call asks UuidHelper, so the value follows whatever UuidHelper currently
     * holds.
     */
    public String getDeviceUuid() {
        return UuidHelper.getUuid();
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = CheckUtils.sanitize(manufacturer);
    }

    public Integer getEncVersion() {
        return encVersion;
    }

    public void setOsSdkInt(String osSdkInt) {
        this.osSdkInt = osSdkInt;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setPackageId(String pkgId) {
        this.packageId = pkgId;
    }

    /**
     * Locale, ad id, user token, play id, GarveVio values and last params are read live on every
     * call. A new bundle is therefore needed after any of them changes.
     */
    public Bundle toBundle() {
        final Bundle params = new Bundle();

        params.putString("X-Package-Id", getPackageId());
        params.putString("X-Channel-Name", getChannelName());
        params.putString("X-Device-Model", getDeviceModel());
        params.putString("X-Device-Id", getDeviceId());
        params.putString("X-Device-UUID", getDeviceUuid());
        params.putString("X-Device-OS", getOsRelease());
        params.putString("X-Device", getDevice());
        params.putString("X-Locale", getLocale());
        params.putString("X-ADID", getAdid());
        params.putString("X-Android-Id", getAndroidId());
        params.putString("X-SDK-Version", getSdkVersion());
        params.putString("X-SDK-Code", getSdkCode());
        params.putString("X-User-Token", getUserToken());
        params.putString("X-GarveVio-Params", getGarveVioParams());
        params.putString("X-GarveVio-UUID", getGarveVioUuid());
        params.putString("X-Os-Version", getOsSdkInt());
        params.putString("X-Play-Id", getPlayId());
        params.putString("X-Sign-Method", getSignMethod());
        params.putString("X-Last-Params", getLastParams());
        params.putString("X-Manufacturer", getManufacturer());
        params.putString("X-Fingerprint", getFingerprint());
        params.putString("X-GarveVio-Version", getVersionCode());
        // X-Sign must be put before X-Time. getSignature sets the timestamp it signed, and
        // getTimestamp then returns that same value. Swapping the two lines would send the
        // previous timestamp, or null if none was set yet.
        params.putString("X-Sign", getSignature());
        params.putString("X-Time", getTimestamp());

        // Unboxed with putInt only when CheckUtils.isNotEmpty accepts the value.
        if (CheckUtils.isNotEmpty(getEncVersion()))
            params.putInt("X-Enc-Version", getEncVersion());

        return params;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getLastParams() {
        return PrefsStore.getGarveVioUserIdParams();
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public String getLocale() {
        return AppConfig.getLocale();
    }

    public void setSignMethod(String method) {
        this.signMethodRaw = method;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOsSdkInt() {
        return osSdkInt;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPlayId() {
        // Ignores the playId field set by setPlayId; the value always comes from the current
        // AppConfig user.
        return AppConfig.getUser().getPlayId();
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public String getUserToken() {
        return AppConfig.getUser().getUserToken();
    }

    public String getAdid() {
        return PrefsStore.getAdId();
    }

    public String getGarveVioParams() {
        // Provider lookups run through PrefsStore on every call, so toBundle and
        // ApiParams.buildCommonParams each trigger them again.
        return PrefsStore.queryGarveVioUserIdFromProvider();
    }

    public String getGarveVioUuid() {
        return PrefsStore.queryUuidFromProvider();
    }

    public String getSdkCode() {
        // Throws NullPointerException if called before sdkVersion is set, since the field has no
        // default.
        return sdkVersion.replace(".", "");
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSignature() {
        // Each call takes a new time, so two calls sign different timestamps even with the same
        // device fields.
        long timestamp = System.currentTimeMillis();

        this.setTimestamp(String.valueOf(timestamp));
        // build fields to sign
        final Map<String, Object> params = new HashMap<>();
        params.put("X-Package-Id", getPackageId());
        params.put("X-Device-Model", getDeviceModel());
        params.put("X-Device-Id", getDeviceId());
        params.put("X-Device-UUID", getDeviceUuid());
        params.put("X-Device-OS", getOsRelease());
        params.put("X-Device", getDevice());

        return SdkUtils.signParams(params, timestamp);
    }

    public String getSignMethod() {
        // Lowercases with the default locale; returns null rather than throwing when no method is
        // set.
        return signMethodRaw == null ? null : signMethodRaw.toLowerCase();
    }

    /**
     * Compares the raw value ignoring case, as getSignMethod announces it. "sha256" in any case
     * selects SHA256withRSA; anything else, including null, selects SHA1withRSA.
     */
    public String getSignAlgorithm() {
        if ("sha256".equalsIgnoreCase(signMethodRaw)) {
            return "SHA256withRSA";
        } else {
            return "SHA1withRSA";
        }
    }

    public String getTimestamp() {
        return timestamp;
    }

}
