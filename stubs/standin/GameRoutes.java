/*
 * Stand-in for the game's server (not served here): the SDK backend paths under /v1/ that the
 * SDK's presenters post, answered from in-memory state (products and their init data, accounts,
 * email codes, sessions, orders, the pay check). Answers are {"result":true,"data":{...}} or
 * {"result":false,"error":{"id":N,"message":"..."}}.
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
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public final class GameRoutes {
    /** The product code every server knows from the start. */
    public static final String DEFAULT_PRODUCT = "demo";

    public static final int CODE_REGISTER = 1;
    public static final int CODE_BIND = 2;
    public static final int CODE_RESET = 4;

    public static final int ERR_UNKNOWN_PRODUCT = 1001;
    public static final int ERR_WRONG_PASSWORD = 1002;
    public static final int ERR_BAD_CODE = 1003;
    public static final int ERR_EMAIL_TAKEN = 1004;
    public static final int ERR_NO_ACCOUNT = 1005;
    public static final int ERR_BAD_INVITE = 1006;
    public static final int ERR_PASSWORD_LENGTH = 1007;
    public static final int ERR_WRONG_OLD_PASSWORD = 1008;
    public static final int ERR_BAD_EMAIL = 1009;
    public static final int ERR_BAD_TOKEN = 1010;
    public static final int ERR_NOT_LOGGED_IN = 2001;
    public static final int ERR_UNKNOWN_ORDER = 3001;
    public static final int ERR_ORDER_REFUSED = 3002;
    public static final int ERR_UNKNOWN_PATH = 4004;

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextUid = new AtomicInteger(100001);
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    private final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    private final Map<String, Account> accountsByEmail = new ConcurrentHashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

    /** The invite code the server accepts. */
    private static final String INVITE_CODE = "WELCOME";

    /** The pay check's route: "2" official, "4" web, anything else the list of pay types. */
    public volatile String othpyType = "1";
    private final JSONArray firstPy = new JSONArray();
    private final String apiUrlH5;

    /** When set, createOrder refuses every order. */
    public volatile boolean refuseOrders;

    GameRoutes(String baseUrl) {
        this.baseUrl = baseUrl;
        apiUrlH5 = baseUrl + "/v1/page/pay";
        firstPy.put(obj("title", "Credit card", "payType", "5"));
        firstPy.put(obj("title", "E-wallet", "payType", "6"));
        addProduct(DEFAULT_PRODUCT);
    }

    /** One account of the game. */
    public static final class Account {
        public final String uid;
        public volatile String email;
        public volatile String password;
        public volatile String username;
        public volatile String openType;
        public volatile boolean guest;
        public volatile boolean needInviteCode;
        public final JSONObject bindInfo = new JSONObject();
        public volatile boolean deleted;

        Account(String uid) {
            this.uid = uid;
        }
    }

    // ---- state for tests ----

    /** Registers a product with the default init data, which tests may change through initData. */
    private void addProduct(String productCode) {
        JSONObject productConfig = obj(
                "closeBdMailVerify", false, "guestShowBind", true, "isSingleGame", false,
                "adZhifuSwt", false, "regMailVerify", true, "regInvite", obj("isOpen", false),
                "comoBanner", false, "czPtb", false, "initCZurl", true, "useServiceCenter", true);
        JSONObject loginTypes = obj(
                "showEmailLogin", true, "showGoogleLogin", true, "showFBLogin", true,
                "showTwitterLogin", false, "showLineLogin", false, "showAppleLogin", false,
                "showTiktok", true, "showNaverLogin", false, "showCDKeyLogin", false,
                "showVKLogin", true, "showPlayGameLogin", false, "showTapTapLogin", false);
        JSONObject flags = obj(
                "userCenterMenuEnabled", true, "loginFragmentEnabled", true, "accountCenterEnabled", false,
                "mailVerifyOverride", false, "isSandbox", false, "showLogo", true, "hideLogout", false,
                "switchAccount", false, "showUid", true, "dmaEnabled", false, "comoEnabled", false,
                "hideTrash", false, "bindChangeable", false);
        JSONObject data = obj(
                "productConfig", productConfig, "loginTypes", loginTypes, "flags", flags,
                "countryCode", "DE", "channelCode", "standin", "showDiscount", true, "showShare", true,
                "userAgreementUrl", baseUrl + "/v1/page/terms",
                "privacyPolicyUrl", baseUrl + "/v1/page/privacy",
                "thirdAgreementUrl", "<h3>Third-party services</h3><p>Sign-in providers keep their own terms.</p>",
                "showServicesAndPrivacyPolicy", true, "showLoginServicesAndPrivacyPolicy", true,
                "disableTrashAccount", false,
                "serviceUrl", baseUrl + "/v1/page/service", "giftUrl", baseUrl + "/v1/page/gift",
                "shareUrl", baseUrl + "/v1/page/share",
                "features", new JSONArray().put("GarveVioRestorePurchase"));
        products.put(productCode, data);
    }

    /** The init data a product's init answers, or null for an unknown product. */
    public JSONObject initData(String productCode) {
        return products.get(productCode);
    }

    /** Creates an email account that logs in with this password. */
    public synchronized Account addAccount(String email, String password) {
        Account account = new Account(String.valueOf(nextUid.getAndIncrement()));
        account.email = normal(email);
        account.password = password;
        account.username = email;
        account.openType = "13";
        putBind(account, "bindEmail", email, "13");
        accountsByEmail.put(account.email, account);
        return account;
    }

    /** Creates a guest account (no email); log it in with {@link #login(Account)}. */
    public Account addGuest() {
        Account account = new Account(String.valueOf(nextUid.getAndIncrement()));
        account.username = "guest" + account.uid;
        account.openType = "0";
        account.guest = true;
        return account;
    }

    public Account account(String email) {
        return email == null ? null : accountsByEmail.get(normal(email));
    }

    /** Opens a session for the account and returns the "data" of a login answer. */
    public JSONObject login(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        return obj("user", userJson(account), "authToken", token, "needInviteCode", account.needInviteCode);
    }

    /** The last code sent to this email for this purpose (1 register, 2 bind, 4 reset), or null. */
    public String code(String email, int type) {
        return codes.get(codeKey(email, String.valueOf(type)));
    }

    public JSONObject order(String orderNo) {
        return orders.get(orderNo);
    }

    public Map<String, JSONObject> orders() {
        return Collections.unmodifiableMap(orders);
    }

    /** How many requests reached this path. */
    public int count(String path) {
        AtomicInteger n = requests.get(path);
        return n == null ? 0 : n.get();
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        if (path.startsWith("/v1/page/")) {
            String name = path.substring("/v1/page/".length());
            send(ex, 200, "text/html; charset=utf-8",
                    "<html><body><h3>" + name + "</h3><p>Stand-in page " + name + ".</p></body></html>");
            return;
        }
        Map<String, String> params = form(readBody(ex.getRequestBody()));
        JSONObject answer;
        try {
            synchronized (this) {
                answer = obj("result", true, "data", route(path, params));
            }
        } catch (Refusal r) {
            answer = obj("result", false, "error", obj("id", r.id, "message", r.getMessage()));
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    private JSONObject route(String path, Map<String, String> p) {
        if (!products.containsKey(p.getOrDefault("productCode", ""))) {
            throw new Refusal(ERR_UNKNOWN_PRODUCT, "unknown product code");
        }
        JSONObject product = products.get(p.get("productCode"));
        switch (path) {
            case "/v1/system/init":
                return copy(product);
            case "/v1/user/loginByPassword": {
                Account account = account(p.get("email"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    throw new Refusal(ERR_WRONG_PASSWORD, "wrong email or password");
                }
                return login(account);
            }
            case "/v1/user/sendCode":
                return sendCode(p);
            case "/v1/user/register":
                return register(product, p);
            case "/v1/user/loginByCode": {
                Account account = account(p.get("email"));
                if (account == null) {
                    throw new Refusal(ERR_NO_ACCOUNT, "no account with this email");
                }
                if (!useAnyCode(p.get("email"), p.get("code"))) {
                    throw new Refusal(ERR_BAD_CODE, "wrong or expired code");
                }
                return login(account);
            }
            case "/v1/user/resetPassword": {
                Account account = account(p.get("email"));
                if (account == null) {
                    throw new Refusal(ERR_NO_ACCOUNT, "no account with this email");
                }
                String password = checkPassword(p.get("password"));
                useCode(p.get("email"), String.valueOf(CODE_RESET), p.get("code"));
                account.password = password;
                return new JSONObject();
            }
            case "/v1/user/activeInviteCode": {
                String token = p.get("authToken");
                Account account = session(p);
                if (!INVITE_CODE.equals(p.get("code"))) {
                    throw new Refusal(ERR_BAD_INVITE, "invalid invite code");
                }
                account.needInviteCode = false;
                return obj("user", userJson(account), "authToken", token, "needInviteCode", false);
            }
            case "/v1/user/changePassword": {
                Account account = session(p);
                if (account.password == null || !account.password.equals(p.get("oldPassword"))) {
                    throw new Refusal(ERR_WRONG_OLD_PASSWORD, "the old password is wrong");
                }
                account.password = checkPassword(p.get("newPassword"));
                return new JSONObject();
            }
            case "/v1/user/bindEmail":
                return bindEmail(p);
            case "/v1/user/userCenter": {
                Account account = session(p);
                return obj("showWallet", true, "currency", "USD", "amountBalance", "0.00",
                        "bindInfo", copy(account.bindInfo));
            }
            case "/v1/user/checkTrashAccount":
                session(p);
                return obj("token", p.get("authToken"));
            case "/v1/user/trashAccount": {
                Account account = session(p);
                if (!p.get("authToken").equals(p.get("token"))) {
                    throw new Refusal(ERR_BAD_TOKEN, "invalid delete token");
                }
                account.deleted = true;
                if (account.email != null) {
                    accountsByEmail.remove(account.email);
                }
                sessions.values().removeIf(a -> a == account);
                return new JSONObject();
            }
            case "/v1/auth/jianchaLayLx":
                session(p);
                return obj("othpy_type", othpyType, "firstPy", firstPy.toString(), "apiUrlH5", apiUrlH5);
            case "/v1/auth/createOrder":
                return createOrder(p);
            case "/v1/auth/verifyGooglePurchase":
                return verifyGooglePurchase(p);
            default:
                throw new Refusal(ERR_UNKNOWN_PATH, "unknown path " + path);
        }
    }

    private JSONObject sendCode(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal(ERR_BAD_EMAIL, "invalid email");
        }
        String type = p.getOrDefault("type", "");
        if (type.equals(String.valueOf(CODE_REGISTER)) && account(email) != null) {
            throw new Refusal(ERR_EMAIL_TAKEN, "this email is already registered");
        }
        if (type.equals(String.valueOf(CODE_BIND))) {
            session(p);
            if (account(email) != null) {
                throw new Refusal(ERR_EMAIL_TAKEN, "this email is already registered");
            }
        }
        if (type.equals(String.valueOf(CODE_RESET)) && account(email) == null) {
            throw new Refusal(ERR_NO_ACCOUNT, "no account with this email");
        }
        codes.put(codeKey(email, type), String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        return obj("email", email, "type", type);
    }

    private JSONObject register(JSONObject product, Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal(ERR_BAD_EMAIL, "invalid email");
        }
        if (account(email) != null) {
            throw new Refusal(ERR_EMAIL_TAKEN, "this email is already registered");
        }
        String password = checkPassword(p.get("password"));
        JSONObject productConfig = product.optJSONObject("productConfig");
        if (productConfig != null && productConfig.optBoolean("regMailVerify")) {
            useCode(email, String.valueOf(CODE_REGISTER), p.get("code"));
        }
        boolean inviteOpen = productConfig != null && productConfig.optJSONObject("regInvite") != null
                && productConfig.optJSONObject("regInvite").optBoolean("isOpen");
        String referral = p.getOrDefault("referralCode", "");
        if (inviteOpen && !referral.isEmpty() && !INVITE_CODE.equals(referral)) {
            throw new Refusal(ERR_BAD_INVITE, "invalid invite code");
        }
        Account account = addAccount(email, password);
        account.needInviteCode = inviteOpen && referral.isEmpty();
        return login(account);
    }

    private JSONObject bindEmail(Map<String, String> p) {
        Account account = session(p);
        String email = p.getOrDefault("email", "");
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal(ERR_BAD_EMAIL, "invalid email");
        }
        Account owner = account(email);
        if (owner != null && owner != account) {
            throw new Refusal(ERR_EMAIL_TAKEN, "this email is already registered");
        }
        String password = checkPassword(p.get("password"));
        useCode(email, String.valueOf(CODE_BIND), p.get("code"));
        if (account.email != null) {
            accountsByEmail.remove(account.email);
        }
        account.email = normal(email);
        account.password = password;
        accountsByEmail.put(account.email, account);
        putBind(account, "bindEmail", email, "13");
        return obj("bindInfo", copy(account.bindInfo));
    }

    private JSONObject createOrder(Map<String, String> p) {
        Account account = session(p);
        if (refuseOrders) {
            throw new Refusal(ERR_ORDER_REFUSED, "the order was refused");
        }
        String orderNo = "QG" + String.format(Locale.ROOT, "%08d", nextOrder.getAndIncrement());
        JSONObject order = new JSONObject(p);
        try {
            order.put("orderNo", orderNo).put("uid", account.uid).put("status", "created");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        orders.put(orderNo, order);
        return obj("orderNo", orderNo);
    }

    /** The order is the purchase's obfuscated profile id ("orderNo"). */
    private JSONObject verifyGooglePurchase(Map<String, String> p) {
        session(p);
        JSONObject order = orders.get(p.getOrDefault("orderNo", ""));
        if (order == null) {
            throw new Refusal(ERR_UNKNOWN_ORDER, "unknown order");
        }
        try {
            order.put("status", "paid");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj("message", "purchase verified", "isSandbox", 0);
    }

    // ---- helpers ----

    private Account session(Map<String, String> p) {
        Account account = sessions.get(p.getOrDefault("authToken", ""));
        if (account == null || account.deleted || !account.uid.equals(p.get("uid"))) {
            throw new Refusal(ERR_NOT_LOGGED_IN, "please log in first");
        }
        return account;
    }

    private static String checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw new Refusal(ERR_PASSWORD_LENGTH, "the password must have 6 to 20 characters");
        }
        return password;
    }

    private void useCode(String email, String type, String code) {
        String key = codeKey(email, type);
        if (code == null || !code.equals(codes.get(key))) {
            throw new Refusal(ERR_BAD_CODE, "wrong or expired code");
        }
        codes.remove(key);
    }

    private boolean useAnyCode(String email, String code) {
        String prefix = normal(email) + "#";
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getValue().equals(code)) {
                codes.remove(e.getKey());
                return true;
            }
        }
        return false;
    }

    private static String codeKey(String email, String type) {
        return normal(email) + "#" + type;
    }

    private static String normal(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static void putBind(Account account, String key, String name, String bid) {
        try {
            account.bindInfo.put(key, obj("isBind", true, "otherAccountName", name, "bid", bid));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject userJson(Account account) {
        return obj("uid", account.uid, "username", account.username, "isGuest", account.guest,
                "openType", account.openType, "bindInfo", copy(account.bindInfo));
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        if (body == null || body.isEmpty()) {
            return map;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A refused request: its error id and message go into the answer. */
    private static final class Refusal extends RuntimeException {
        final int id;

        Refusal(int id, String message) {
            super(message);
            this.id = id;
        }
    }
}
