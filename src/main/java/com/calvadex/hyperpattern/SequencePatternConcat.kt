/*
 * Matches the range [l, r) of an array against a sequence of sub-patterns, working on the window
 * [pl, pr) of sub-patterns. doMatchRange strips literals from both ends, then doMatchRangeCont
 * passes each sub-pattern's end position to the next through continuations, so matchRange can try
 * the other lengths.
 */
package com.calvadex.hyperpattern

class SequencePatternConcat<T>(val subPatterns: Array<SequencePattern<T>>): SequencePattern<T>() {
    override fun matches(targets: Array<T>, l: Int, r: Int): Boolean = doMatchRange(targets, l, r, 0, subPatterns.size)
    override fun matchRange(targets: Array<T>, l: Int, r: Int, cont: (Int) -> Boolean): Boolean = doMatchRangeCont(targets, l, r, cont, 0, subPatterns.size)

    // Fixed-length literals at either end are matched in place; otherwise the last sub-pattern
    // becomes the continuation of matching the rest.
    fun doMatchRange(targets: Array<T>, l: Int, r: Int, pl: Int, pr: Int): Boolean = when {
        // With no sub-patterns left, only an empty range matches.
        pl == pr -> l == r
        subPatterns[pl] is SequencePatternLiteral<*> -> {
            @Suppress("UNCHECKED_CAST")
            val ll = subPatterns[pl] as SequencePatternLiteral<T>
            // The length check keeps the literal inside the range; e.g. a 2-element literal with
            // l=3 and r=4 fails before it reads past r.
            if (r - l >= ll.elementPatterns.size && ll.matches(targets, l, l + ll.elementPatterns.size)) {
                doMatchRange(targets, l + ll.elementPatterns.size, r, pl + 1, pr)
            } else false
        }
        subPatterns[pr - 1] is SequencePatternLiteral<*> -> {
            @Suppress("UNCHECKED_CAST")
            val ll = subPatterns[pr - 1] as SequencePatternLiteral<T>
            if (r - l >= ll.elementPatterns.size && ll.matches(targets, r - ll.elementPatterns.size, r)) {
                doMatchRange(targets, l, r - ll.elementPatterns.size, pl, pr - 1)
            } else false
        }
        else -> doMatchRangeCont(targets, l, r, { subPatterns[pr - 1].matches(targets, it, r) }, pl, pr - 1)
    }

    fun doMatchRangeCont(targets: Array<T>, l: Int, r: Int, cont: (Int) -> Boolean, pl: Int, pr: Int): Boolean = when {
        // Once every sub-pattern is used, the caller's continuation decides whether end position l
        // is acceptable.
        pl == pr -> cont(l)
        else -> subPatterns[pl].matchRange(targets, l, r) { doMatchRangeCont(targets, it, r, cont, pl + 1, pr) }
    }

    /**
     * Literal pieces are written inline, without brackets of their own.
     */
    override fun serialize(): String = subPatterns.joinToString(" ", "[", "]") { es ->
        if (es is SequencePatternLiteral<*>) es.elementPatterns.joinToString(" ") { it.serialize() }
        else es.serialize()
    }
}
