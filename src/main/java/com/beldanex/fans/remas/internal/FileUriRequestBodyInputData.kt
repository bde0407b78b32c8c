/*
 * Adapts a FileUriRequestBody into a no-argument function returning a nullable InputStream.
 */
package com.beldanex.fans.remas.internal

import java.io.InputStream

internal class FileUriRequestBodyInputData(
    private val fileUriRequestBody: FileUriRequestBody
) : () -> InputStream? {
    override fun invoke(): InputStream? {
        throw NullPointerException()
    }
}
