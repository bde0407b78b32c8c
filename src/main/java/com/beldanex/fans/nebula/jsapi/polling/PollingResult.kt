/*
 * Holds the state of one polling run: bizType, scene, params, status, progress and a typed data
 * payload. Fastjson serializes it under the names given in the JSONField annotations. The progress
 * and status setters are meant to be called as polling proceeds, and clean resets the run while
 * keeping bizType.
 */
package com.beldanex.fans.nebula.jsapi.polling

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult

open class PollingResult<T : MobileBaseResult> {
    /**
     * 业务标识，用来区分poling类型
     */
    @field:JSONField(
        name = "bizType"
    )
    var bizType: String? = null

    /**
     * 场景标识，用来每一个实例
     */
    @field:JSONField(
        name = "scene"
    )
    var scene: String? = null

    /**
     * 轮询参数
     */
    @field:JSONField(
        name = "params"
    )
    var params: JSONObject? = null

    /**
     * 轮询状态
     */
    @field:JSONField(
        name = "status"
    )
    var status: String? = null

    /**
     * 任务进度
     */
    @field:JSONField(
        name = "progress"
    )
    var progress: Int? = null

    /**
     * 轮询结果对象
     */
    @field:JSONField(
        name = "data"
    )
    var data: T? = null

    fun clean() {
        this.scene = null
        this.params = null
        this.status = null
        // Progress is reset to 0, not null, so updateProgress can count up after a clean. On a new
        // instance, progress stays null until setProgress is called.
        this.progress = 0
        this.data = null
    }

    fun toJsonString(): String {
        return JSON.toJSONString(this)
    }

    /**
     * Example: 5 becomes 6, 98 becomes 99, and 99 stays 99. A null value is left unchanged, and a
     * value of 100 can only be set through setProgress.
     */
    fun updateProgress() {
        // 进度加一，最高为99
        progress?.let{
             (it + 1).coerceAtMost(99).let { newProgress -> progress = newProgress }
        }
    }

    fun updateStatus(status: String) {
        this.status = status
    }

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun updateData(data: T?) {
        this.data = data
    }

    companion object

}
