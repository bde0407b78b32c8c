/*
 * Supplies the dynamic-release SDK with one custom environment value: the given string for the key
 * "mpaasapi" and null for any other key.
 */
package com.beldanex.fans.util

import com.alipay.android.phone.mobilecommon.dynamicrelease.provider.CustomEnvProvider

internal class MpaasApiEnvProvider(
    private val value: String
) : CustomEnvProvider{
    override fun getEnv(key: String?): String? {
        return when (key) {
            "mpaasapi" -> {
                value
            }

            else -> {
                null
            }
        }
    }
}
