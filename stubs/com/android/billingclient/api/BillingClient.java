// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 5+), with only
// the members the SDK calls. It connects and knows every product, but answers unpaid: a purchase
// flow never yields a purchase and nothing is owned, unless a test sets StandInBilling.paid.
// Every answer is posted to the main looper, as the library delivers its listeners.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> {
            ready = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Any feature is reported as supported once connected, whereas the library answers per
     * feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Answers OK even before startConnection, whereas the library reports SERVICE_DISCONNECTED to
     * the listener when not connected; the query, consume and acknowledge calls here all skip that
     * check.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = StandInBilling.owned(params.productType);
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    /** Unpaid: refuses the flow. Paid (tests only): the purchase arrives at the listener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!StandInBilling.paid) {
            return result(BillingResponseCode.BILLING_UNAVAILABLE,
                    "Google Play Billing is not available here");
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        Purchase purchase = StandInBilling.buy(activity.getPackageName(), details,
                params.obfuscatedAccountId, params.obfuscatedProfileId);
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Consuming a token that StandInBilling doesn't hold gives ITEM_NOT_OWNED, posted like every
     * other answer.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = StandInBilling.consume(params.purchaseToken)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
        post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = StandInBilling.acknowledge(params.purchaseToken)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with a null listener and without enablePendingPurchases, whereas Play Billing's
         * build throws IllegalArgumentException in both cases; the context is ignored.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String PRODUCT_DETAILS = "fff";
    }
}
