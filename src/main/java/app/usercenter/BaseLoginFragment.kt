package app.usercenter

import com.torrora.android.sdk.base.BaseFragment

/**
 * A login screen; its host hands itself over with attach before showing it.
 */
abstract class BaseLoginFragment : BaseFragment() {

    protected lateinit var callback: LoginCallback
        private set

    fun attach(callback: LoginCallback) {
        this.callback = callback
    }
}
