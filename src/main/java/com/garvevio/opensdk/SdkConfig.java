package com.garvevio.opensdk;

import android.text.TextUtils;

/**
 * The app's open SDK credentials and session: app key and secret (set by the host), the signed-in
 * user, and the payment access token with its expiry.
 */
public class SdkConfig {
    private String appKey;
    private String appSecret;
    private String userId;
    private String accessToken;
    private long expiresAt;
    private AppInfo appInfo;
    private String loginInfo;
    private SdkUser userInfo;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** @param expireIn lifetime of the access token in seconds, from now */
    public void setExpireIn(long expireIn) {
        this.expiresAt = System.currentTimeMillis() + expireIn * 1000;
    }

    public boolean isTokenValid() {
        return !TextUtils.isEmpty(accessToken) && System.currentTimeMillis() < expiresAt;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setLoginInfo(String loginInfo) {
        this.loginInfo = loginInfo;
    }

    public SdkUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SdkUser userInfo) {
        this.userInfo = userInfo;
    }
}
