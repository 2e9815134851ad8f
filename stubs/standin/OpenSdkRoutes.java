/*
 * Stand-in for the open SDK's backend (not served here): the API paths that
 * com.garvevio.opensdk.http.RequestFactory builds and the check-out page, with in-memory state per
 * StandInServer. API answers are {"code":200,"message":"success","data":{...}}, with the data sent as
 * {"encoded":true,"data":"<base64>"} when the request carries X-Enc-Version; errors are an HTTP
 * 4xx status with {"code":N,"message":"..."}. API requests must carry X-Sign and X-Time. The user
 * check (POST /users/{name}) always answers purchased:false; purchases exist only when test code
 * adds them (State.addPurchase).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps one State per server in a weak, synchronized map, created on first use with two products.
 * handle counts each request by path, then merges query and form-body parameters, with body values
 * overriding query values. The check-out page is served before the X-Sign/X-Time presence check.
 * Every other path goes through route, which picks a handler by path and method and wraps its
 * result in the success envelope. Any ApiError thrown by a handler or by the want, required,
 * number and found helpers becomes a JSON reply with that error's status.
 */
public final class OpenSdkRoutes {
    private static final String PRODUCTS_PATH = "/api/open-v2/sdk-business/products";
    private static final Map<StandInServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private OpenSdkRoutes() {
    }

    /** In-memory state of one server; tests read and set it through state(server). */
    public static final class State {
        /** Requests per path, e.g. requests.get("/payment/auth").get() == 1. */
        public final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
        /** Product catalogue by product_id. */
        public final Map<String, JSONObject> products = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Purchases by purchase_id. */
        public final Map<String, JSONObject> purchases = Collections.synchronizedMap(new LinkedHashMap<>());
        /** Issued payment access tokens: token to play_user_id. */
        public final Map<String, String> accessTokens = new ConcurrentHashMap<>();
        /** Users that passed a user check: user id to their login token. */
        public final Map<String, String> users = new ConcurrentHashMap<>();
        /** SDK connection sessions by session token. */
        public final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
        final Map<String, Integer> storeAppIds = new ConcurrentHashMap<>();
        /** A sync whose "issued" is earlier than this (ms) answers reset=1 (the login was revoked). */
        public volatile long revokedBefore;
        /** A sync from a GarveVio app older than this version code answers an update URL; 0: none. */
        public volatile int minGarveVioVersion;
        /** The SDK version that latestVersion reports. */
        public volatile String latestSdkVersion = "2.2.0";

        State() {
            addProduct("gem_60", "60 Gems", "0.99", "USD");
            addProduct("gem_300", "300 Gems", "4.99", "USD");
        }

        public int count(String path) {
            AtomicInteger n = requests.get(path);
            return n == null ? 0 : n.get();
        }

        public void addProduct(String productId, String name, String price, String currency) {
            products.put(productId, json("product_id", productId, "name", name, "price", price,
                    "currency", currency));
        }

        /** Test code only: records a paid purchase of a known product and returns its id. */
        public String addPurchase(String userId, String productId, String token) {
            if (!products.containsKey(productId)) throw new IllegalArgumentException("unknown product " + productId);
            String id = "p-" + UUID.randomUUID();
            purchases.put(id, json("purchase_id", id, "product_id", productId, "user_id", userId,
                    "token", token, "state", "purchased", "purchase_time", System.currentTimeMillis()));
            return id;
        }
    }

