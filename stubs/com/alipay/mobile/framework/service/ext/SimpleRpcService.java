// Stand-in for the mPaaS generic RPC facade: calls a gateway operation named at run time with the
// JSON array of its arguments, and returns the gateway's JSON answer as text.
package com.alipay.mobile.framework.service.ext;

import java.util.Map;

public interface SimpleRpcService {
    String executeRPC(String operationType, String requestData, Map<String, String> headers);
}
