/*
 * The host's key-value storage for the Nighthawk engine, and the data prefetched for a page's
 * operation type (an RPC the page would otherwise make itself): the RPC's answer, run through
 * the host's RPC executor, kept in the storage as the fallback when the call fails.
 */
package providers

object OperationTypeProvider {
    private var storageGetter: ((String) -> String?)? = null
    private var storageSetter: ((String, String) -> Unit)? = null

    fun setStorageGetter(block: (key: String) -> String?) {
        storageGetter = block
    }

    fun setStorageSetter(block: (key: String, value: String) -> Unit) {
        storageSetter = block
    }

    fun get(key: String): String? = storageGetter?.invoke(key)

    fun put(key: String, value: String) {
        storageSetter?.invoke(key, value)
    }

    fun getOperationTypeHandler(): ((String) -> String?)? = { operationType ->
        val key = "prefetch_$operationType"
        val fresh = runCatching { RpcProvider.executor()?.invoke(operationType, null) as? String }.getOrNull()
        if (!fresh.isNullOrEmpty()) {
            put(key, fresh)
            fresh
        } else {
            get(key)
        }
    }
}
