package com.garvevio.opensdk;

import android.content.Context;
import android.text.TextUtils;

import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.SdkAuth;

/**
 * Checks whether the current user may use the app and reports the result
 * through a {@link com.garvevio.opensdk.common.GarveVioCallback}.
 */
public class LicenseChecker {
    private Context context;

    private GarveVioCallback callback;

    public LicenseChecker(Context context) {
        this.context = context;
    }

    /**
     * The result depends only on AppConfig.licensed. The 10003 in the error body equals
     * Code.NOT_PURCHASED.
     */
    private void notifyLicenseResult(){

        if (AppConfig.licensed) {
            callback.onSuccess("{\"code\":200,\"message\":\"success\"}");
        } else {
            callback.onError("{\"code\":10003,\"message\":\"failed\"}");
        }

    }

    /**
     * Verifies the stored user token if it has not been checked yet, then
     * reports the license state to the callback.
     *
     * @param callback callback to receive notification of the state of the
     *                 license
     */
    public synchronized void checkLicense(final GarveVioCallback
            callback) {
        if (callback == null) {
            throw new RuntimeException("callback(LicenseCheckerCallback) must be not null");
        }

        // Stored in a field so the async verification can report later. A newer call replaces it,
        // so a pending verification reports to the callback set last.
        this.callback = callback;

        String userId = AppConfig.getUser().getUserId();
        String token = AppConfig.getUser().getUserToken();
        Logger.log("userId = " + userId + ", hadCheckToken：" +AppConfig.hadCheckToken);
        // Skips the network when there is no user id or token, or when the token was already
        // checked. The cached licensed flag is reported instead.
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)||AppConfig.hadCheckToken){
            notifyLicenseResult();
        } else {
            SdkAuth.verifyToken(context, userId, token, new GarveVioCallback() {
                @Override
                public void onError(String msg) {
                    // Verification errors are passed through unchanged, not mapped to 10003.
                    LicenseChecker.this.callback.onError(msg);
                }

                @Override
                public void onSuccess(String token) {
                    // The returned token string is not used; the result comes from
                    // AppConfig.licensed.
                    notifyLicenseResult();
                }
            });
        }
    }
}
