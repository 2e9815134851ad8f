/*
 * Holds the logged-in user's uid, name, guest flag, login type and bound accounts. Only bindInfo
 * has a setter, so it alone can be replaced on an existing object; the rest keep the values they
 * were created with. BindInfo nests one ThirdInfo per account kind, and bindInfo itself may be
 * null.
 */
package com.torrora.android.sdk.http.bean;

import com.torrora.android.sdk.innerbean.ThirdInfo;

/**
 * The logged-in user, as the login answer's "user" object gives it.
 */
public class UserData {
    private String uid = "";
    /**
     * Unlike uid and openType, username has no empty-string default and stays null when not given.
     */
    private String username;
    private boolean isGuest;
    private String openType = "";
    /**
     * Null until given or set, so readers check it before reaching a ThirdInfo.
     */
    private BindInfo bindInfo;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public boolean isGuest() {
        return isGuest;
    }

    /** The login type code, e.g. "13" email, "8" Google, "6" Facebook. */
    public String getOpenType() {
        return openType;
    }

    public BindInfo getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(BindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    /** Which accounts are bound to the user; null entries are unbound. */
    public static class BindInfo {
        /**
         * A non-null entry can still have isBind false, so a null check alone does not tell
         * whether an account is bound.
         */
        private ThirdInfo bindEmail;
        private ThirdInfo bindGoogle;
        private ThirdInfo bindFB;
        private ThirdInfo signApple;
        private ThirdInfo bindNaver;
        private ThirdInfo bindTwitter;
        private ThirdInfo bindLine;
        private ThirdInfo bindVK;
        private ThirdInfo bindPlay;
        private ThirdInfo bdTapTap;
        private ThirdInfo bdTiktok;

        public ThirdInfo getBindEmail() {
            return bindEmail;
        }

        public ThirdInfo getBindGoogle() {
            return bindGoogle;
        }

        public ThirdInfo getBindFB() {
            return bindFB;
        }

        public ThirdInfo getSignApple() {
            return signApple;
        }

        public ThirdInfo getBindNaver() {
            return bindNaver;
        }

        public ThirdInfo getBindTwitter() {
            return bindTwitter;
        }

        public ThirdInfo getBindLine() {
            return bindLine;
        }

        public ThirdInfo getBindVK() {
            return bindVK;
        }

        public ThirdInfo getBindPlay() {
            return bindPlay;
        }

        public ThirdInfo getBdTapTap() {
            return bdTapTap;
        }

        public ThirdInfo getBdTiktok() {
            return bdTiktok;
        }
    }
}
