// Stand-in for the Facebook SDK's AccessToken: the current token is the stand-in Facebook session
// (set by a sign-in, cleared by LoginManager.logOut).
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    public AccessToken(String token, String applicationId, String userId) {
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
