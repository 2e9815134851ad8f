/*
 * Integer result codes shared across the SDK: client-side failures in the 1000s, HTTP-style
 * statuses, and 8000-range token and upgrade codes.
 */
package com.garvevio.opensdk.common.model;

public class Code {
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORD_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int SSL_ERROR = 1005;
    public static final int TIMEOUT_ERROR = 1006;
    public static final int NO_PUBLIC_KEY_ERROR = 1007;
    public static final int CHECK_SIGN_ERROR = 1008;
    public static final int LOGIN_CANCEL = 1009;
    public static final int SERVICE_NOT_AVAILABLE = 1010;
    public static int SUCCESS_CODE = 200;
    public static final int NOT_FOUND = 404;
    public static final int ERR_TIMEOUT = 501;
    public static final int ERR_URL = 502;
    public static final int ERR_ENCODE = 503;
    public static final int ERR_IO = 504;
    public static final int APP_INIT_ERROR = 1000;

    /**
     * Same value the license check reports as the failure code in its error JSON.
     */
    public static final int NOT_PURCHASED = 10003;

    public static final int ERROR_TOKEN_DISENABLE = 8001;
    public static final int ERROR_UPGRADE_CODE = 8000;
}
