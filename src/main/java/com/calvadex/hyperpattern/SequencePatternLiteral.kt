/*
 * Matches a fixed run of element patterns, one per target position, counting from start.
 */
package com.calvadex.hyperpattern

class SequencePatternLiteral<T>(val elementPatterns: Array<ElementPattern<T>>): SequencePattern<T>() {
    override fun matches(targets: Array<T>, start: Int, end: Int) =
        if (elementPatterns.size == end - start) { elementPatterns.withIndex().all { (index, element) -> element.matches(targets[index + start]) } } else { false }

    override fun matchRange(targets: Array<T>, start: Int, end: Int, cont: (Int) -> Boolean): Boolean {
        // A longer range is accepted because only the prefix is consumed: two elements from start
        // 3 hand cont the end 5.
        if (elementPatterns.size > end - start) return false
        return elementPatterns.withIndex().all { (i, element) -> element.matches(targets[i + start]) } && cont(start + elementPatterns.size)
    }

    override fun serialize() = "[${elementPatterns.joinToString(" ") { it.serialize() }}]"
}
