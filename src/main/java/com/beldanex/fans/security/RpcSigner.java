package com.beldanex.fans.security;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs strings with the sign byte code that the server hands out with the user info
 * ("signByteCode" in its extParam). Until a byte code is active there is nothing to sign with, and
 * signString throws; callers log that and go on.
 */
public class RpcSigner {

    private static volatile String sByteCode;

    /** Makes the server's byte code the signing key; an empty one leaves the signer as it was. */
    public static void activeByteCode(String byteCode) {
        if (TextUtils.isEmpty(byteCode)) {
            return;
        }
        sByteCode = byteCode;
    }

    /** HMAC-SHA256 (hex) of the text under the active byte code. */
    public static String signString(String text) throws Exception {
        String byteCode = sByteCode;
        if (byteCode == null) {
            throw new IllegalStateException("no sign byte code is active");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(byteCode.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : sign) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
