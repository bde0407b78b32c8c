/*
 * Matches a sub-pattern repeated a number of times within rep. matchRepeat recurses, trying to
 * stop at each count before it adds another repetition.
 */
package com.calvadex.hyperpattern

class SequencePatternRepeat<T: Any?>(private val subPattern: SequencePattern<T>, val rep: UIntRange): SequencePattern<T>() {
    /**
     * A whole-span match needs some repetition path whose last end is exactly end.
     */
    override fun matches(targets: Array<T>, start: Int, end: Int) = matchRange(targets, start, end) { it == end }

    // After [count] repetitions ending at [pos], either stop there or match one more repetition
    private fun matchRepeat(targets: Array<T>, end: Int, pos: Int, cont: (Int) -> Boolean, count: UInt): Boolean =
        count <= rep.last &&
                ((count >= rep.first && cont(pos)) ||
                        subPattern.matchRange(targets, pos, end) { next -> (next != pos || count < rep.first) && matchRepeat(targets, end, next, cont, count + 1u) })

    override fun matchRange(targets: Array<T>, start: Int, end: Int, cont: (Int) -> Boolean) =
        matchRepeat(targets, end, start, cont, 0u)

    /**
     * Open bounds are left blank: 2 up to UInt.MAX_VALUE gives <2->(...), and 0 to 3 gives <-3>(...).
     */
    override fun serialize() =
        if (rep == UIntRange(0u, UInt.MAX_VALUE)) {
            "<>(${subPattern.serialize()})"
        } else {
            "<${if (rep.first == 0u) "" else rep.first}-${if (rep.last == UInt.MAX_VALUE) "" else rep.last}>(${subPattern.serialize()})"
        }
}
