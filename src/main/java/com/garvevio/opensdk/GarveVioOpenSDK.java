package com.garvevio.opensdk;

import android.app.Activity;

import com.garvevio.opensdk.util.AppConfig;

public class GarveVioOpenSDK {

    /**
     * Signs the user out of the open SDK: clears the stored login, the user, the access token and
     * the licence result, so the next check asks the server again.
     */
    public static void logout(Activity activity) {
        PrefsStore.clearPrefs(activity);
        AppConfig.licensed = false;
        AppConfig.hadCheckToken = false;
    }
}
