package com.garvevio.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made once per install and kept in the SDK's preferences (in memory only until
 * AppConfig has a context).
 */
public class UuidHelper {
    private static final String PREFS_NAME = "garvevio_uuid";
    private static final String KEY_UUID = "uuid";
    private static String uuid;

    public static synchronized String getUuid() {
        if (uuid == null) {
            Context context = AppConfig.getContext();
            SharedPreferences prefs = context != null
                    ? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
            uuid = prefs != null ? prefs.getString(KEY_UUID, null) : null;
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                if (prefs != null) prefs.edit().putString(KEY_UUID, uuid).apply();
            }
        }
        return uuid;
    }
}
