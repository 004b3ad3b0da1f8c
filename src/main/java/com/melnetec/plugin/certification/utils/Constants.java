package com.melnetec.plugin.certification.utils;

import android.content.Context;

/**
 * Settings a host sets before it starts a screen, and the service texts read from resources.
 */
public class Constants {

    /** "1" shows the footer of the payment screens, "2" hides it. */
    public static String IS_FOOTERVIEW_AVAILABLE = "1";

    /** Device fingerprint sent as t_fingerprint by HttpUtil.postWithFingerprint. */
    public static String fingerprint;

    /** The payment gateway's base URL. */
    public static String baseUrl = "http://127.0.0.1:8080";

    /** The gateway's RSA public key (X.509, Base64) that encrypts each request's AES key. */
    public static String gatewayPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk1OIBhm7gtG/CQGmvy92ol4Xi15ywx8NLDFgb3jdlVSvaZNpET1a6TivpE+ld4YUPDX1x8Khq2hO5GFDSYu4qTfI1HCk02pszguJ8/tz4cN8QYGM6dT/J5DTEIRjkDlOMo/EI5lYfB1C1v+EBC6pPXMUmGc2nWhbZ0W4ySJGMBQIDAQAB";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getServiceText(Context context, String type) {
        return ResourceHelper.getString(context, "vp_service_text_" + type);
    }

    public static String getServicePhone(Context context, String type) {
        return ResourceHelper.getString(context, "vp_service_phone_" + type);
    }

    public static String getMessage(Context context, String type) {
        return ResourceHelper.getString(context, "vp_message_" + type);
    }
}
