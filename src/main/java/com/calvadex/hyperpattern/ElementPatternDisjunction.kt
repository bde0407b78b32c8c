/*
 * Requires at least one sub-pattern to match, so an empty array matches nothing; serializes as
 * |(...).
 */
package com.calvadex.hyperpattern

class ElementPatternDisjunction<T>(val subPatterns: Array<ElementPattern<T>>): ElementPattern<T>() {
    override fun matches(target: T): Boolean = subPatterns.any { it.matches(target) }

    override fun serialize(): String = subPatterns.joinToString(" ", "|(", ")") { it.serialize() }
}
