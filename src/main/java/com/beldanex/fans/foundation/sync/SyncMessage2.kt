/*
 * One part of a long-link sync message, as handed to the handlers registered with FansSync: the
 * biz it came on, the message id, the part's key and type, and its text. Handlers read the text
 * as content, data, payload or value.
 */
package com.beldanex.fans.foundation.sync

data class SyncMessage2(
    val biz: String?,
    val id: String?,
    val key: String?,
    val type: String?,
    val content: String?
) {
    val data: String?
        get() = content

    val payload: String?
        get() = content

    val value: String?
        get() = content
}
