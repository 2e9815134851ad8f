/*
 * Holds the product switches as fields with getters only, so any switch the data leaves unset
 * stays false and regInvite stays null.
 */
package com.torrora.android.sdk.http.bean;

/**
 * The product switches inside the init data.
 */
public class ProductConfig {
    private boolean closeBdMailVerify;
    private boolean guestShowBind;
    private boolean isSingleGame;
    private boolean adZhifuSwt;
    private boolean regMailVerify;
    /**
     * The one nullable switch: callers check it for null before calling isOpen.
     */
    private RegInvite regInvite;
    private boolean comoBanner;
    private boolean czPtb;
    private boolean initCZurl;
    private boolean useServiceCenter;

    public boolean getCloseBdMailVerify() {
        return closeBdMailVerify;
    }

    public boolean getGuestShowBind() {
        return guestShowBind;
    }

    /**
     * The getter keeps the field's is prefix, unlike the get-named getters beside it.
     */
    public boolean isSingleGame() {
        return isSingleGame;
    }

    public boolean getAdZhifuSwt() {
        return adZhifuSwt;
    }

    public boolean getRegMailVerify() {
        return regMailVerify;
    }

    /** Null when the answer has no invite settings. */
    public RegInvite getRegInvite() {
        return regInvite;
    }

    public boolean getComoBanner() {
        return comoBanner;
    }

    public boolean getCzPtb() {
        return czPtb;
    }

    public boolean getInitCZurl() {
        return initCZurl;
    }

    public boolean getUseServiceCenter() {
        return useServiceCenter;
    }

    /** Whether registering asks for an invite code. */
    public static class RegInvite {
        /**
         * Defaults to false, so invite settings without an isOpen value ask for no invite code.
         */
        private boolean isOpen;

        public boolean isOpen() {
            return isOpen;
        }
    }
}
