/*
 * Serializable base for results, carrying a business status code and message (the fields of the
 * framework's base result, which NativeResult, RpcInvoker and FlowRequest take).
 */
package com.pelrilia.antchain.mymobileprod.common.service.facade.result;

import java.io.Serializable;

public class MobileBaseResult extends com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult implements Serializable {
    /**
     * Both fields start as the internal-error pair, so a result nobody fills in reads as a
     * failure.
     */
    {
        bizStatusCode    = 10002;//结果码，默认为系统内部错误
        bizStatusMessage = "系统内部错误";//返回的附加信息
    }
}
