package com.torrora.android.sdk;

import android.app.Activity;
import android.util.Log;

import com.garvevio.opensdk.util.AppConfig;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.http.bean.UserData;
import com.torrora.android.sdk.model.QGUserHolder;
import com.torrora.android.sdk.switchaccount.SwitchAccountActivity;

import app.usercenter.UserCenterEntry;
import kotlin.Unit;
import startup.SdkInitializer;
import udek.CallbackRegistry;
import udek.ConfigManager;

/**
 * What a game calls: init, login and the user center, plus the callback types the game
 * implements.
 */
public class QuickGameManager {
    private static final QuickGameManager instance = new QuickGameManager();

    private QuickGameManager() {
    }

    public static QuickGameManager getInstance() {
        return instance;
    }

    /**
     * Loads the game's init data from the server (HttpConfig.baseUrl must be set), then reports
     * onInitFinished to the callback, which also becomes the SDK callback for later events. The
     * open SDK gets the application context here too.
     */
    public void init(Activity activity, String productCode, SDKCallback callback) {
        CallbackRegistry.INSTANCE.setSdkCallback(callback);
        QGSdkManager.getInstance().notifyActivityChange(activity);
        ConfigManager.INSTANCE.setProductCode(productCode);
        AppConfig.init(activity);
        SdkInitializer.INSTANCE.load((success, message) -> {
            CallbackRegistry.INSTANCE.getSdkCallback().onInitFinished(success, message);
            return Unit.INSTANCE;
        });
    }

    /** Opens the login screen. */
    public void login(Activity activity) {
        if (!ConfigManager.INSTANCE.isReady()) {
            Log.w("QGError", "call login fail: init not success");
            return;
        }
        QGSdkManager.getInstance().notifyActivityChange(activity);
        SwitchAccountActivity.start(activity);
    }

    public void enterUserCenter(Activity activity) {
        UserCenterEntry.INSTANCE.openUserCenter(activity);
    }

    /** The result of a payment; the arguments identify the order. */
    public interface QGPaymentCallback {
        void onPaySuccess(String productOrderId, String qkOrderNo, String goodsId, String extrasParams);

        void onPayCancel(String orderId, String qkOrderNo, String message);

        void onPayFailed(String orderId, String qkOrderNo, String message);
    }

    public interface SDKCallback {
        void onLoginFinished(QGUserData user, QGUserHolder holder);

        void onLogout();

        void onInitFinished(boolean success, String error);

        void onGooglePlaySub(String productId, String profileId, boolean isAutoRenewing, boolean consumed);
    }

    /** Told when the user taps customer service in the user center. */
    public interface CustomerServiceCallback {
        void onCustomerServiceClicked();
    }

    /** Told of bind changes and of the user center closing; override what the game needs. */
    public static class QGUserBindCallback {
        public void onBindInfoChanged(String uid, boolean isBindChanged, UserData.BindInfo bindInfo) {
        }

        public void onexitUserCenter() {
        }
    }
}
