/*
 * A plain holder of string ids with bean-style accessors; nothing is checked or derived here, and
 * each field stays null until it is set.
 */
package com.garvevio.opensdk;

/**
 * The app's ids as PrefsStore saves and loads them.
 */
public class AppInfo {
    private String appId;
    private String userId;
    private String googlePublicKey;
    private String accessToken;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
