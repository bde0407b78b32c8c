/*
 * Reads the saved PAG template from KvStore under user, aigc and AIGCPagConfigKey, and parses it
 * with fastjson.
 */
package com.beldanex.fans.biz.aigc

import com.alibaba.fastjson.JSON
import com.beldanex.fans.biz.aigc.meta.AIGCPagTemplate
import com.beldanex.fans.util.KvStore

object DiskPagTemplateReader : () -> AIGCPagTemplate? {
    override fun invoke(): AIGCPagTemplate? {
        val configStr = KvStore.getString(
            "user",
            "aigc",
            "AIGCPagConfigKey"
        )
        // A missing or empty stored string returns null without parsing.
        return if (configStr.isNullOrEmpty()) null else JSON.parseObject(
            configStr,
            AIGCPagTemplate::class.java
        )
    }
}
