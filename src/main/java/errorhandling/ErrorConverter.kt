/*
 * Turns a failed request's throwable into the app's own exceptions: an RPC error of no network
 * (codes 2 and 16) becomes NetworkUnavailableException, one of traffic limiting (1002, or 100201
 * as CommonInterceptor rethrows it) NetworkTrafficLimitingException; anything else is returned as
 * it is. The tag and operation name go to the log.
 */
package errorhandling

import com.alipay.mobile.common.rpc.RpcException
import com.beldanex.fans.foundation.exception.NetworkTrafficLimitingException
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.util.logDebug

class ErrorConverter {

    companion object {
        fun convert(tag: String, operation: String, error: Throwable): Throwable {
            logDebug(tag, "$operation failed: $error")
            if (error !is RpcException) return error
            return when (error.code) {
                2, 16 -> NetworkUnavailableException(error.code, error.msg)
                1002, 100201 -> NetworkTrafficLimitingException(error.msg)
                else -> error
            }
        }
    }
}
