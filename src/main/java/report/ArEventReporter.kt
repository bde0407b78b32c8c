package report

import com.mpaas.mas.adapter.api.MPLogger

/**
 * The app's named business events (oauth_query, oauth_click, ...) with their string parameters,
 * sent to the mPaaS logger. Null parameter values are sent as empty strings.
 */
object ArEventReporter {

    private fun toStringMap(params: Map<String, String?>?): Map<String, String> {
        val map = HashMap<String, String>()
        params?.forEach { (key, value) -> map[key] = value ?: "" }
        return map
    }

    /** A result or state the app reached. */
    @JvmStatic
    @JvmOverloads
    fun reportEvent(eventId: String, params: Map<String, String?>? = null) {
        MPLogger.event(eventId, toStringMap(params))
    }

    /** A view or dialog the user was shown. */
    @JvmStatic
    fun reportExposure(eventId: String) {
        MPLogger.event(eventId, "exposure", toStringMap(null))
    }

    /** An action the user took. */
    @JvmStatic
    @JvmOverloads
    fun track(eventId: String, params: Map<String, String?>? = null) {
        MPLogger.event(eventId, "click", toStringMap(params))
    }

    /** A result of a flow, with its code when one is given ("code" parameter). */
    @JvmStatic
    @JvmOverloads
    fun report(eventId: String, params: Map<String, String?>? = null, code: String? = null) {
        val map = HashMap(toStringMap(params))
        if (code != null) {
            map["code"] = code
        }
        MPLogger.event(eventId, map)
    }

    /** An event of a screen's life (open, exit). */
    @JvmStatic
    fun logEvent(eventId: String, params: Map<String, String?>? = null) {
        reportEvent(eventId, params)
    }

    /** An event with a readable message besides its parameters ("msg" parameter). */
    @JvmStatic
    fun report(eventId: String, message: String, params: Map<String, String?>?) {
        val map = HashMap(toStringMap(params))
        map["msg"] = message
        MPLogger.event(eventId, map)
    }

    /** A step of a flow, written to the trace log under the flow's tag. */
    @JvmStatic
    fun log(tag: String, message: String) {
        MPLogger.info(tag, message)
    }

    /** A step of a flow that went wrong but did not stop it. */
    @JvmStatic
    fun warn(tag: String, message: String) {
        MPLogger.warn(tag, message)
    }

    /**
     * Log scene of a download started for an engine scene type: the AR gallery 6, the gallery
     * room 7, any other or no scene 5 (the engine's downloads).
     */
    @JvmStatic
    fun mapSceneType(sceneType: String?): Int = when (sceneType) {
        "AR_GALLERY" -> 6
        "GALLERY_ROOM" -> 7
        else -> 5
    }

    private fun arRecordEvent(eventId: String, code: Int, msg: String?, tc: Long, extra: Map<String, String?>) {
        val map = HashMap<String, String>()
        map["code"] = code.toString()
        map["msg"] = msg ?: ""
        map["tc"] = tc.toString()
        map.putAll(toStringMap(extra))
        MPLogger.event(eventId, "fensili", map)
    }

    /** The AR capture engine's package step: 0 installed, 1 fetch or download failed, 2 install failed. */
    @JvmStatic
    fun reportResourceEvent(code: Int, msg: String?, tc: Long, step: Int) =
        arRecordEvent("arrecord.resource", code, msg, tc, mapOf("step" to step.toString()))

    /** A recording ended: 0 with the file's size, 1 failed. */
    @JvmStatic
    fun reportRecordFinish(code: Int, msg: String?, tc: Long, fileSize: String?) =
        arRecordEvent("arrecord.record", code, msg, tc, mapOf("size" to fileSize))

    /** A video render or rotation ended, with the step reached, the output's size and MD5. */
    @JvmStatic
    fun reportVideoProcess(code: Int, msg: String?, tc: Long, step: Int, fileSize: Long, md5: String?) =
        arRecordEvent("arrecord.video.process", code, msg, tc, mapOf("step" to step.toString(), "size" to fileSize.toString(), "md5" to md5))

    /** A video rotation ended, with the output's media info and size. */
    @JvmStatic
    fun reportVideoProcess(code: Int, msg: String?, tc: Long, step: Int, mediaInfo: String?, fileSize: String?) =
        arRecordEvent("arrecord.video.process", code, msg, tc, mapOf("step" to step.toString(), "info" to mediaInfo, "size" to fileSize))

    /** A photo's watermark compose ended, with the output's size. */
    @JvmStatic
    fun reportCompose(code: Int, msg: String?, tc: Long, step: Int, duration: Long, fileSize: String?) =
        arRecordEvent("arrecord.image.compose", code, msg, tc, mapOf("step" to step.toString(), "duration" to duration.toString(), "size" to fileSize))
}
