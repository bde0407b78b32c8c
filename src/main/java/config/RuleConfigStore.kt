/*
 * Keys of the engine rules that ship in the online config: the regex rules that tag Unity log
 * events with an error type (read through ConfigUtil), and the scene type of the AR engine screen,
 * which the download command tags its files with.
 */
package config

object RuleConfigStore {
    private const val UNITY_LOG_RULES_KEY = "fans_unity_log_error_rules"

    val instance: RuleConfigStore
        get() = this

    /** The AR scene the capture screen previews, as its link gives it ("" for none). */
    @JvmField
    var previewId: String = ""

    /** The config key whose value is the JSON object {errorType: regex} of the Unity log rules. */
    fun loadRaw(): String = UNITY_LOG_RULES_KEY

    /** The AR engine screen's scene, as the download reporter names scenes. */
    fun arSceneType(): String = "AR_GALLERY"

    /** The scene the AR engine screen's player loads: the same AR scene. */
    val playerKey: String
        get() = arSceneType()
}
