package com.torrora.android.sdk.http.bean

/**
 * The wallet part of the /v1/user/userCenter answer.
 */
class UserCenterData(val showWallet: Boolean, val currency: String, val amountBalance: String)
