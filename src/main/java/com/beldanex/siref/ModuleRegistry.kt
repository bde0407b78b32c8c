/*
 * Script modules by type. dispatch hands a call to the module of its type, or answers
 * NOT_IMPLEMENTED; enqueue holds calls whose type has no module yet and hands them on when one is
 * registered.
 */
package com.beldanex.siref

class ModuleRegistry {
    private val modules = LinkedHashMap<String, Module>()
    private val pending = mutableListOf<ScriptInvocation>()

    @Synchronized
    fun register(type: String, module: Module) {
        modules[type] = module
        val ready = pending.filter { it.type == type }
        pending.removeAll(ready)
        ready.forEach { module.invoke(it) }
    }

    @Synchronized
    fun hasModule(type: String?): Boolean = type != null && modules.containsKey(type)

    fun dispatch(invocation: ScriptInvocation) {
        val module = synchronized(this) { modules[invocation.type] }
        if (module == null) {
            invocation.sendErrorType(ScriptInvocation.Error.NOT_IMPLEMENTED)
        } else {
            module.invoke(invocation)
        }
    }

    fun enqueue(invocation: ScriptInvocation) {
        synchronized(this) {
            if (!modules.containsKey(invocation.type)) {
                pending.add(invocation)
                return
            }
        }
        dispatch(invocation)
    }
}
