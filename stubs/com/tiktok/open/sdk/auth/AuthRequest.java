// Stand-in for the TikTok OpenSDK (Login Kit) AuthRequest.
package com.tiktok.open.sdk.auth;

public class AuthRequest {
    public final String codeVerifier;
    public final String state;

    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier, String state) {
        this.codeVerifier = codeVerifier;
        this.state = state;
    }
}
