package com.torrora.android.sdk.http

/**
 * A refused or failed request: the server's error id and message, or -1 for a transport error.
 */
class HttpError(val errorId: Int, val message: String)
