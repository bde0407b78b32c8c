/*
 * Supplies the downloaded file's path from the stream's directory and request.
 */
package com.jaltenia.remas.task.file

/**
 * Path of the downloaded file: directory path followed by the file name.
 */
internal class DownloadFilePathLambda(
    private val fileStream: FileStream
): () -> String {

    override fun invoke(): String {
        // Plain concatenation inserts no separator, so "/dl/" + "a.zip" yields "/dl/a.zip".
        return fileStream.directory.path + fileStream.request.fileName
    }
}
