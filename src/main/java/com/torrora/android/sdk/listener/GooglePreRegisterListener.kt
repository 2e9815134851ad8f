package com.torrora.android.sdk.listener

/** The game's listener slot for Google Play pre-registration; used here only as a type. */
interface GooglePreRegisterListener
