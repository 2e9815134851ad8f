package com.torrora.android.sdk.listener

/** The game's listener slot for the pay screen closing; used here only as a type. */
interface PayCloseCallback
