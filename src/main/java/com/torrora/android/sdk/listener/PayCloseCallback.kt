package com.torrora.android.sdk.listener

/** The game's listener slot for the pay screen closing; the SDK calls nothing on it yet. */
interface PayCloseCallback
