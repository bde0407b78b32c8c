// Stand-in for the Alipay inside SDK's action service: no Alipay account is reachable here, so a
// trust-token request fails and other actions give no result.
package com.alipay.android.phone.inside.service;

import android.content.Context;

import com.alipay.android.phone.inside.api.model.alipaytrusttoken.AlipayTrustTokenModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.alipaytrusttoken.AlipayTrustTokenCode;

public class InsideOperationService {
    private static final InsideOperationService INSTANCE = new InsideOperationService();

    public static InsideOperationService getInstance() {
        return INSTANCE;
    }

    public OperationResult startAction(Context context, Object model) {
        if (model instanceof AlipayTrustTokenModel) {
            return new OperationResult<>(AlipayTrustTokenCode.FAILED, null);
        }
        return null;
    }
}
