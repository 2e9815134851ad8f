// Stand-in for the TikTok OpenSDK (Login Kit) AuthResponse.
package com.tiktok.open.sdk.auth;

public class AuthResponse {
    public static final int SUCCESS = 0;
    public static final int FAILED = -1;
    public static final int USER_CANCELED = -2;

    public final String authCode;
    public final String state;
    public final String grantedPermissions;
    public final int errorCode;
    public final String errorMsg;

    public AuthResponse(String authCode, String state, String grantedPermissions, int errorCode, String errorMsg) {
        this.authCode = authCode;
        this.state = state;
        this.grantedPermissions = grantedPermissions;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
