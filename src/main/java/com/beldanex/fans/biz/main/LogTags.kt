package com.beldanex.fans.biz.main

import java.util.concurrent.ConcurrentHashMap

/**
 * Tab tags marked as set. PageLoadFinishedWatcher counts a tab whose tag is set as loaded, even
 * when its page never reports finishing.
 */
object LogTags {

    private val tags: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @JvmStatic
    fun isSet(tag: String): Boolean = tags.contains(tag)
}
