/*
 * Wraps a matcher of any target type so that matchers of different types (URI members, items of
 * a sequence) can share one PatternMatcher<Any> type.
 */
package com.calvadex.hyperpattern

class SerializableMatcherContainer<T>(val matcher: PatternMatcher<T>): PatternMatcher<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun matches(target: Any): Boolean = matcher.matches(target as T)

    override fun serialize(): String = matcher.serialize()
}
