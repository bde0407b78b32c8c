package com.beldanex.fans.foundation.security;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.beldanex.fans.security.RpcSigner;
import com.beldanex.fans.util.ConfigUtil;

import java.lang.reflect.Method;
import java.security.SecureRandom;

/**
 * Request signing of the gateway calls: the operations named in the online list
 * "rpc_sign_operation_types" carry a per-call mix value ("hx") and a signature ("qm") over the
 * operation, its arguments and that mix value, keyed by the sign byte code that the server hands out
 * (RpcSigner).
 */
public class SignUtil {

    static final String SIGN_LIST_KEY = "rpc_sign_operation_types";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static boolean needSign(String operationType) {
        return !TextUtils.isEmpty(operationType) && ConfigUtil.isInList(SIGN_LIST_KEY, operationType);
    }

    /** A fresh value per call: the time in ms and 8 random bytes, in hex. */
    public static String getMixHeader() {
        byte[] nonce = new byte[8];
        RANDOM.nextBytes(nonce);
        return Long.toHexString(System.currentTimeMillis()) + toHex(nonce);
    }

    /**
     * HMAC-SHA256 (hex, RpcSigner) of "operationType&argumentsJson&hx"; empty when it cannot be made,
     * as before a byte code is active.
     */
    public static String getSignHeader(String operationType, Method method, Object[] args, String hx) {
        try {
            String body = args == null ? "" : JSON.toJSONString(args);
            String text = operationType + "&" + body + "&" + (hx == null ? "" : hx);
            return RpcSigner.signString(text);
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
