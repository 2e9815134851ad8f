/*
 * Drives the SDK's login, token and sync flow against the backend through ApiClient. loginAsync
 * runs startLogin on a single-thread executor: it stores the advertising ID, then
 * checkSyncAndUpdate reads the last "issued" value from the stored login JSON and fetches sync
 * settings into AppConfig and UrlConfig. It then either prompts for an update or reports success.
 * ensureAuthToken fetches an access token only when the cached one is invalid, queuing concurrent
 * callers in pendingCallbacks while authInProgress is set, and dispatchResult gives all of them
 * the one outcome. Every response parser first checks ResponseCodec.isEncoded and, if so, decodes
 * the string in "data" before reading fields.
 */
package com.garvevio.opensdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Button;

import com.garvevio.opensdk.PrefsStore;
import com.garvevio.opensdk.GarveVioOpenSDK;
import com.garvevio.opensdk.SdkConfig;
import com.garvevio.opensdk.ThreadPools;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.common.model.ResponseThrowable;
import com.garvevio.opensdk.http.ApiClient;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkAuth {

    /**
     * Callbacks that arrived while a token request was already running; dispatchResult notifies
     * them together and then clears the list. The check-and-add in ensureAuthToken synchronizes on
     * this list.
     */
    private static final CopyOnWriteArrayList<GarveVioCallback> pendingCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Set under the pendingCallbacks lock when a token request starts and reset in both completion
     * paths, so a second caller queues instead of sending a duplicate request. volatile makes the
     * reset visible to other threads.
     */
    private static volatile boolean authInProgress = false;

    /**
     * The advertising ID lookup can block on Play services, which is why this runs from
     * loginAsync's background executor rather than the caller's thread.
     */
    private static void startLogin(Activity activity, GarveVioCallback callback) {
        PrefsStore.saveAdId(activity, SdkUtils.getAdvertisingId(activity));
        checkSyncAndUpdate(callback, activity);
    }

    /**
     * The flag passed to updateUser is 1 when a user ID is stored and differs from access_token,
     * as isParamChanged computes it. On success, AppConfig.licensed is set from "purchased", the
     * token is marked as checked, and the full response is saved for checkSyncAndUpdate to read
     * later.
     */
    public static void verifyToken(Context context, String access_token, final String userId, GarveVioCallback callback) {
        int paramChangeType = SdkUtils.isParamChanged(access_token);
        ApiClient.getInstance().updateUser(access_token, userId, paramChangeType, new GarveVioCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("checkToken: " + data);
                // Stays null if parsing throws JSONException, so the caller's onSuccess then
                // receives null rather than onError being called.
                String userData = null;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject userInfo;
                    // Encoded responses hold the payload as a string in "data" that must be
                    // decoded and parsed; plain ones hold it as a nested object.
                    if (ResponseCodec.isEncoded(jsonObject)) {
                        userInfo = new JSONObject(ResponseCodec.decode(jsonObject.optString("data")));
                    } else {
                        userInfo = jsonObject.optJSONObject("data");
                    }
                    boolean purchased = userInfo.optBoolean("purchased");
                    AppConfig.licensed = purchased;
                    AppConfig.hadCheckToken = true;
                    // The whole wrapper, not just userInfo, is stored, so readers must unwrap
                    // "data" again, as checkSyncAndUpdate does.
                    userData = jsonObject.toString();
                    PrefsStore.saveLoginJson(context, userData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(userData);
            }

            @Override
            public void onError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * A valid cached token is answered at once with a fixed success JSON and no network call.
     * Otherwise the first caller sets authInProgress and requests a token; callers arriving
     * meanwhile are queued once each and return, to be notified by dispatchResult when that
     * request ends.
     */
    public static void ensureAuthToken(final GarveVioCallback callback) {
        SdkConfig sdkConfig = AppConfig.getConfig();
        if (!sdkConfig.isTokenValid()) {
            // Check and set happen under one lock so two threads cannot both see authInProgress as
            // false and start two requests.
            synchronized (pendingCallbacks) {
                if (authInProgress) {
                    // The contains check keeps a callback that calls twice during one request from
                    // being notified twice.
                    if (!pendingCallbacks.contains(callback)) {
                        pendingCallbacks.add(callback);
                    }
                    return;
                }
                authInProgress = true;
            }

            String userId = sdkConfig.getUserId();
            final String garveVioUserId;
            final String garveVioUserIdFromProvider;

            garveVioUserId = PrefsStore.getGarveVioUserId();
            garveVioUserIdFromProvider = PrefsStore.queryGarveVioUserIdFromProvider();
            // paramChangeType is 1 when the provider's ID is newly present, or its first 16
            // characters differ from the stored one, or the configured user ID differs from the
            // stored one. paramChange is 1 only when a stored user ID exists and differs.
            int paramChangeType = SdkUtils.getParamChangeType(garveVioUserId, garveVioUserIdFromProvider, userId);
            int paramChange = SdkUtils.isParamChanged(userId);

            String appKey = sdkConfig.getAppKey();
            ApiClient.getInstance().fetchPaymentAuth(userId, appKey, paramChangeType, paramChange, new GarveVioCallback() {

                @Override
                public void onSuccess(String result) {
                    Logger.debug("get auth token success：" + pendingCallbacks.size());
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data;
                        if (ResponseCodec.isEncoded(jsonObject)) {
                            data = new JSONObject(ResponseCodec.decode(jsonObject.optString("data")));
                        } else {
                            data = jsonObject.getJSONObject("data");
                        }
                        String accessToken = data.optString("access_token");
                        // getLong throws when "expire_in" is missing, which routes to onError; a
                        // missing "access_token" instead becomes an empty string through
                        // optString.
                        long expire = data.getLong("expire_in");
                        AppConfig.getConfig().setAccessToken(accessToken);
                        AppConfig.getConfig().setExpireIn(expire);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.error(e.getMessage());
                        // onError resets authInProgress and fails every queued callback with the
                        // exception message; the return skips saving IDs for a token that was not
                        // stored.
                        onError(e.getMessage());
                        return;
                    }
                    // IDs are saved only after a token is accepted, so the next getParamChangeType
                    // call compares against the values this token was issued for.
                    PrefsStore.saveGarveVioUserId(garveVioUserIdFromProvider);
                    PrefsStore.saveUserId(AppConfig.getContext(), userId);
                    PrefsStore.saveAndroidId(SdkUtils.getAndroidId(AppConfig.getContext()));
                    // Reset before dispatching, so a caller arriving during dispatch is not queued
                    // onto the list that is being drained.
                    authInProgress = false;
                    dispatchResult(true, callback, result);
                }

                @Override
                public void onError(String s) {
                    Logger.error("dddddd onError: " + pendingCallbacks.size() + ", " + s);
                    authInProgress = false;
                    dispatchResult(false, callback, s);
                }
            });
        } else {
            // Same success shape as checkSyncAndUpdate's plain success, so callers can treat both
            // alike.
            callback.onSuccess("{\"code\":200,\"message\":\"success\"}");
        }
    }

    /**
     * Sends the stored "issued" value (0 when absent or unparsable) to fetchSync. A successful
     * sync updates the store, payment and SSO URLs, adds a new fallback URL to both URL lists and
     * logs out when "reset" is "1". It then either shows a non-cancelable update dialog or reports
     * success, and calls AppConfig.onSyncComplete either way. callback may be null.
     */
    public static void checkSyncAndUpdate(final GarveVioCallback callback, final Activity activity) {
        String data = PrefsStore.getLoginJson();
        Logger.debug("loginJson = " + data);
        // Stays 0 when no login JSON is stored, when it fails to parse, or when it has no "issued"
        // field.
        long issued = 0;
        if (data != null) {
            try {
                JSONObject wrapperObj = new JSONObject(data);
                JSONObject dataObj;
                if (ResponseCodec.isEncoded(wrapperObj)) {
                    dataObj = new JSONObject(ResponseCodec.decode(wrapperObj.optString("data")));
                } else {
                    dataObj = wrapperObj.optJSONObject("data");
                }
                Logger.debug("dataObj data: " + dataObj);
                if (dataObj != null) {
                    issued = dataObj.optLong("issued");
                }
            } catch (JSONException e) {
                Logger.debug("data error: " + data);
            }
        }
        Logger.debug("issued = " + issued);

        ApiClient.getInstance().fetchSync(issued, new GarveVioCallback() {
            @Override
            public void onSuccess(String s) {
                String garveVioUrl = null;
                try {
                    JSONObject wrapperObj = new JSONObject(s);
                    JSONObject dataObj;
                    if (ResponseCodec.isEncoded(wrapperObj)) {
                        dataObj = new JSONObject(ResponseCodec.decode(wrapperObj.optString("data")));
                    } else {
                        dataObj = wrapperObj.optJSONObject("data");
                    }
                    Logger.debug("sync data: " + dataObj);

                    if (dataObj != null) {
                        int appId = dataObj.optInt("store_app_id");
                        AppConfig.storeAppId = appId;
                        String storeUrl = dataObj.optString("store_url");
                        AppConfig.setStoreUrl(storeUrl);
                        String payUrl = dataObj.optString("payment_url");
                        UrlConfig.paymentUrl = payUrl;
                        String ssoUrl = dataObj.optString("sso_url");
                        UrlConfig.ssoUrl = ssoUrl;
                        String urlBak = dataObj.optString("sdk_fallback_url");
                        garveVioUrl = dataObj.optString("garvevio_update_url");

                        String localUrl = PrefsStore.getUrlBak();
                        // The fallback URL is saved and appended only when it is non-empty and
                        // differs from the saved one, and the contains checks keep each list free
                        // of duplicates; receiving the same URL twice adds it once.
                        if (!"".equals(urlBak) && !urlBak.equals(localUrl)) {
                            PrefsStore.saveUrlBak(urlBak);
                            if (!UrlConfig.primaryUrls.contains(urlBak)) {
                                UrlConfig.primaryUrls.add(urlBak);
                            }
                            if (!UrlConfig.secondaryUrls.contains(urlBak)) {
                                UrlConfig.secondaryUrls.add(urlBak);
                            }
                        }

                        String reset = dataObj.optString("reset");
                        if ("1".equals(reset)) {
                            Logger.debug("cc all");
                            // Logout runs inside the sync callback, before the callback below is
                            // answered, so the caller still gets success or the update dialog
                            // afterwards.
                            GarveVioOpenSDK.logout(activity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.debug("garveVioUrl = " + garveVioUrl);
                // A non-empty update URL blocks the flow: the dialog cannot be cancelled, and its
                // only button opens the URL and reports error code 1000, so onSuccess is never
                // called on this path.
                if (CheckUtils.isNotEmpty(garveVioUrl)) {
                    String country = Locale.getDefault().getCountry();
                    // Chinese text is chosen for CN, HK and TW locales, English for all others.
                    boolean isZH = "CN".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country) || "TW".equalsIgnoreCase(country);
                    Logger.debug("country = " + country + ", isZH = " + isZH);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String msg = isZH ? "QooApp版本太低，請先升級QooApp" : "Please Upgrade to the latest GarveVio version";
                    builder.setMessage(msg);
                    // Copied to a local because garveVioUrl is reassigned above, and a lambda can
                    // only capture effectively final variables.
                    String url = garveVioUrl;
                    builder.setPositiveButton(isZH ? "安裝" : "Install",
                        (dialog, id) -> {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                            if (callback != null) {
                                callback.onError(new ResponseThrowable(1000, msg).toString());
                            }
                        }
                    );
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // Change the button color
                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setTextColor(Color.parseColor("#00c6e6"));
                } else {
                    if (callback != null) {
                        callback.onSuccess("{\"code\":200,\"message\":\"success\"}");
                    } else {
                        Logger.debug("callback == null");
                    }
                }

                // Runs after either branch of a successful sync, but not when fetchSync reports an
                // error.
                AppConfig.onSyncComplete();
            }

            @Override
            public void onError(String s) {
                // The error path skips AppConfig.onSyncComplete and passes the message on
                // unchanged.
                Logger.debug("first error: " + s);
                if (callback != null) {
                    callback.onError(s);
                }
            }
        });
    }


    /**
     * If there is no config or the token is invalid, this gets one through ensureAuthToken and
     * then calls itself again. The retry checks validity again, so fetchPurchase is reached only
     * once isTokenValid reports true; its result goes straight to callback.
     */
    public static void fetchWithAuth(final GarveVioCallback callback, final String goodId) {
        SdkConfig config = AppConfig.getConfig();
        if (config == null || !config.isTokenValid()) {
            ensureAuthToken(new GarveVioCallback() {
                @Override
                public void onError(String msg) {
                    callback.onError(msg);
                }

                @Override
                public void onSuccess(String data) {
                    fetchWithAuth(callback, goodId);
                }
            });
        } else {
            ApiClient.getInstance().fetchPurchase(goodId, new GarveVioCallback() {
                @Override
                public void onError(String msg) {
                    callback.onError(msg);
                }

                @Override
                public void onSuccess(String data) {
                    callback.onSuccess(data);
                }
            });
        }
    }

    /**
     * The single-thread executor runs overlapping login calls one after another in the order they
     * were submitted.
     */
    public static void loginAsync(GarveVioCallback callback, Activity activity) {
        ThreadPools.getSingleExecutor().execute(() -> {
            startLogin(activity, callback);
        });
    }

    /**
     * Notifies every queued callback, then the initiating callback unless it is also queued, then
     * empties the queue; with nothing queued only mainCb is notified. Example: A starts the
     * request and B and C queue; on success B and C get onSuccess, then A, and the list is
     * cleared.
     */
    private static void dispatchResult(boolean isSuccess, GarveVioCallback mainCb, String result) {
        if (!pendingCallbacks.isEmpty()) {
            // Holding the lock while notifying keeps ensureAuthToken from adding a callback
            // between the loop and clear(), where it would be dropped without notice.
            synchronized (pendingCallbacks) {
                for (GarveVioCallback cb : pendingCallbacks) {
                    notifyCallback(isSuccess, cb, result);
                }
                // 同时通知自己
                if (mainCb != null && !pendingCallbacks.contains(mainCb)) {
                    notifyCallback(isSuccess, mainCb, result);
                }
                pendingCallbacks.clear();
            }
        } else if (mainCb != null) {
            notifyCallback(isSuccess, mainCb, result);
        }
    }

    /**
     * A null callback is ignored; otherwise the same string goes to onSuccess or onError depending
     * on isSuccess.
     */
    private static void notifyCallback(boolean isSuccess, GarveVioCallback cb, String result) {
        if (cb != null) {
            if (isSuccess) {
                cb.onSuccess(result);
            } else {
                cb.onError(result);
            }
        }
    }

}
