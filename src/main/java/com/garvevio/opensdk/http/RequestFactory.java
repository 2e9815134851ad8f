/*
 * Builds one Request per server call with Request.RequestBuilder, choosing the URL, HTTP method
 * and parameters. Paths under /connection/sdk go to UrlConfig.sdkBaseUrl and the rest to
 * UrlConfig.apiBaseUrl, read at build time. Most parameters come from AppConfig's current user and
 * DeviceInfo, so AppConfig must be populated before a request is created. Some builders add no
 * params at all and one passes an empty map; what the builder does with either is decided by
 * Request.
 */
package com.garvevio.opensdk.http;

import android.text.TextUtils;

import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.Logger;
import com.garvevio.opensdk.util.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class RequestFactory {
    private String getSdkUrl(String path) {
        // Plain concatenation with no slash handling, so a base ending in / plus /sync yields
        // //sync.
        return UrlConfig.sdkBaseUrl + path;
    }

    private String getApiUrl(String path) {
        return UrlConfig.apiBaseUrl + path;
    }

    public Request createProductsRequest() {
        // Every builder logs its URL through Logger except the generic, consume, latest-version,
        // start and user-info ones.
        final String url = getApiUrl("/payment/products");
        Logger.log("url = " + url);

        final Map<String, Object> params = new HashMap<>();
        // The token comes from the stored user at build time, not from the caller.
        params.put("token", AppConfig.getUser().getUserToken());
        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.GET).params(params).build();
    }

    public Request createProductPageRequest(int page, int pageSize) {
        final String url = getApiUrl("/api/open-v2/sdk-business/products");
        Logger.log("url = " + url);

        final Map<String, Object> params = new HashMap<>();

        params.put("page", page);
        params.put("size", pageSize);

        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.GET).params(params).build();
    }

    public Request createSyncRequest(long issued) {
        final String url = getApiUrl("/sync");
        Logger.log("url = " + url);

        final Map<String, Object> params = new HashMap<>();
        params.put("issued", issued);

        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.POST).params(params).build();
    }

    /**
     * The caller supplies a complete URL; no base is prepended, and only the package id and locale
     * are added.
     */
    public Request createGetRequest(String url) {
        final Map<String, Object> params = new HashMap<>();
        params.put("packageId", AppConfig.getDeviceInfo().getPackageId());
        params.put("x-locale", AppConfig.getDeviceInfo().getLocale());
        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.GET).params(params).build();
    }

    public Request createConsumeRequest(String purchaseId, String developPay) {
        // purchaseId is concatenated into the path without encoding; a null id produces the
        // segment null, as in /payment/purchases/null/consume.
        String url = getApiUrl("/payment/purchases/"+purchaseId+"/consume");
        Map<String, Object> params = new HashMap<>();
        params.put("purchase_id", purchaseId);
        params.put("token", developPay);
        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.POST).params(params).build();
    }

    /**
     * userName is used both in the path and as user_id; email is sent as userLoginToken and op as
     * changed.
     */
    public Request createUserUpdateRequest(String userName, String email, int op) {
        String url = getApiUrl("/users/"+userName);
        Logger.log("url = " + url);

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", userName);
        params.put("userLoginToken", email);
        params.put("changed", op);

        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.POST).params(params).build();
    }

    public Request createPaymentAuthRequest(String playUserId, String token, int userIdChanged, int
        lastParamsChanged) {
        String url = getApiUrl("/payment/auth");
        Logger.log("url = " + url);

        Map<String, Object> params = new HashMap<>();
        // play_id comes from the current AppConfig user, while play_user_id is the argument. A
        // null or empty token leaves userLoginToken out entirely rather than sending it blank.
        params.put("play_id", AppConfig.getUser().getPlayId());
        params.put("play_user_id", playUserId);
        if (!TextUtils.isEmpty(token)) {
            params.put("userLoginToken", token);
        }
        params.put("user_id_changed", userIdChanged);
        params.put("changed", lastParamsChanged);

        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.POST).params(params).build();
    }

    public Request createLatestVersionRequest() {
        String url = getApiUrl("/api/open-v2/sdk-business/latestVersion");
        // No params call, unlike most builders here.
        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.GET).build();
    }

    public Request createSdkStartRequest(String loginToken) {
        String url = getSdkUrl("/connection/sdk/start");

        Map<String, Object> params = new HashMap<>();
        // deviceId carries the device UUID from UuidHelper, not the encoded device id that
        // DeviceInfo also holds.
        params.put("deviceId", AppConfig.getDeviceInfo().getDeviceUuid());
        params.put("packageId", AppConfig.getDeviceInfo().getPackageId());
        params.put("loginToken", loginToken);
        params.put("x-locale", AppConfig.getDeviceInfo().getLocale());

        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.POST).params(params).build();
    }

    public Request createPurchasesRequest(String filter, String productId) {
        final String url = getApiUrl("/payment/purchases");
        Logger.log("url = " + url);

        final Map<String, Object> params = new HashMap<>();

        params.put("filter", filter);
        // A single product id is sent under the plural key productIds; filter and productId go in
        // even when null.
        params.put("productIds", productId);

        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.GET).params(params).build();
    }

    public Request createPurchaseRequest(String purchaseId) {
        final String url = getApiUrl("/payment/purchases/"+purchaseId);
        Logger.log("url = " + url);

        final HashMap<String, Object> params = new HashMap<>();

        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.GET).params(params).build();
    }

    public Request createProductRequest(String productId) {
        // productId is appended to the path as is, so a null id yields /products/null.
        final String url = getApiUrl("/api/open-v2/sdk-business/products/"+productId);
        Logger.log("url = " + url);
        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.GET).build();
    }

    public Request createUserInfoRequest(String token) {
        final String url = getSdkUrl("/connection/sdk/user-info");
        final Map<String, Object> params = new HashMap<>();

        params.put("token", token);
        params.put("deviceId", AppConfig.getDeviceInfo().getDeviceUuid());
        // deviceId and uuid both carry the same device UUID; androidId and adid are also read at
        // build time.
        params.put("uuid", AppConfig.getDeviceInfo().getDeviceUuid());
        params.put("androidId", AppConfig.getDeviceInfo().getAndroidId());
        params.put("adid", AppConfig.getDeviceInfo().getAdid());
        params.put("packageId", AppConfig.getDeviceInfo().getPackageId());
        params.put("x-locale", AppConfig.getDeviceInfo().getLocale());
        return new Request.RequestBuilder().url(url).method(HttpConstants.HttpMethod.GET).params(params).build();
    }

}