    public static State state(StandInServer server) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(server, s -> new State());
        }
    }

    public static void handle(StandInServer server, HttpExchange ex) throws IOException {
        State state = state(server);
        String path = ex.getRequestURI().getPath();
        state.requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) params.putAll(parse(readBody(ex)));
        try {
            if (path.equals("/web/check-out")) {
                checkOut(state, ex, params);
                return;
            }
            if (ex.getRequestHeaders().getFirst("X-Sign") == null || ex.getRequestHeaders().getFirst("X-Time") == null) {
                throw new ApiError(401, "unsigned request: X-Sign and X-Time are required");
            }
            reply(ex, 200, envelope(ex, route(state, ex, path, params)));
        } catch (ApiError e) {
            reply(ex, e.status, json("code", e.status, "message", e.getMessage()).toString());
        }
    }

    private static JSONObject route(State state, HttpExchange ex, String path, Map<String, String> params)
            throws ApiError {
        String method = ex.getRequestMethod();
        List<String> parts = new ArrayList<>(Arrays.asList(path.substring(1).split("/")));
        if (path.equals("/sync")) {
            return sync(state, ex, want("POST", method, params));
        } else if (path.equals("/payment/auth")) {
            return paymentAuth(state, want("POST", method, params));
        } else if (parts.size() == 2 && parts.get(0).equals("users")) {
            return userCheck(state, parts.get(1), want("POST", method, params));
        } else if (path.equals("/payment/products")) {
            required(want("GET", method, params), "token");
            return json("products", new JSONArray(snapshot(state.products)));
        } else if (path.equals(PRODUCTS_PATH)) {
            return productPage(state, want("GET", method, params));
        } else if (path.startsWith(PRODUCTS_PATH + "/") && parts.size() == 5) {
            want("GET", method, params);
            return found(state.products.get(parts.get(4)), "unknown product " + parts.get(4));
        } else if (path.equals("/api/open-v2/sdk-business/latestVersion")) {
            want("GET", method, params);
            String current = ex.getRequestHeaders().getFirst("X-SDK-Version");
            return json("latest_version", state.latestSdkVersion, "current_version", current,
                    "need_update", !state.latestSdkVersion.equals(current));
        } else if (path.equals("/payment/purchases")) {
            return purchases(state, want("GET", method, params));
        } else if (parts.size() == 3 && path.startsWith("/payment/purchases/")) {
            want("GET", method, params);
            return found(state.purchases.get(parts.get(2)), "unknown purchase " + parts.get(2));
        } else if (parts.size() == 4 && path.startsWith("/payment/purchases/") && parts.get(3).equals("consume")) {
            return consume(state, parts.get(2), want("POST", method, params));
        } else if (path.equals("/connection/sdk/start")) {
            return sdkStart(state, want("POST", method, params));
        } else if (path.equals("/connection/sdk/user-info")) {
            String token = required(want("GET", method, params), "token");
            return found(state.sessions.get(token), "unknown session token");
        }
        throw new ApiError(404, "no route for " + path);
    }

    private static JSONObject sync(State state, HttpExchange ex, Map<String, String> params) throws ApiError {
        String packageId = ex.getRequestHeaders().getFirst("X-Package-Id");
        if (packageId == null) throw new ApiError(400, "X-Package-Id is required");
        long issued = number(params, "issued", 0);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        int appId = state.storeAppIds.computeIfAbsent(packageId, p -> 1000 + state.storeAppIds.size() + 1);
        String garveVio = ex.getRequestHeaders().getFirst("X-GarveVio-Version");
        boolean outdated = state.minGarveVioVersion > 0
                && (garveVio == null || number(Map.of("v", garveVio), "v", 0) < state.minGarveVioVersion);
        return json("store_app_id", appId,
                "store_url", base + "/store/apps/" + appId,
                "payment_url", base + "/web/check-out",
                "sso_url", base + "/sso",
                "sdk_fallback_url", base,
                "garvevio_update_url", outdated ? base + "/garvevio/latest" : "",
                "reset", issued > 0 && issued < state.revokedBefore ? "1" : "0");
    }

    private static JSONObject paymentAuth(State state, Map<String, String> params) throws ApiError {
        String playUserId = required(params, "play_user_id");
        String token = "at-" + UUID.randomUUID();
        state.accessTokens.put(token, playUserId);
        return json("access_token", token, "expire_in", 3600, "play_user_id", playUserId,
                "play_id", params.get("play_id"));
    }

    /** The licence user check: it knows the user, but never reports a purchase. */
    private static JSONObject userCheck(State state, String name, Map<String, String> params) throws ApiError {
        if (!name.equals(params.get("user_id"))) throw new ApiError(400, "user_id does not match the path");
        state.users.put(name, required(params, "userLoginToken"));
        return json("user_id", name, "purchased", false, "issued", System.currentTimeMillis());
    }

    private static JSONObject productPage(State state, Map<String, String> params) throws ApiError {
        long page = number(params, "page", 1);
        long size = number(params, "size", 20);
        if (page < 1 || size < 1) throw new ApiError(400, "page and size must be positive");
        List<JSONObject> all = snapshot(state.products);
        JSONArray items = new JSONArray();
        for (long i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) items.put(all.get((int) i));
        return json("page", page, "size", size, "total", all.size(), "items", items);
    }

    private static JSONObject purchases(State state, Map<String, String> params) {
        String filter = params.get("filter");
        String productIds = params.get("productIds");
        List<String> wanted = productIds == null || productIds.isEmpty() ? null : Arrays.asList(productIds.split(","));
        JSONArray list = new JSONArray();
        for (JSONObject p : snapshot(state.purchases)) {
            boolean stateOk = filter == null || filter.isEmpty() || filter.equals(p.optString("state"));
            if (stateOk && (wanted == null || wanted.contains(p.optString("product_id")))) list.put(p);
        }
        return json("purchases", list);
    }

    private static JSONObject consume(State state, String id, Map<String, String> params) throws ApiError {
        if (!id.equals(params.get("purchase_id"))) throw new ApiError(400, "purchase_id does not match the path");
        synchronized (state.purchases) {
            JSONObject purchase = found(state.purchases.get(id), "unknown purchase " + id);
            if (!purchase.optString("token").equals(params.get("token"))) throw new ApiError(403, "token does not match the purchase");
            if ("consumed".equals(purchase.optString("state"))) throw new ApiError(400, "purchase already consumed");
            put(purchase, "state", "consumed");
            return purchase;
        }
    }

    private static JSONObject sdkStart(State state, Map<String, String> params) throws ApiError {
        required(params, "loginToken");
        String token = "st-" + UUID.randomUUID();
        JSONObject session = json("token", token, "deviceId", params.get("deviceId"),
                "packageId", required(params, "packageId"), "locale", params.get("x-locale"),
                "started", System.currentTimeMillis());
        state.sessions.put(token, session);
        return session;
    }

    /** The web check-out page for an issued access token and a known product. */
    private static void checkOut(State state, HttpExchange ex, Map<String, String> params) throws IOException {
        String user = params.get("token") == null ? null : state.accessTokens.get(params.get("token"));
        String productId = params.get("product_id");
        JSONObject product = productId == null ? null : state.products.get(productId);
        int status;
        String body;
        if (!"GET".equals(ex.getRequestMethod())) {
            status = 405;
            body = "<p>Method not allowed</p>";
        } else if (user == null) {
            status = 401;
            body = "<p>Unknown or missing token</p>";
        } else if (productId != null && product == null) {
            status = 404;
            body = "<p>Unknown product " + html(productId) + "</p>";
        } else {
            status = 200;
            String order = params.get("cpOrderId");
            body = "<h1>Check-out</h1><p>User " + html(user) + "</p>"
                    + (product == null ? "" : "<p>" + html(product.optString("name")) + ": "
                    + html(product.optString("price")) + " " + html(product.optString("currency")) + "</p>")
                    + "<p>Order " + html(order) + "</p><p>Payment is not available on this stand-in.</p>"
                    + "<a id=\"cancel\" href=\"/payment/pay/result?status=canceled&cpOrderId="
                    + html(order == null ? "" : URLEncoder.encode(order, StandardCharsets.UTF_8)) + "\">Cancel</a> "
                    + "<a id=\"close\" href=\"/payment/close\">Close</a>";
        }
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Check-out</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, status, bytes);
    }

    private static Map<String, String> want(String method, String actual, Map<String, String> params) throws ApiError {
        if (!method.equals(actual)) throw new ApiError(405, "use " + method);
        return params;
    }

    private static String required(Map<String, String> params, String key) throws ApiError {
        String value = params.get(key);
        if (value == null || value.isEmpty()) throw new ApiError(key.toLowerCase().contains("token") ? 401 : 400, key + " is required");
        return value;
    }

    private static long number(Map<String, String> params, String key, long fallback) throws ApiError {
        String value = params.get(key);
        try {
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " must be a number");
        }
    }

    private static JSONObject found(JSONObject value, String message) throws ApiError {
        if (value == null) throw new ApiError(404, message);
        return value;
    }

    private static String envelope(HttpExchange ex, JSONObject data) {
        JSONObject answer = json("code", 200, "message", "success");
        if (ex.getRequestHeaders().getFirst("X-Enc-Version") != null) {
            put(answer, "encoded", true);
            put(answer, "data", Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
        } else {
            put(answer, "data", data);
        }
        return answer.toString();
    }

    private static List<JSONObject> snapshot(Map<String, JSONObject> map) {
        synchronized (map) {
            return new ArrayList<>(map.values());
        }
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) put(o, (String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> out = new HashMap<>();
        if (query == null || query.isEmpty()) return out;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String html(String value) {
        if (value == null) return "";
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
