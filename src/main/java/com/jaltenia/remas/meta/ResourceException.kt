/*
 * Exception that carries a numeric error code alongside its message.
 */
package com.jaltenia.remas.meta

class ResourceException(val code: Int, override val message: String) : Exception(message)
