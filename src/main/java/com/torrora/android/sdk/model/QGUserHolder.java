package com.torrora.android.sdk.model;

/**
 * The state of a login result handed to the game with the user (1 means logged in).
 */
public class QGUserHolder {
    private int stateCode;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }
}
