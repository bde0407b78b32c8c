/*
 * Carries a loader error message together with its underlying cause.
 */
package com.beldanex.siref.v2

internal class LoaderException(
    message: String?,
    throwable: Throwable?
) : Exception(message, throwable)
