/*
 * Holds the app's one download session, built on first use. Callers reach it as session,
 * session(), getSession() or get(), or through instance/getInstance().
 */
package com.beldanex.fans.remas

import com.beldanex.fans.remas.util.ThreadUtils

object DefaultSessionHolder {
    private val lazySession = lazy { URLSession() }

    @JvmStatic
    val session: URLSession
        @JvmName("sessionValue") get() = lazySession.value

    @JvmStatic
    fun session(): URLSession = lazySession.value

    @JvmStatic
    fun getSession(): URLSession = lazySession.value

    @JvmStatic
    fun get(): URLSession = lazySession.value

    val instance: DefaultSessionHolder
        @JvmName("instanceValue") get() = this

    @JvmStatic
    fun getInstance(): DefaultSessionHolder = this

    /**
     * The cache dir was wiped: records whose files went with it are dropped, off the caller's
     * thread. Nothing to do before the session exists.
     */
    fun onCacheCleared() {
        if (!lazySession.isInitialized()) return
        val session = lazySession.value
        ThreadUtils.executor.submit { session.trimCache() }
    }
}
