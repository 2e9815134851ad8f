/*
 * Supplies user-facing message texts, turns a payment result redirect Uri into one of three
 * callback type strings, and builds request parameters and the checkout page URL. buildCheckoutUrl
 * starts from buildCommonParams, which reads device and user values from
 * AppConfig.getDeviceInfo(). It then adds order fields from AppConfig and the caller's extras
 * before HttpUtils.buildUrl joins them onto the base URL. The class holds no state of its own:
 * device, user and order values are read from AppConfig at call time, so AppConfig must be set up
 * before these methods give useful results.
 */
package com.garvevio.opensdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.CheckUtils;
import com.garvevio.opensdk.util.HttpUtils;
import com.garvevio.opensdk.util.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class ApiParams {
    /**
     * Message and label texts shown to users; no method in this class reads them.
     */
    public final static String NETWORK_ERROR_MSG = "Network problem. Please retry.";
    public final static String TIMEOUT_MSG = "Timeout to connect to the server";
    public final static String URL_FORMAT_MSG = "Can not support the url format";
    public final static String ENCODING_MSG = "Can not support the encoding";
    public final static String CONNECT_FAILED_MSG = "Can not connect to the server";
    public final static String UNAUTHORIZED_MSG = "Unauthorized";
    public final static String RETRY_LABEL = "Retry";
    public final static String UPGRADE_MSG = "Please Upgrade to the latest GarveVio version";
    public final static String LOW_VERSION_MSG = "QooApp版本太低，請先升級QooApp";
    public final static String INSTALL_LABEL = "Install";
    public final static String INSTALL_LABEL_LOCALIZED = "安裝";
    /**
     * The three values getPaymentCallbackType can return besides the empty string.
     */
    public static final String PAYMENT_GOOGLE_CALLBACK_TYPE = "callback_type_payment_google";
    public static final String PAYMENT_SUCCESS_CALLBACK_TYPE = "callback_type_payment_success";
    public static final String PAYMENT_CANCELED_CALLBACK_TYPE = "callback_type_payment_canceled";


    public static String getLocaleTag(Context context) {
        // Locale.toString gives the underscore form, for example en_US, the same shape as the
        // SDKLocales constants.
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * Classifies in a fixed order. A path without the payment result segment gives "". Otherwise a
     * query containing google anywhere wins, then status=canceled, and anything else counts as
     * success. Example: /payment/pay/result?status=canceled gives the canceled type, but
     * ?type=google&status=canceled gives the google type because that check runs first.
     */
    public static String getPaymentCallbackType(Uri uri) {
        if (CheckUtils.isEmpty(uri)) {
            return "";
        } else {
            if (uri.getPath().contains("/payment/pay/result")) {
                if (uri.getQuery() != null && uri.getQuery().contains("google")) {
                    return PAYMENT_GOOGLE_CALLBACK_TYPE;
                } else {
                    if (TextUtils.equals("canceled", uri.getQueryParameter("status"))) {
                        return PAYMENT_CANCELED_CALLBACK_TYPE;
                    } else {
                        return PAYMENT_SUCCESS_CALLBACK_TYPE;
                    }
                }
            } else {
                return "";
            }
        }
    }

    /**
     * landscape=true sends direction 0 and landscape=false sends 1. encVersion and product_id are added
     * only when non-empty.
     */
    public static String buildCheckoutUrl(String token, String productId, boolean landscape, Map<String, Object>
            extraParams) {
        Map<String, Object> map = buildCommonParams();
        map.put("token", token);
        map.put("direction", landscape ? 0 : 1);
        // cpOrderId and developerPayload are put even when null, since HashMap accepts null
        // values.
        map.put("cpOrderId", AppConfig.cpOrderId);
        map.put("developerPayload", AppConfig.developerPayload);
        map.put("transparent", 1);
        if (CheckUtils.isNotEmpty(AppConfig.encVersion)) {
            map.put("encVersion", AppConfig.encVersion);
        }
        if (!TextUtils.isEmpty(productId)) {
            map.put("product_id", productId);
        }

        // Extras go in last, so a key such as direction or token in extraParams replaces the value
        // computed above.
        if (CheckUtils.isNotEmpty(extraParams)) {
            for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }

        return HttpUtils.buildUrl(UrlConfig.getBaseUrl() + "/web/check-out", map);
    }

    public static Map<String, Object> buildCommonParams() {
        Context context = AppConfig.getContext();
        Map<String, Object> map = new HashMap<>();

        // Device fields use a mix of plain keys and X- header-style keys; each value is read from
        // the shared DeviceInfo at call time.
        map.put("os", AppConfig.getDeviceInfo().getOsRelease());
        map.put("device", AppConfig.getDeviceInfo().getDevice());
        map.put("device_model", AppConfig.getDeviceInfo().getDeviceModel());
        map.put("sdk_version", AppConfig.getDeviceInfo().getSdkVersion());
        map.put("X-Channel-Name", AppConfig.getDeviceInfo().getChannelName());
        map.put("X-SDK-Code", AppConfig.getDeviceInfo().getSdkCode());
        map.put("X-Manufacturer", AppConfig.getDeviceInfo().getManufacturer());
        map.put("X-Fingerprint", AppConfig.getDeviceInfo().getFingerprint());
        // The package, device ids, ad id, locale and GarveVio provider values are added only when
        // AppConfig has a context. The device, OS and SDK fields are always present.
        if (context != null) {
            map.put("package_id", AppConfig.getDeviceInfo().getPackageId());
            map.put("device_id", AppConfig.getDeviceInfo().getDeviceId());
            map.put("android_id", AppConfig.getDeviceInfo().getAndroidId());
            map.put("uuid", AppConfig.getDeviceInfo().getDeviceUuid());
        }

        if (context != null) {
            map.put("adid", AppConfig.getDeviceInfo().getAdid());
            map.put("locale", AppConfig.getDeviceInfo().getLocale());
            map.put("garvevio_params", AppConfig.getDeviceInfo().getGarveVioParams());
            map.put("garvevio_uuid", AppConfig.getDeviceInfo().getGarveVioUuid());
        }

        return map;
    }
}
