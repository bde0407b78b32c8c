/*
 * Login outcomes for Kotlin callers that wait on one login: each ILogin.Listener hears
 * LoginStatusManager's login as onLoginDone and its cancel as onCancel, until it is removed.
 */
package com.beldanex.fans.biz.login

import java.util.concurrent.ConcurrentHashMap

class LoginManager private constructor() {

    private val adapters = ConcurrentHashMap<ILogin.Listener, ILogin.ILoginListener>()

    fun addListener(listener: ILogin.Listener) {
        val adapter = object : ILogin.ILoginListener {
            override fun onLoginIn() = listener.onLoginDone()

            override fun onLoginCancel() = listener.onCancel()

            override fun onLoginOut() {}

            override fun onTokenExpired() {}
        }
        if (adapters.putIfAbsent(listener, adapter) == null) {
            LoginStatusManager.getInstance().registerListener(adapter)
        }
    }

    fun removeListener(listener: ILogin.Listener) {
        adapters.remove(listener)?.let { LoginStatusManager.getInstance().removeListener(it) }
    }

    companion object {
        @JvmStatic
        val instance: LoginManager by lazy { LoginManager() }
    }
}
