/*
 * Function object tied to a CacheForceCleanWatcher; invoking it performs no action.
 */
package com.jaltenia.remas.cache

internal class WatchAction(private val watcher: CacheForceCleanWatcher) : () -> Unit {
    override fun invoke() {

    }
}
