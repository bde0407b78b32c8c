// Stand-in for the Alipay inside SDK's trust-token result codes.
package com.alipay.android.phone.inside.api.result.alipaytrusttoken;

public enum AlipayTrustTokenCode {
    SUCCESS, FAILED
}
