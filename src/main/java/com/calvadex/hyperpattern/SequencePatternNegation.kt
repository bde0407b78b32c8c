/*
 * Matches a span that its sub-pattern does not match as a whole; serializes as ~~(...).
 */
package com.calvadex.hyperpattern

class SequencePatternNegation<T>(val subPattern: SequencePattern<T>): SequencePattern<T>() {
    override fun matches(targets: Array<T>, start: Int, end: Int): Boolean = !subPattern.matches(targets, start, end)

    override fun matchRange(targets: Array<T>, start: Int, end: Int, cont: (Int) -> Boolean): Boolean =
        (start..end).any { matches(targets, start, it) && cont(it) }

    override fun serialize(): String = "~~(${subPattern.serialize()})"
}
