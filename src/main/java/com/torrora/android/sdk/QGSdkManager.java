package com.torrora.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garvevio.opensdk.SdkConfig;
import com.garvevio.opensdk.util.AppConfig;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.bean.InitData;
import com.torrora.android.sdk.http.bean.UserData;
import com.torrora.android.sdk.listener.GooglePurchaseCallback;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.user.activity.TrashAccountActivity;

import java.lang.ref.WeakReference;

import login.ThirdLoginHelper;
import udek.CallbackRegistry;
import udek.ConfigManager;
import user.UserManager;

/**
 * The SDK's internal manager: the game's current activity, the user's session changes (switch,
 * logout) and the callbacks the screens report to.
 */
public class QGSdkManager {
    private static final String TAG = "QGSdkManager";
    private static final QGSdkManager instance = new QGSdkManager();

    /** The customer service page, from the init data. */
    public static String serviceUrl = "";
    /** The game role shown (and copyable) in the user center; the game sets it. */
    public static String roleId;
    /** The gift page, from the init data. */
    public static String giftUrl;

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private Context context;

    private QGSdkManager() {
    }

    public static QGSdkManager getInstance() {
        return instance;
    }

    public QuickGameManager.QGPaymentCallback getPayCallback() {
        return CallbackRegistry.INSTANCE.getPaymentCallback();
    }

    public QuickGameManager.QGPaymentCallback requirePayCallback() {
        return CallbackRegistry.INSTANCE.getPaymentCallback();
    }

    public GooglePurchaseCallback getGooglePayCallback() {
        return CallbackRegistry.INSTANCE.getGooglePurchaseCallback();
    }

    public InitData getConfig() {
        return ConfigManager.INSTANCE.config();
    }

    public InitData getSdkConfig() {
        return ConfigManager.INSTANCE.config();
    }

    /** The application context, known once the game has handed the SDK an activity. */
    public Context getContext() {
        return context;
    }

    /** The game's current activity (the one the SDK's screens are started from). */
    public Activity currentActivity() {
        return currentActivity.get();
    }

    public Context topContext() {
        Activity activity = currentActivity.get();
        return activity != null ? activity : context;
    }

    /** A visible activity becomes the current one; a finishing one stops being it. */
    public void notifyActivityChange(Activity activity) {
        if (activity == null) {
            return;
        }
        if (context == null) {
            context = activity.getApplicationContext();
        }
        if (activity.isFinishing()) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        } else {
            currentActivity = new WeakReference<>(activity);
        }
    }

    /** A new visit to the user center: bind changes are counted from here. */
    public void openUserCenterPage(Activity activity) {
        ConfigManager.INSTANCE.setBindChanged(false);
    }

    /**
     * Logs the current user out: the session is dropped, the third-party sign-in of the user's
     * login type is signed out, and the game hears onLogout.
     */
    public void logout(Activity activity) {
        UserData user = ConfigManager.INSTANCE.userData();
        ConfigManager.INSTANCE.setUserData(null, "");
        if (user != null && activity != null) {
            ThirdLoginHelper.INSTANCE.logout(activity, user.getOpenType());
        }
        Log.d(TAG, "logout");
        CallbackRegistry.INSTANCE.getSdkCallback().onLogout();
    }

    public String currentAccountId() {
        UserData user = ConfigManager.INSTANCE.userData();
        return user == null ? null : user.getUid();
    }

    /**
     * The logout chosen in the user center's dialog: when the account is still the current one,
     * it is logged out, so the game goes back to its login.
     */
    public void resumeAccount(String accountId) {
        if (accountId == null || !accountId.equals(currentAccountId())) {
            Log.w(TAG, "resumeAccount: " + accountId + " is not the current account");
            return;
        }
        logout(currentActivity());
    }

    public void trashAccount(Activity activity) {
        TrashAccountActivity.start(activity);
    }

    /** Opens Facebook's share page for the game's share link, tagged with the server and role. */
    public void shareToFacebook(Activity activity, String serverId, String roleId) {
        String shareUrl = ConfigManager.INSTANCE.config().getShareUrl();
        if (TextUtils.isEmpty(shareUrl)) {
            Log.w(TAG, "shareToFacebook: no share url");
            return;
        }
        Uri.Builder link = Uri.parse(shareUrl).buildUpon();
        if (serverId != null) {
            link.appendQueryParameter("serverId", serverId);
        }
        if (roleId != null) {
            link.appendQueryParameter("roleId", roleId);
        }
        Uri sharer = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                .appendQueryParameter("u", link.build().toString()).build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, sharer));
    }

    /** The account just logged in on the login screen. */
    public UserManager.Login getUserInfo() {
        return UserManager.getInstance().getCurrentLogin();
    }

    /**
     * Makes the logged-in account the current user and the open SDK's user; another player's
     * payment token is dropped, so the next payment asks for one of this player's.
     */
    public void switchUser(UserManager.Login login) {
        if (login == null) {
            return;
        }
        ConfigManager.INSTANCE.setUserData(login.getUser(), login.getAuthToken());
        SdkConfig openSdk = AppConfig.getConfig();
        if (!TextUtils.equals(openSdk.getUserId(), login.getUser().getUid())) {
            openSdk.setUserId(login.getUser().getUid());
            openSdk.setAccessToken(null);
        }
    }

    /** Hands the current user to the game's onLoginFinished. */
    public void notifyLoginResult(QGUserHolder holder) {
        UserData user = ConfigManager.INSTANCE.userData();
        QGUserData data = user == null ? null : new QGUserData(user.getUid(), user.getUsername(),
                ConfigManager.INSTANCE.authToken());
        CallbackRegistry.INSTANCE.getSdkCallback().onLoginFinished(data, holder);
    }
}
