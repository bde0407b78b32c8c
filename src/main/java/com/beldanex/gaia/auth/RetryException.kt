/*
 * Exception that carries only a message, with no cause or extra fields.
 */
package com.beldanex.gaia.auth

class RetryException(message: String) : Exception(message)
