/*
 * Matches targets equal to a member of a fixed set, written in the same |(...) form as a
 * disjunction.
 */
package com.calvadex.hyperpattern

class ElementPatternLiteralSet<T>(val references: Set<T>, val atomSerializer: (T) -> String): ElementPattern<T>() {
    override fun matches(target: T): Boolean = target in references

    override fun serialize(): String = references.joinToString(" ", "|(", ")") { atomSerializer(it) }
}
