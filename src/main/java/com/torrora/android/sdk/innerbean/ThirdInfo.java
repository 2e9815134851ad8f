package com.torrora.android.sdk.innerbean;

/**
 * One bound account of the user: whether it is bound, the account's name and its type code (bid).
 */
public class ThirdInfo {
    private boolean isBind;
    private String otherAccountName = "";
    private String bid = "";

    public boolean isBind() {
        return isBind;
    }

    public String getOtherAccountName() {
        return otherAccountName;
    }

    public String getBid() {
        return bid;
    }
}
