/*
 * Exception for traffic limiting that carries only an optional message.
 */
package com.beldanex.fans.foundation.exception

class NetworkTrafficLimitingException(message: String?) : Exception(message)
