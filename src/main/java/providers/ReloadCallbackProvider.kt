/*
 * App version facts and reload listeners for the Nighthawk engine. The app gives its version and
 * build; the engine learns whether this is a first install (no version seen before) or an install
 * over an older version, and tells the listeners when pages must reload for new resources.
 */
package providers

import java.util.concurrent.CopyOnWriteArrayList

object ReloadCallbackProvider {
    private const val LAST_VERSION_KEY = "nighthawk_last_app_version"
    private var appVersion: (() -> String)? = null
    private var buildVersion: (() -> String)? = null
    private val callbacks = CopyOnWriteArrayList<() -> Unit>()
    private var previousVersion: String? = null
    private var versionChecked = false

    fun setAppVersion(block: () -> String) {
        appVersion = block
    }

    fun setBuildVersion(block: () -> String) {
        buildVersion = block
    }

    fun addCallback(block: () -> Unit) {
        callbacks.add(block)
    }

    private fun currentVersion(): String = "${appVersion?.invoke() ?: ""}.${buildVersion?.invoke() ?: ""}"

    @Synchronized
    private fun lastVersion(): String? {
        if (!versionChecked) {
            versionChecked = true
            previousVersion = OperationTypeProvider.get(LAST_VERSION_KEY)
            OperationTypeProvider.put(LAST_VERSION_KEY, currentVersion())
        }
        return previousVersion
    }

    fun getFirstInstallFlag(): (() -> String)? = { (lastVersion() == null).toString() }

    fun getCoverInstallationFlag(): (() -> String)? = {
        val last = lastVersion()
        (last != null && last != currentVersion()).toString()
    }

    fun getReloadCallback(): (() -> Unit)? = { callbacks.forEach { it() } }

    fun reloadCallback(): (() -> Unit)? = getReloadCallback()
}
