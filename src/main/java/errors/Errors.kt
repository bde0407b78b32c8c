/*
 * Wraps a failure as a ResourceException with the given code, keeping the original as its cause;
 * a ResourceException already carries its own code and is passed on as it is.
 */
package errors

import com.jaltenia.remas.meta.ResourceException

fun Throwable.wrap(code: Int, message: String): Throwable =
    this as? ResourceException ?: ResourceException(code, "$message: ${this.message}").also { it.initCause(this) }
