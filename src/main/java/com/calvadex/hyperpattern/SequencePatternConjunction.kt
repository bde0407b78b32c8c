/*
 * Matches a span only when every sub-pattern matches that same span, and serializes the
 * sub-patterns inside &&( ). With no sub-patterns, matches is always true.
 */
package com.calvadex.hyperpattern

class SequencePatternConjunction<T: Any?>(val subPatterns: Array<SequencePattern<T>>): SequencePattern<T>() {
    override fun matches(targets: Array<T>, start: Int, end: Int) =
        subPatterns.all {
            it.matches(targets, start, end)
        }

    override fun matchRange(targets: Array<T>, start: Int, end: Int, cont: (Int) -> Boolean): Boolean {
        if (subPatterns.isEmpty()) {
            // No sub-pattern limits the end, so each position from start to end inclusive is
            // offered to cont in order.
            return (start .. end).any { cont(it) }
        }
        // The first pattern picks the end positions; the others must match the same span
        return subPatterns[0].matchRange(targets, start, end) { matchEnd ->
            subPatterns.asSequence().drop(1).all { it.matches(targets, start, matchEnd) } && cont(matchEnd)
        }
    }

    override fun serialize(): String = "&&(${subPatterns.joinToString(" ") { it.serialize() }})"
}
