/*
 * Times one assetUtils pipeline run and its stages and reports them as "ugc_stage" events: begin
 * opens the run with its resources, startStage/endStage bracket a stage (with the number of
 * resources it handles), completeStage closes a stage with its outcome, finish reports the whole
 * run and reportError a failure, with the stage that was running and the error code when known.
 */
package com.beldanex.fans.monitor

import com.beldanex.fans.util.trackEvent
import com.beldanex.fans.nebula.jsapi.UgcResource

class StageMonitor {
    private var id: String? = null
    private var resourceCount = 0
    private var startTime = 0L
    private val stageStart = HashMap<UgcStage, Long>()
    private val stageCount = HashMap<UgcStage, Int>()
    private var current: UgcStage? = null

    fun begin(resources: List<UgcResource>?, id: String?) {
        this.id = id
        resourceCount = resources?.size ?: 0
        startTime = System.currentTimeMillis()
        report(mapOf("stage" to "begin", "count" to resourceCount))
    }

    fun startStage(stage: UgcStage, resources: List<UgcResource>?) {
        current = stage
        stageStart[stage] = System.currentTimeMillis()
        stageCount[stage] = resources?.size ?: 0
    }

    fun endStage(stage: UgcStage) {
        completeStage(stage, true)
    }

    /** A stage that was never started is reported with a time cost of 0. */
    fun completeStage(stage: UgcStage, success: Boolean) {
        val begin = stageStart.remove(stage)
        if (current == stage) current = null
        report(
            mapOf(
                "stage" to stage.value,
                "success" to success,
                "count" to (stageCount[stage] ?: 0),
                "timeCost" to if (begin == null) 0L else System.currentTimeMillis() - begin
            )
        )
    }

    fun finish() {
        report(
            mapOf(
                "stage" to "finish",
                "count" to resourceCount,
                "timeCost" to System.currentTimeMillis() - startTime
            )
        )
    }

    fun reportError(exception: Throwable, code: Int?) {
        report(
            mapOf(
                "stage" to (current?.value ?: "unknown"),
                "success" to false,
                "code" to (code ?: -1),
                "message" to exception.message.toString(),
                "timeCost" to System.currentTimeMillis() - startTime
            )
        )
    }

    private fun report(data: Map<String, Any>) {
        trackEvent("ugc_stage", mapOf("id" to (id ?: "")) + data)
    }
}
