package com.garvevio.opensdk;

/**
 * The user signed in to the open SDK, as returned by AppConfig.getUser().
 */
public class SdkUser {
    private final String userId;
    private final String userToken;
    private final String playId;

    public SdkUser(String userId, String userToken, String playId) {
        this.userId = userId;
        this.userToken = userToken;
        this.playId = playId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getPlayId() {
        return playId;
    }
}
