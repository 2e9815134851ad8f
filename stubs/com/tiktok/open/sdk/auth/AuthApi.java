// Stand-in for the TikTok OpenSDK (Login Kit) AuthApi. TikTok sign-in cannot start here, so
// authorize always answers false; getAuthResponseFromIntent reads a redirect as the SDK does.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AuthApi {
    public AuthApi(Activity activity) {
    }

    /** Tests only: when true, authorize reports the page opened; the request is kept in lastRequest. */
    public static boolean opens;
    public static AuthRequest lastRequest;

    /** Returns whether the authorization page could be opened: never, here (unless a test sets opens). */
    public boolean authorize(AuthRequest request) {
        lastRequest = request;
        return opens;
    }

    /** Reads code, state and scopes (or error, error_description) from the redirect URI. */
    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return null;
        }
        String error = uri.getQueryParameter("error");
        if (error != null) {
            String description = uri.getQueryParameter("error_description");
            int code = "access_denied".equals(error) ? AuthResponse.USER_CANCELED : AuthResponse.FAILED;
            return new AuthResponse("", uri.getQueryParameter("state"), "", code,
                    description != null ? description : error);
        }
        return new AuthResponse(uri.getQueryParameter("code"), uri.getQueryParameter("state"),
                uri.getQueryParameter("scopes"), AuthResponse.SUCCESS, null);
    }
}
