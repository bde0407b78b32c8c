/*
 * Hands each call of a repository interface to the real repository and logs it under the
 * caller's tag (method and how long it took, or the error). A failure reaches the caller as the
 * repository threw it, not wrapped by reflection.
 */
package proxy

import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.logError
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class ServiceInvocationHandler(private val target: Any, private val tag: String) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        val start = System.currentTimeMillis()
        try {
            val result = method.invoke(target, *(args ?: emptyArray()))
            logDebug(tag, "${method.name} done in ${System.currentTimeMillis() - start}ms")
            return result
        } catch (e: InvocationTargetException) {
            val cause = e.targetException
            logError(tag, "${method.name} failed: $cause")
            throw cause
        }
    }
}
