/*
 * Single shared entry point for server calls. Each method asks one RequestFactory for a Request
 * and hands it, with the caller's callback, to a fresh HttpTask. Apart from the factory no state
 * is kept here, and a new HttpTask is made for every call rather than reused.
 */
package com.garvevio.opensdk.http;

import com.garvevio.opensdk.common.GarveVioCallback;

public class ApiClient {
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static ApiClient INSTANCE = new ApiClient();

    private RequestFactory requestFactory = new RequestFactory();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void fetchProductPage(int page, int pageSize, GarveVioCallback callback) {
        new HttpTask(requestFactory.createProductPageRequest(page, pageSize)).execute(callback);
    }

    public void fetchSync(long issued, GarveVioCallback callback) {
        new HttpTask(requestFactory.createSyncRequest(issued)).execute(callback);
    }

    /**
     * 获取商品列表
     */
    public void fetchProducts(GarveVioCallback callback) {
        new HttpTask(requestFactory.createProductsRequest()).execute(callback);
    }

    /**
     * 通过url获取数据
     */
    public void fetchWithUrl(String url, GarveVioCallback callback) {
        new HttpTask(requestFactory.createGetRequest(url)).execute(callback);
    }

    /**
     * userName becomes play_user_id and userToken becomes userLoginToken, which the factory leaves
     * out when empty.
     */
    public void fetchPaymentAuth(String userName, String userToken, int userIdChanged,
                                 int lastParamsChanged, GarveVioCallback callback) {
        new HttpTask(requestFactory.createPaymentAuthRequest(userName, userToken, userIdChanged,
                lastParamsChanged)).execute(callback);
    }

    public void updateUser(String userName, String userToken, int op, GarveVioCallback callback) {
        // op is sent as the changed field and userToken as userLoginToken.
        new HttpTask(requestFactory.createUserUpdateRequest(userName, userToken, op)).execute(callback);
    }

    /**
     * The first argument is used as the purchase id, both in the request path and as purchase_id;
     * devPay is sent as token.
     */
    public void consumePurchase(String userName, String devPay, GarveVioCallback callback) {
        new HttpTask(requestFactory.createConsumeRequest(userName, devPay)).execute(callback);
    }

    public void fetchLatestVersion(GarveVioCallback callback) {
        new HttpTask(requestFactory.createLatestVersionRequest()).execute(
                callback);
    }

    /**
     * Posts to the SDK base URL, unlike most methods here, which use the API base URL.
     */
    public void startSdk(String loginToken, GarveVioCallback callback) {
        new HttpTask(requestFactory.createSdkStartRequest(loginToken)).execute(callback);
    }

    /**
     * 获取购买信息
     */
    public void fetchPurchases(String filter, String productId, GarveVioCallback callback) {
        new HttpTask(requestFactory.createPurchasesRequest(filter, productId)).execute(callback);
    }

    /**
     * 获取购买信息
     */
    public void fetchPurchase(String purchaseId, GarveVioCallback callback) {
        new HttpTask(requestFactory.createPurchaseRequest(purchaseId)).execute(callback);
    }

    public void fetchProduct(String productId, GarveVioCallback callback) {
        new HttpTask(requestFactory.createProductRequest(productId)).execute(callback);
    }

    public void fetchUserInfo(String token, GarveVioCallback callback) {
        new HttpTask(requestFactory.createUserInfoRequest(token)).execute(callback);
    }

}
