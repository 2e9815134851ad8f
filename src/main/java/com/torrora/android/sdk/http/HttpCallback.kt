package com.torrora.android.sdk.http

/**
 * Result of a request to the game backend; both methods run on the main thread.
 */
interface HttpCallback<T> {
    fun onSuccess(data: T)

    fun onFailed(error: HttpError)
}
