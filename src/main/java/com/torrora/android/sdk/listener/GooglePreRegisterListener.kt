package com.torrora.android.sdk.listener

/** The game's listener slot for Google Play pre-registration; the SDK calls nothing on it yet. */
interface GooglePreRegisterListener
