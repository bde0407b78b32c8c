/*
 * Matches targets equal to one value, written back through the atom's serializer.
 */
package com.calvadex.hyperpattern

class ElementPatternLiteral<T>(val value: T, val atomSerializer: (T) -> String): ElementPattern<T>() {
    override fun matches(target: T): Boolean = target == value

    override fun serialize(): String = atomSerializer(value)
}
