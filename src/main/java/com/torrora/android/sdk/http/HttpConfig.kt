package com.torrora.android.sdk.http

/**
 * Where the game backend lives. The host sets it before init; nothing here is fixed.
 */
object HttpConfig {
    @JvmStatic
    var baseUrl: String = ""
}
