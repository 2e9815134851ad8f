// Stand-in for the LINE SDK's LineApiClient (only logout, a blocking call as in the SDK). The real
// client is built per channel (LineApiClientBuilder(context, channelId)); this project has no LINE
// channel id, so the stand-in is reached as getInstance(). Its access token is the stand-in session.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;

public class LineApiClient {
    private static final LineApiClient INSTANCE = new LineApiClient();

    private String accessToken;

    public static LineApiClient getInstance() {
        return INSTANCE;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    /** Stand-in only: what a finished LINE sign-in would store. */
    public synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** Revokes and forgets the access token; fails when nobody is signed in. */
    public synchronized LineApiResponse<?> logout() {
        boolean signedIn = accessToken != null;
        accessToken = null;
        return new LineApiResponse<Void>(signedIn);
    }
}
