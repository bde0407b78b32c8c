/*
 * Matches what its sub-pattern does not match; serializes as ~(...).
 */
package com.calvadex.hyperpattern

class ElementPatternNegation<T>(val subPattern: ElementPattern<T>): ElementPattern<T>() {
    override fun matches(target: T): Boolean = !subPattern.matches(target)

    override fun serialize(): String = "~(${subPattern.serialize()})"
}
