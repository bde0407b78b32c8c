/*
 * Fetches an engine package file from url to path, reporting progress 0..100; throws on failure.
 */
package com.beldanex.siref

import java.io.File

interface EngineDelegate {
    fun download(url: String, path: File, progressCallback: (Int) -> Unit)
}
