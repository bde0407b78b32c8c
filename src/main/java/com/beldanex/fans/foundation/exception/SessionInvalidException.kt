/*
 * Exception for an invalid session that carries a business status code and an optional message.
 */
package com.beldanex.fans.foundation.exception

class SessionInvalidException(
    val bizStatusCode: Int,
    message: String?
) : Exception(message)
