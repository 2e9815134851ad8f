package com.torrora.android.sdk.http.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's init data, as the server's /v1/system/init answer gives it. The login types shown
 * are static flags, set from the answer's "loginTypes" object when the data is loaded.
 */
public class InitData {
    public static boolean showEmailLogin;
    public static boolean showGoogleLogin;
    public static boolean showFBLogin;
    public static boolean showTwitterLogin;
    public static boolean showLineLogin;
    public static boolean showAppleLogin;
    public static boolean showTiktok;
    public static boolean showNaverLogin;
    public static boolean showCDKeyLogin;
    public static boolean showVKLogin;
    public static boolean showPlayGameLogin;
    public static boolean showTapTapLogin;

    private ProductConfig productConfig = new ProductConfig();
    private String countryCode = "";
    private String channelCode = "";
    private boolean showDiscount;
    private boolean showShare;
    private String userAgreementUrl = "";
    private String privacyPolicyUrl = "";
    private String thirdAgreementUrl = "";
    private boolean showServicesAndPrivacyPolicy;
    private boolean showLoginServicesAndPrivacyPolicy;
    private boolean disableTrashAccount;
    private String serviceUrl = "";
    private String giftUrl = "";
    private String shareUrl = "";
    private List<String> features = new ArrayList<>();

    public ProductConfig getProductConfig() {
        return productConfig;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public boolean getShowDiscount() {
        return showDiscount;
    }

    public boolean getShowShare() {
        return showShare;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getThirdAgreementUrl() {
        return thirdAgreementUrl;
    }

    /** When on, the register screen hides the terms and privacy links and their agreement box. */
    public boolean showServicesAndPrivacyPolicy() {
        return showServicesAndPrivacyPolicy;
    }

    /** Whether the login screen shows the terms and privacy links with their agreement box. */
    public boolean showLoginServicesAndPrivacyPolicy() {
        return showLoginServicesAndPrivacyPolicy;
    }

    public boolean disableTrashAccount() {
        return disableTrashAccount;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /** Names of the features switched on for this game, e.g. "GarveVioRestorePurchase". */
    public List<String> getFeatures() {
        return features;
    }
}
