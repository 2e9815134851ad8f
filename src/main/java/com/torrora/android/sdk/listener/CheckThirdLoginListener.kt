package com.torrora.android.sdk.listener

/** The game's listener slot for third-party login checks; the SDK calls nothing on it yet. */
interface CheckThirdLoginListener
