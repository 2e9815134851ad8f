// Stand-in state behind the Google Play Billing stand-in (not part of the library). Unpaid unless a
// test sets `paid`; then a purchase flow yields a purchase that stays owned until consumed.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StandInBilling {
    /** Only tests set this. */
    public static volatile boolean paid = false;

    /**
     * Owned purchases live only in this in-memory list, so they are gone when the process ends,
     * while Google Play keeps a user's purchases on its servers.
     */
    private static final List<Owned> OWNED = new ArrayList<>();
    private static int counter;

    private StandInBilling() {
    }

    /** Tests call this between cases: unpaid again, nothing owned. */
    public static synchronized void reset() {
        paid = false;
        OWNED.clear();
    }

    static synchronized Purchase buy(String packageName, ProductDetails details, String accountId, String profileId) {
        counter++;
        boolean subs = BillingClient.ProductType.SUBS.equals(details.getProductType());
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + counter)
                    .put("packageName", packageName)
                    .put("productIds", new JSONArray().put(details.getProductId()))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "standin-token-" + counter)
                    .put("acknowledged", false)
                    .put("autoRenewing", subs);
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            if (profileId != null) {
                json.put("obfuscatedProfileId", profileId);
            }
            // Every purchase carries the fixed signature "standin-signature", whereas Google Play
            // signs the purchase JSON with the app's license key.
            Purchase purchase = new Purchase(json.toString(), "standin-signature");
            OWNED.add(new Owned(details.getProductType(), json));
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Owned owned : OWNED) {
            if (owned.productType.equals(productType)) {
                try {
                    list.add(new Purchase(owned.json.toString(), "standin-signature"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return list;
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<Owned> it = OWNED.iterator(); it.hasNext(); ) {
            if (it.next().json.optString("purchaseToken").equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Owned owned : OWNED) {
            if (owned.json.optString("purchaseToken").equals(purchaseToken)) {
                try {
                    owned.json.put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static final class Owned {
        final String productType;
        final JSONObject json;

        Owned(String productType, JSONObject json) {
            this.productType = productType;
            this.json = json;
        }
    }
}
