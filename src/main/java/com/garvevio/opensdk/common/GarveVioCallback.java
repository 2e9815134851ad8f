package com.garvevio.opensdk.common;

/**
 * Result of an open SDK call. onError receives a JSON string {"code":N,"message":"..."}.
 */
public interface GarveVioCallback {
    void onSuccess(String data);

    void onError(String error);
}
