/*
 * Least-recently-used map bounded by the summed sizeOf of its entries; entries pushed out or
 * replaced are handed to entryRemoved.
 */
package com.jaltenia.remas.cache.memory

internal abstract class LruCache<K : Any, V : Any>(private val maxSize: Long) {
    private val map = LinkedHashMap<K, V>(16, 0.75f, true)
    private var size = 0L

    protected abstract fun sizeOf(key: K, value: V): Long

    protected open fun entryRemoved(key: K?, value: V?) {}

    @Synchronized
    fun get(key: K): V? = map[key]

    @Synchronized
    fun put(key: K, value: V) {
        size += sizeOf(key, value)
        map.put(key, value)?.let {
            size -= sizeOf(key, it)
            entryRemoved(key, it)
        }
        val it = map.entries.iterator()
        while (size > maxSize && it.hasNext()) {
            val eldest = it.next()
            it.remove()
            size -= sizeOf(eldest.key, eldest.value)
            entryRemoved(eldest.key, eldest.value)
        }
    }
}
