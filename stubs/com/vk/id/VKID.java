// Stand-in for the VK ID Android SDK's VKID (early API: public constructor, nested AuthCallback).
// VK sign-in cannot run here, so authorize always fails with "not available" (posted to the main
// looper, as the SDK answers).
package com.vk.id;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

public class VKID {
    public VKID(Context context) {
    }

    /** Tests only: when set, it answers authorize in place of the "not available" failure. */
    public static java.util.function.Consumer<AuthCallback> answer;

    public void authorize(LifecycleOwner lifecycleOwner, AuthCallback callback) {
        java.util.function.Consumer<AuthCallback> a = answer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (a != null) {
                a.accept(callback);
            } else {
                callback.onFail(new VKIDAuthFail.FailedApiCall("VK ID sign-in is not available here"));
            }
        });
    }

    public interface AuthCallback {
        void onSuccess(AccessToken accessToken);

        void onFail(VKIDAuthFail fail);
    }
}
