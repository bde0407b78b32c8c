/*
 * Requires every sub-pattern to match, so an empty array matches anything; serializes as &(...).
 */
package com.calvadex.hyperpattern

class ElementPatternConjunction<T>(val subPatterns: Array<ElementPattern<T>>): ElementPattern<T>() {
    override fun matches(target: T): Boolean = subPatterns.all { it.matches(target) }

    override fun serialize(): String = subPatterns.joinToString(" ", "&(", ")") { it.serialize() }
}
