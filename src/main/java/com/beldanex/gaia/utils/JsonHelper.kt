/*
 * Turns an RPC argument into the JSON value sent for it.
 */
package com.beldanex.gaia.utils

import com.alibaba.fastjson.JSON

object JsonHelper {
    @JvmStatic
    fun wrap(value: Any?): Any? = if (value == null) null else JSON.toJSON(value)
}
