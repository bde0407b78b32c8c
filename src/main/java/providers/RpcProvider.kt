/*
 * The host's RPC gateway for the Nighthawk engine: an operation type and its arguments in, the
 * answer out.
 */
package providers

object RpcProvider {
    private var rpcExecutor: ((String, List<Any?>?) -> Any?)? = null

    fun setRpcExecutor(block: (operationType: String, args: List<Any?>?) -> Any?) {
        rpcExecutor = block
    }

    fun executor() = rpcExecutor
}
