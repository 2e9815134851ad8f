/*
 * Lists locale tags and decides whether a locale string's language part is among
 * AppConfig.supportedLanguages.
 */
package com.garvevio.opensdk.common.model;

import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.CheckUtils;
import com.garvevio.opensdk.util.Logger;

import java.util.Locale;

public class SDKLocales {
    public static final String ZH_TW = "zh_TW";
    public static final String ZH_HK = "zh_HK";
    public static final String JA = "ja_JP";
    public static final String KO = "ko_KR";
    public static final String FR = "fr_FR";
    public static final String ES = "es_ES";
    public static final String TH = "th_TH";
    public static final String EN = "en_US";
    public static final String PT = "pt_PT";
    public static final String ZH_CN = "zh_CN";

    public static boolean checkAllowed(String localStr){
        if (CheckUtils.isEmpty(localStr)) return false;
        // Normalizes before matching, so zh-TW becomes zh_tw and the language part is zh. The
        // check is then an exact lookup of that lowercase code; empty or null input has already
        // returned false.
        String locale = localStr.toLowerCase(Locale.ROOT).replace("-","_");
        Logger.log("locale = "+locale);
        String localeSub = locale.split("_")[0];
        Logger.log("locale sub = "+localeSub);
        return AppConfig.supportedLanguages.contains(localeSub);
    }

}
