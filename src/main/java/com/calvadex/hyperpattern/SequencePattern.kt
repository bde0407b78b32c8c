/*
 * A pattern over a run of values. matches tests exactly the span [start, end); matchRange matches
 * a prefix of [start, end) and hands each possible end position to cont until cont accepts one.
 */
package com.calvadex.hyperpattern

abstract class SequencePattern<T> : PatternMatcher<Array<T>> {
    abstract fun matches(targets: Array<T>, start: Int, end: Int): Boolean

    abstract fun matchRange(targets: Array<T>, start: Int, end: Int, cont: (Int) -> Boolean): Boolean

    override fun matches(target: Array<T>): Boolean = matches(target, 0, target.size)
}
