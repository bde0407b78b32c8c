/*
 * Suspending extension on Cache, callable only from a coroutine or another suspend function.
 */
package com.jaltenia.remas.cache

internal suspend fun Cache.removeExpired() {
    TODO()
}
