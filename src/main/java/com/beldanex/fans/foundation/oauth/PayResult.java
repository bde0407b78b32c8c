package com.beldanex.fans.foundation.oauth;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Outcome of an Alipay pay or auth call, read from the SDK's result map ("resultStatus", "result",
 * "memo"). An auth result string is "key=value&..." and carries auth_code and result_code; a pay
 * result string is JSON and has neither.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private final Map<String, String> resultFields = new HashMap<>();

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (!TextUtils.isEmpty(result)) {
            for (String pair : result.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    resultFields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    public boolean isSuccess() {
        // Only status 9000 counts as success, as for OAuthLiteResult.
        return "9000".equals(resultStatus);
    }

    public String getToastText() {
        return memo;
    }

    public String getAuthCode() {
        return resultFields.get("auth_code");
    }

    public String getResultCode() {
        return resultFields.get("result_code");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
