package com.garvevio.opensdk.common;

/**
 * Result of the open SDK's payment page.
 */
public interface PaymentCallback {
    void onCancel();

    void onComplete(String json);

    void onError(String error);
}
