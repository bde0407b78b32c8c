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
}
