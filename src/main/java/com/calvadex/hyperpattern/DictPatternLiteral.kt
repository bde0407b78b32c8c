/*
 * Matches string-keyed maps against per-key member patterns and writes them back out as
 * parenthesised text.
 */
package com.calvadex.hyperpattern

class DictPatternLiteral<T>(val strict: Boolean, val patternDict: Map<String, MemberPattern<T>?>): ElementPattern<Map<String, T>>() {
    data class MemberPattern<T>(val nullable: Boolean, val pattern: PatternMatcher<T>)

    // A null member pattern requires the key to be absent; a nullable one also accepts a missing or null value.
    // In strict mode the target may not contain keys beyond the pattern's.
    override fun matches(target: Map<String, T>): Boolean = patternDict.all {
        val (key, mp) = it
        mp?.let { (nullable, pattern) ->
            target[key]?.let { pattern.matches(it) } ?: nullable
        } ?: !target.containsKey(key)
    } && (!strict || target.keys.all { it in patternDict.keys })

    override fun serialize(): String = patternDict.map {
        val (key, mp) = it
        val ks = mayWrapString(key)
        // An entry renders as the key followed by =pattern, ?=pattern when nullable, or ~ when the
        // key must be absent; the (= prefix marks strict mode.
        val vs = mp?.let { (nullable, pattern) -> "${if (nullable) "?" else ""}=${pattern.serialize()}" } ?: "~"
        "$ks$vs"
    }.joinToString(" ", if (strict) "(=" else "(", ")")
}
