/*
 * A step of a space action refused for a business reason (code from TippingResult, message for
 * the user), not for the network.
 */
package com.beldanex.fans.biz.tab3

class NetworkBusinessException(
    retryable: Boolean,
    silent: Boolean,
    val code: Int,
    message: String
) : Exception(message)
