/*
 * Matches targets whose text form the regex matches in full; serializes as #...#.
 */
package com.calvadex.hyperpattern

class ElementPatternRegex<T>(val regex: Regex): ElementPattern<T>() {
    override fun matches(target: T): Boolean = target != null && regex.matches(target.toString())

    override fun serialize(): String = PatternStrings.fromRegexString(regex.pattern)
}
