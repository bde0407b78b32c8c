/*
 * File names that do not repeat: the current time in milliseconds and a random part.
 */
package com.beldanex.fans.util

import java.util.UUID

object UniqueNameUtil {
    @JvmStatic
    fun generate(): String =
        "${System.currentTimeMillis()}_${UUID.randomUUID().toString().replace("-", "").substring(0, 8)}"

    @JvmStatic
    fun name(): String = generate()
}
