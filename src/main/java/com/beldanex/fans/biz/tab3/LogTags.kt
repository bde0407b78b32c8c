/*
 * The app's sink for the engine library's logs (registered with LogHub): events go to MPLogger
 * under the "fensiliSpace" biz type unless the engine names one, SPM clicks and exposures to
 * SpmTracker on the owning page (when one is given and still alive), error and debug lines to the
 * app's log.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.foundation.logger.SpmTracker
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.logError
import com.beldanex.siref.StatisticsLogger
import com.mpaas.mas.adapter.api.MPLogger
import java.lang.ref.WeakReference

class LogTags @JvmOverloads constructor(private val owner: WeakReference<Any>? = null) : StatisticsLogger {

    override fun event(logId: String, bizType: String?, extra: Map<String, String>?) {
        MPLogger.event(logId, bizType ?: "fensiliSpace", extra ?: emptyMap())
    }

    override fun spmClick(spmId: String, extra: String?, params: Map<String, String>?) {
        SpmTracker.click(owner?.get(), spmId, params)
    }

    override fun spmExpose(spmId: String, extra: String?, params: Map<String, String>?) {
        SpmTracker.expose(owner?.get(), spmId, params)
    }

    override fun error(tag: String, msg: String) {
        logError(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        logDebug(tag, msg)
    }
}
