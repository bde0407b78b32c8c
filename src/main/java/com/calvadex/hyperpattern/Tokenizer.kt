/*
 * Splits a pattern string into tokens one at a time. scanToken skips whitespace and reads the
 * token at position, or sets error instead. consume then advances past that token. Callers must
 * scan before they consume, and a scanned token stays pending until it is consumed.
 */
package com.calvadex.hyperpattern

class Tokenizer(val target: String) {
    var position = 0
    var token: Token? = null
    var error: Error? = null

    fun consume() {
        require(token != null)
        position += token!!.text.length
        token = null
    }

    fun scanToken() {
        if (token != null) return
        while (position < target.length && target[position].isWhitespace()) position++
        if (position == target.length) {
            error = Error.END_OF_STRING
            return
        }
        val match = tokenRegex.matchAt(target, position)
        if (match == null) {
            error = Error.UNKNOWN_TOKEN
            return
        }
        // Group 0 is the whole match, so group i + 1 belongs to Kind i, and the last non-null
        // group names the kind.
        token = Token(match.value, Kind.values()[match.groups.withIndex().findLast { it.value != null }!!.index - 1])
    }

    data class Token(val text: String, val kind: Kind)

    // These must exactly correspond to their regex group order
    enum class Kind(val regex: Regex) {
        QUOTED_STRING(Regex("('[^']*')")),
        IDENTIFIER(Regex("([\\w-./]+)")),
        OPERATOR(Regex("([|&~?]+)")),
        BRACKET_EQ(Regex("([()\\[\\]<>=])")),
        REGEX(Regex("(#[^#]*#)"))
        ;
    }

    enum class Error {
        END_OF_STRING,
        UNKNOWN_TOKEN
    }

    companion object {
        /**
         * Kinds are tried in declaration order.
         */
        internal val tokenRegex = Regex(Kind.values().joinToString(separator = "|") { it.regex.pattern })
    }
}
