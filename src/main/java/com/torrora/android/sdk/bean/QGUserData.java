package com.torrora.android.sdk.bean;

/**
 * The logged-in user as the game sees it in onLoginFinished: the uid and auth token its own server
 * checks, the name, and how the user logged in.
 */
public class QGUserData {
    private final String uid;
    private final String userName;
    private final String token;
    private final boolean guest;
    private final String openType;

    public QGUserData(String uid, String userName, String token, boolean guest, String openType) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
        this.guest = guest;
        this.openType = openType;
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

    public boolean isGuest() {
        return guest;
    }

    public String getOpenType() {
        return openType;
    }
}
