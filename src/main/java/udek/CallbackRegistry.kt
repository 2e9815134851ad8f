/*
 * Keeps one slot per SDK callback or listener in a process-wide singleton that setters write and
 * getters read. Nine getters substitute a default when their slot is empty, so callers can invoke
 * the result without a null check. That default is built anew on each call and never stored in the
 * slot. The check-third-login and Google pre-register getters return null instead, so their
 * callers must check. Each setter overwrites the previous registration, and only the three setters
 * that accept null can empty a slot again.
 */
package udek

import com.torrora.android.sdk.QuickGameManager
import com.torrora.android.sdk.firebase.HWFirebaseCallback
import com.torrora.android.sdk.listener.BindFailedListener
import com.torrora.android.sdk.listener.CheckThirdLoginListener
import com.torrora.android.sdk.listener.GooglePreRegisterListener
import com.torrora.android.sdk.listener.GooglePurchaseCallback
import com.torrora.android.sdk.listener.LoginEventTraceListener
import com.torrora.android.sdk.listener.SwitchAccountEventTraceListener

/**
 * Holds the registered SDK callbacks. Most getters fall back to a no-op default
 * when nothing has been registered.
 */
object CallbackRegistry {

    private var paymentCallback: QuickGameManager.QGPaymentCallback? = null

    private var googlePurchaseCallback: GooglePurchaseCallback? = null

    private var checkThirdLoginListener: CheckThirdLoginListener? = null

    private var sdkCallback: QuickGameManager.SDKCallback? = null

    private var switchAccountEventTraceListener: SwitchAccountEventTraceListener? = null

    private var customerServiceCallback: QuickGameManager.CustomerServiceCallback? = null

    private var firebaseCallback: HWFirebaseCallback? = null

    private var loginEventTraceListener: LoginEventTraceListener? = null

    private var userBindCallback: QuickGameManager.QGUserBindCallback? = null

    private var googlePreRegisterListener: GooglePreRegisterListener? = null

    private var bindFailedListener: BindFailedListener? = null

    /**
     * While unset, each call returns a different DefaultPaymentCallback, so two results are never
     * the same object.
     */
    fun getPaymentCallback(): QuickGameManager.QGPaymentCallback =
        paymentCallback ?: DefaultPaymentCallback()

    fun setPaymentCallback(callback: QuickGameManager.QGPaymentCallback) {
        paymentCallback = callback
    }

    /**
     * The fallback lambda ignores all four arguments, so a purchase result reported before
     * registration is dropped.
     */
    fun getGooglePurchaseCallback(): GooglePurchaseCallback =
        googlePurchaseCallback ?: GooglePurchaseCallback { _, _, _, _ -> }

    fun setGooglePurchaseCallback(callback: GooglePurchaseCallback) {
        googlePurchaseCallback = callback
    }

    /**
     * Unlike most getters, this yields null until a listener is registered, and callers must
     * handle that.
     */
    fun getCheckThirdLoginListener(): CheckThirdLoginListener? = checkThirdLoginListener

    fun setCheckThirdLoginListener(callback: CheckThirdLoginListener) {
        checkThirdLoginListener = callback
    }

    fun getSdkCallback(): QuickGameManager.SDKCallback =
        sdkCallback ?: DefaultSdkCallback()

    /**
     * Passing null clears the registration, after which getSdkCallback hands out
     * DefaultSdkCallback instances again.
     */
    fun setSdkCallback(callback: QuickGameManager.SDKCallback?) {
        sdkCallback = callback
    }

    fun getSwitchAccountEventTraceListener(): SwitchAccountEventTraceListener =
        switchAccountEventTraceListener ?: SwitchAccountEventTraceListener { _, _ -> }

    fun setSwitchAccountEventTraceListener(listener: SwitchAccountEventTraceListener?) {
        switchAccountEventTraceListener = listener
    }

    fun getCustomerServiceCallback(): QuickGameManager.CustomerServiceCallback =
        customerServiceCallback ?: QuickGameManager.CustomerServiceCallback { }

    fun setCustomerServiceCallback(callback: QuickGameManager.CustomerServiceCallback) {
        customerServiceCallback = callback
    }

    fun getFirebaseCallback(): HWFirebaseCallback =
        firebaseCallback ?: DefaultFirebaseCallback()

    fun setFirebaseCallback(callback: HWFirebaseCallback) {
        firebaseCallback = callback
    }

    fun getLoginEventTraceListener(): LoginEventTraceListener =
        loginEventTraceListener ?: LoginEventTraceListener { _, _ -> }

    fun setLoginEventTraceListener(listener: LoginEventTraceListener) {
        loginEventTraceListener = listener
    }

    /**
     * The fallback is an instance constructed from QGUserBindCallback itself rather than a
     * separate default class.
     */
    fun getUserBindCallback(): QuickGameManager.QGUserBindCallback =
        userBindCallback ?: QuickGameManager.QGUserBindCallback()

    fun setUserBindCallback(callback: QuickGameManager.QGUserBindCallback) {
        userBindCallback = callback
    }

    /**
     * Returns null while unset, in the same way as getCheckThirdLoginListener.
     */
    fun getGooglePreRegisterListener(): GooglePreRegisterListener? = googlePreRegisterListener

    fun setGooglePreRegisterListener(callback: GooglePreRegisterListener) {
        googlePreRegisterListener = callback
    }

    fun getBindFailedListener(): BindFailedListener =
        bindFailedListener ?: BindFailedListener { _ -> }

    /**
     * Null is accepted and restores the fallback lambda, which ignores its one argument.
     */
    fun setBindFailedListener(listener: BindFailedListener?) {
        bindFailedListener = listener
    }
}
