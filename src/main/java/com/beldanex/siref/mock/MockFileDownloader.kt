/*
 * Creates the target's parent directories if needed, then reports progress 0 to 100 at 10 ms
 * steps, writing nothing.
 */
package com.beldanex.siref.mock

import java.io.File
import kotlinx.coroutines.delay

class MockFileDownloader {

    suspend fun download(path: File, progressCallback: (Int) -> Unit) {
        if (path.exists().not()) {
            path.parentFile?.mkdirs()
        }
        for (i in 0..100) {
            delay(10)
            progressCallback(i)
        }
    }
}
