/*
 * Builds one log record that fastjson serializes under snake_case keys. Device, session and app
 * context are sampled when the record is constructed. The init block fills the context fields from
 * LoggerFactory's log context, AppContextHolder, BaseUtil, tracking and Build. The id
 * and clientLogTime are fixed at construction, so each instance stands for a single event. Callers
 * set eventId, eventType and bizCode, may call setExtendParams and fromH5, and then hand the
 * record to LogSender.write.
 */
package com.beldanex.fans.foundation.logger.immediate

import android.os.Build
import com.alibaba.fastjson.annotation.JSONField
import com.alipay.mobile.common.logging.api.LoggerFactory
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.BaseUtil
import logging.tracking
import java.util.UUID

class LogEvent {
    @JSONField(name = "event_id")
    var eventId: String? = null
    @JSONField(name = "event_type")
    var eventType: String? = "event"

    @JSONField(name = "extend_params")
    var extendParams: String? = null
        private set
    /**
     * Excluded from JSON in both directions. It is kept so that LogSender's degraded path can pass
     * the raw map to MPLogger.
     */
    @JSONField(deserialize = false, serialize = false)
    var originExtendParams: Map<String, String>? = null
        private set

    @JSONField(name = "log_type")
    var logType: String? = "D-VM"
        private set
    @JSONField(name = "biz_code")
    var bizCode: String? = "fensili"
    @JSONField(name = "os_language")
    var osLanguage: String? = "zh-CN"
        private set
    @JSONField(name = "id")
    var id: String? = UUID.randomUUID().toString()
        private set
    @JSONField(name = "client_log_time")
    var clientLogTime: String? = tracking.clientLogTime()
        private set
    @JSONField(name = "app_info")
    var appInfo: String? = tracking.appInfo()
        private set
    @JSONField(name = "client_version")
    var clientVersion: String? = null
        private set
    @JSONField(name = "session_id")
    var sessionId: String? = null
        private set
    @JSONField(name = "user_id")
    var userId: String? = null
        private set
    @JSONField(name = "utdid")
    var utdid: String? = null
        private set
    @JSONField(name = "device_model")
    var deviceModel: String? = null
        private set
    @JSONField(name = "os_version")
    var osVersion: String? = null
        private set
    @JSONField(name = "network_type")
    var networkType: String? = null
        private set
    @JSONField(name = "channel")
    var channel: String? = null
        private set
    @JSONField(name = "brand")
    var brand: String? = null
        private set
    @JSONField(name = "screen_resolution")
    var screenResolution: String? = null
        private set

    /**
     * Runs after the property initializers above and replaces their null defaults. channel falls
     * back to "android" when the log context has no channelId.
     */
    init {
        clientVersion = AppContextHolder.version()
        sessionId = LoggerFactory.getLogContext().sessionId
        userId = LoggerFactory.getLogContext().userId
        utdid = LoggerFactory.getLogContext().deviceId
        deviceModel = BaseUtil.getDeviceModel()
        osVersion = BaseUtil.getOsVersion()
        networkType = tracking.networkType()
        channel = LoggerFactory.getLogContext().channelId ?: "android"
        brand = Build.BRAND
        screenResolution = tracking.screenResolution()
    }

    fun fromH5(){
        this.logType = "H-VM"
    }


    /**
     * Null or empty maps are ignored and both fields stay unchanged, so an earlier non-empty map
     * is never cleared. Otherwise it stores the same map reference for MPLogger and its
     * tracking-encoded string for the JSON payload.
     */
    fun setExtendParams(params: Map<String, String>?) {
        if (params != null && params.isNotEmpty()) {
            originExtendParams = params
            extendParams = tracking.extendParams(params.entries)
        }
    }
}
