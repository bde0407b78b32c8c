/*
 * Normalises the engine's work directory: no trailing separator.
 */
package com.beldanex.gaia.utils

class PathResolver(private val path: String) {
    fun resolve(): String = path.trimEnd('/')
}
