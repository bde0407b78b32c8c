/*
 * The "?" element: matches every target.
 */
package com.calvadex.hyperpattern

class AnyMatcher<T>: ElementPattern<T>() {
    override fun matches(target: T): Boolean = true

    override fun serialize(): String = "?"
}
