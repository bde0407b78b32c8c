// Stand-in for the mPaaS RPC helper that tells which gateway operation a facade call is.
package com.alipay.mobile.common.rpc.util;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.alipay.mobile.framework.service.ext.SimpleRpcService;

import java.lang.reflect.Method;

public class RpcInvokerUtil {
    /** The method's @OperationType, or for SimpleRpcService.executeRPC its first argument. */
    public static String getOperationTypeValue(Method method, Object[] args) {
        if (method.getDeclaringClass() == SimpleRpcService.class && args != null && args.length > 0) {
            return (String) args[0];
        }
        OperationType operationType = method.getAnnotation(OperationType.class);
        return operationType == null ? null : operationType.value();
    }
}
