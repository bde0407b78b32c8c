/*
 * Entry points for pattern text: each parse returns null when the text is no valid pattern.
 */
package com.calvadex.hyperpattern

import android.net.Uri

object Patterns {
    @JvmStatic
    fun parseUriPattern(text: String): ElementPattern<Uri>? = Parser(text).parseUriToEnd()

    @JvmStatic
    fun parseElementPattern(text: String): ElementPattern<String>? = Parser(text).parseStringElement()

    @JvmStatic
    fun parseSequencePattern(text: String): SequencePattern<String>? = Parser(text).parseStringSequence()

    @JvmStatic
    fun uriPatternBuilder(): UriPatternBuilder = UriPatternBuilder()

    /**
     * Builds a non-strict URI pattern member by member; members left unset are not checked.
     */
    class UriPatternBuilder {
        private val members = LinkedHashMap<String, DictPatternLiteral.MemberPattern<Any>?>()

        fun host(nullable: Boolean, pattern: SequencePattern<String>): UriPatternBuilder {
            members["host"] = DictPatternLiteral.MemberPattern(nullable, SerializableMatcherContainer(pattern))
            return this
        }

        fun build(): UriMatcher = UriMatcher(DictPatternLiteral(false, members))
    }
}
