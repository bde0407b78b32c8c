/*
 * Matches a span when any sub-pattern does. It tries them in array order, passing cont through
 * unchanged, and stops at the first success. An empty array never matches.
 */
package com.calvadex.hyperpattern

class SequencePatternDisjunction<T: Any?>(private val subPatterns: Array<SequencePattern<T>>): SequencePattern<T>() {
    override fun matches(targets: Array<T>, start: Int, end: Int) =
        subPatterns.any { it.matches(targets, start, end) }

    override fun matchRange(targets: Array<T>, start: Int, end: Int, cont: (Int) -> Boolean): Boolean =
        subPatterns.any { it.matchRange(targets, start, end, cont) }

    override fun serialize(): String = "||(${subPatterns.joinToString(" ") { it.serialize() }})"
}
