/*
 * Text helpers shared by the tokenizer's output and the serializers: quoting of atoms and the
 * #...# regex form.
 */
package com.calvadex.hyperpattern

fun <T> identity(value: T): T = value

/**
 * Text that would read back as one identifier token stays bare; anything else is quoted.
 */
fun mayWrapString(text: String): String =
    if (text.isNotEmpty() && Tokenizer.Kind.IDENTIFIER.regex.matches(text)) text else "'$text'"

object PatternStrings {
    /**
     * Drops the quotes of a QUOTED_STRING token; its content cannot hold a quote.
     */
    fun unquote(quoted: String): String = quoted.substring(1, quoted.length - 1)

    /**
     * Drops the # delimiters of a REGEX token, leaving the regex itself.
     */
    fun toRegexString(regexToken: String): String = regexToken.substring(1, regexToken.length - 1)

    fun fromRegexString(regex: String): String = "#$regex#"
}
