package com.torrora.android.sdk.listener

/** The game's listener slot for third-party login checks; used here only as a type. */
interface CheckThirdLoginListener
