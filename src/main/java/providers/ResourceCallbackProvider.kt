/*
 * Flags the Nighthawk engine keeps about its resources (such as whether the shipped resources
 * were installed), kept in the host's storage.
 */
package providers

object ResourceCallbackProvider {
    fun getUpdateCallback(): ((String?, String, String, Any?) -> Unit)? = { _, key, value, _ ->
        OperationTypeProvider.put(key, value)
    }

    fun getQueryCallback(): ((String?, String) -> String?)? = { _, key -> OperationTypeProvider.get(key) }
}
