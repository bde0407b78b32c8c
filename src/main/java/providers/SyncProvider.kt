/*
 * The host's long-link sync for the Nighthawk engine: the engine asks for the channels it
 * listens to, and the host hands their messages back (NighthawkHelper.updateBiz).
 */
package providers

object SyncProvider {
    private var bizRegistrar: ((String) -> Unit)? = null

    fun setBizRegistrar(block: (bizId: String) -> Unit) {
        bizRegistrar = block
    }

    fun register(bizId: String) {
        bizRegistrar?.invoke(bizId)
    }
}
