// Stand-in for the Naver login SDK's OAuthLogin: the access token is the stand-in Naver session,
// which logout(Context) clears.
package com.nhn.android.naverlogin;

import android.content.Context;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private String accessToken;

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    /** Stand-in only: what a finished Naver sign-in would store. */
    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public synchronized void logout(Context context) {
        accessToken = null;
    }
}
