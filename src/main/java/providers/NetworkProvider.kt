/*
 * Whether the device is online, as the host tells the Nighthawk engine.
 */
package providers

object NetworkProvider {
    private var networkChecker: (() -> Boolean)? = null

    fun setNetworkChecker(block: () -> Boolean) {
        networkChecker = block
    }

    fun isAvailable(): Boolean = networkChecker?.invoke() ?: true
}
