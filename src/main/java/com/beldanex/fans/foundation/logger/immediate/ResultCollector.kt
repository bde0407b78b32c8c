/*
 * Collects postRpc results. Failure values are logged under the LogSender tag with their code,
 * message and exception message, and every other result is ignored without any action.
 */
package com.beldanex.fans.foundation.logger.immediate

import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.logError
import kotlinx.coroutines.flow.FlowCollector

object ResultCollector : FlowCollector<Resource2<MobileBaseResult>> {
    override suspend fun emit(value: Resource2<MobileBaseResult>) {
        when (value) {
            is Resource2.Failure -> logError(
                "LogSender",
                "postRpc failed, " + "code=${value.code}, message=${value.message}, exception=${value.exception?.message}"
            )
            else -> return
        }
    }
}
