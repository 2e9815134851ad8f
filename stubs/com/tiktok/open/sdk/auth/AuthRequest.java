// Stand-in for the TikTok OpenSDK (Login Kit) AuthRequest.
package com.tiktok.open.sdk.auth;

public class AuthRequest {
    public final String clientKey;
    public final String scope;
    public final String redirectUri;
    public final String codeVerifier;
    public final String state;

    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier, String state) {
        this.clientKey = clientKey;
        this.scope = scope;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
        this.state = state;
    }
}
