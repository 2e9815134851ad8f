package com.garvevio.opensdk.common.model;

import org.json.JSONObject;

/**
 * An error with its code (an HTTP status or a {@link Code}). toString() gives the JSON form that
 * GarveVioCallback.onError receives: {"code":N,"message":"..."}.
 */
public class ResponseThrowable extends Exception {
    public final int code;

    public ResponseThrowable(int code, String msg) {
        super(msg);
        this.code = code;
    }

    @Override
    public String toString() {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(String.valueOf(getMessage())) + "}";
    }
}
