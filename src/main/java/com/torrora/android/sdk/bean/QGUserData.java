package com.torrora.android.sdk.bean;

/**
 * The logged-in user as the game sees it in onLoginFinished: the uid and auth token its own server
 * checks, and the name.
 */
public class QGUserData {
    private final String uid;
    private final String userName;
    private final String token;

    public QGUserData(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
