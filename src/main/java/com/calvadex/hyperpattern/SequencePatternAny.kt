/*
 * The "??" sequence: matches every span, of any length, shortest first.
 */
package com.calvadex.hyperpattern

class SequencePatternAny<T>: SequencePattern<T>() {
    override fun matches(targets: Array<T>, start: Int, end: Int): Boolean = start <= end

    override fun matchRange(targets: Array<T>, start: Int, end: Int, cont: (Int) -> Boolean): Boolean =
        (start..end).any { cont(it) }

    override fun serialize(): String = "??"
}
