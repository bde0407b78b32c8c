/*
 * Times one assetUtils call: begin starts the call, each stage is started with the resources it
 * works on and ended (or completed with its outcome), finish closes the call and reportError
 * records the failure that stopped it, with the stage that was running. Every record goes to the
 * mPaaS logger as an "ugc_stage" event carrying the call's id, the stage, the resource count and
 * the time taken in milliseconds. The pipeline and its error handler may run on different
 * threads, hence the locking.
 */
package com.beldanex.fans.monitor

import com.mpaas.mas.adapter.api.MPLogger
import unnamed.UgcResource

class StageMonitor {
    private var id: String? = null
    private var resourceCount = 0
    private var startTime = 0L
    private var currentStage: UgcStage? = null
    private val stageStarts = HashMap<UgcStage, Long>()
    private val stageCounts = HashMap<UgcStage, Int>()

    @Synchronized
    fun begin(resources: List<UgcResource>?, id: String?) {
        this.id = id
        resourceCount = resources?.size ?: 0
        startTime = System.currentTimeMillis()
        report("begin", resourceCount, 0, null)
    }

    fun begin(stage: UgcStage, resources: List<UgcResource>) = startStage(stage, resources)

    @Synchronized
    fun startStage(stage: UgcStage, resources: List<UgcResource>) {
        stageStarts[stage] = System.currentTimeMillis()
        stageCounts[stage] = resources.size
        currentStage = stage
    }

    fun end(stage: UgcStage) = endStage(stage)

    fun endStage(stage: UgcStage) = completeStage(stage, true)

    /**
     * A stage that was never started has nothing to time, so it is not recorded.
     */
    @Synchronized
    fun completeStage(stage: UgcStage, success: Boolean) {
        val start = stageStarts.remove(stage) ?: return
        if (currentStage == stage) currentStage = null
        report(stage.key, stageCounts.remove(stage) ?: 0, System.currentTimeMillis() - start,
            mapOf("success" to success.toString()))
    }

    @Synchronized
    fun finish() {
        report("finish", resourceCount, System.currentTimeMillis() - startTime, mapOf("success" to "true"))
    }

    /**
     * code is the AssetUtilsException's code, null for any other failure.
     */
    @Synchronized
    fun reportError(exception: Throwable, code: Int?) {
        report("error", resourceCount, System.currentTimeMillis() - startTime, mapOf(
            "success" to "false",
            "failedStage" to (currentStage?.key ?: ""),
            "code" to (code?.toString() ?: ""),
            "message" to (exception.message ?: exception.javaClass.name)
        ))
    }

    private fun report(stage: String, count: Int, cost: Long, extra: Map<String, String>?) {
        val params = HashMap<String, String>()
        params["id"] = id ?: ""
        params["stage"] = stage
        params["count"] = count.toString()
        params["cost"] = cost.toString()
        extra?.let { params.putAll(it) }
        MPLogger.event("ugc_stage", params)
    }
}
