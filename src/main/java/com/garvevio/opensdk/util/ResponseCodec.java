/*
 * isEncoded reads the flag and gives false when it is absent; decode turns the base64 text back
 * into the data's JSON string.
 */
package com.garvevio.opensdk.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The answer envelope's encoding: {"encoded":true,"data":"<base64 of the data JSON>"} instead of
 * {"data":{...}}.
 */
public class ResponseCodec {

    public static boolean isEncoded(JSONObject answer) {
        return answer.optBoolean("encoded");
    }

    public static String decode(String data) throws JSONException {
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new JSONException("bad encoded data: " + e.getMessage());
        }
    }
}
