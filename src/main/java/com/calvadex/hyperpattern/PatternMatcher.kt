/*
 * The common face of every pattern: it tests one target and writes itself back out in the
 * pattern syntax that Parser reads.
 */
package com.calvadex.hyperpattern

interface PatternMatcher<T> {
    fun matches(target: T): Boolean

    fun serialize(): String
}
