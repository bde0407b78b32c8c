/*
 * Turns a pattern text into matcher objects by recursive descent over the tokens of a Tokenizer,
 * with entry points for single string elements, string sequences and URI patterns. Every parse
 * method first peeks at a token with scanToken and calls consume only once it has accepted that
 * token, so a rejected token stays in place for the caller. Failure never throws for bad input:
 * the method records a position and an Error through fail and returns null, and each caller passes
 * that null straight up. Elements, sequences and keyed dictionaries nest inside one another
 * through shared helpers for bracketed lists and operators.
 */
package com.calvadex.hyperpattern

import android.net.Uri

/**
 * Holds the state of one parse, so one instance is meant for one target string, and errorPos and
 * error describe the first failure that returned null.
 */
class Parser(target: String) {
    /**
     * Shared cursor for every parse method; its position is the one that error reports use.
     */
    val tokenizer = Tokenizer(target)
    /**
     * Within this class only fail writes errorPos and error, and nothing clears them on a later
     * success.
     */
    var errorPos = 0
    var error: Error? = null
    /**
     * The first group value is the whole match, and the two digit groups give the range start and
     * end.
     */
    val rangeRegex = Regex("|(\\d*)-(\\d*)")

    /**
     * Failure reasons stored in error; END_OF_STRING and UNKNOWN_TOKEN come straight from
     * tokenizer failures.
     */
    enum class Error {
        END_OF_STRING,
        UNKNOWN_TOKEN,
        UNEXPECTED_TOKEN,
        ATOM_FAILED,
        WRONG_TOKEN,
        WRONG_RANGE_SPECIFIER,
        UNEXPECTED_KEY,
        DUPLICATED_KEY,
        INVALID_REGEX
    }

    /**
     * Returns Nothing?, so any parse method with a nullable result can write return fail(...) and
     * give null.
     */
    fun fail(errPos: Int, error: Error) : Nothing? {
        errorPos = errPos
        this.error = error
        return null
    }

    /**
     * Reports WRONG_TOKEN at the tokenizer's current position, which is the start of the token
     * that was not accepted, since it was never consumed.
     */
    fun failWrongToken() : Nothing? {
        return fail(tokenizer.position, Error.WRONG_TOKEN)
    }

    /**
     * Scans without consuming, so calling it again before consume looks at the same token. A
     * tokenizer failure becomes a Parser failure and null.
     */
    fun peekToken() : Tokenizer.Token? {
        tokenizer.scanToken()
        tokenizer.error?.let {
            // Only END_OF_STRING and UNKNOWN_TOKEN are mapped; any other tokenizer error throws
            // instead of returning null.
            return fail(tokenizer.position, when (it) {
                Tokenizer.Error.END_OF_STRING -> Error.END_OF_STRING
                Tokenizer.Error.UNKNOWN_TOKEN -> Error.UNKNOWN_TOKEN
                else -> throw RuntimeException()
            })
        }
        // With no tokenizer error a token is assumed present, so the non-null assertion would
        // throw if scanToken left both empty.
        return tokenizer.token!!
    }

    /**
     * Consumes the token only when it equals expectedToken in both text and kind. Otherwise it
     * returns false with error set, either WRONG_TOKEN or the tokenizer's own failure.
     */
    fun expect(expectedToken: Tokenizer.Token) : Boolean {
        val token = peekToken() ?: return false
        return if (token == expectedToken) {
            tokenizer.consume()
            true
        }
        else {
            failWrongToken()
            false
        }
    }

    /**
     * Reads items until endBracket, assuming the opening bracket is already consumed. maxSize acts
     * as an exclusive bound: with minSize 1 and maxSize 2, "(a)" gives [a], but "(a b)" fails once
     * the size reaches 2, before the closing bracket is seen. A maxSize of -1 never equals a size,
     * so the list is unbounded.
     */
    fun<T> parseList(
        minSize: Int,
        maxSize: Int,
        endBracket: String,
        argParser: () -> T?) : List<T>? {
            val list = ArrayList<T>()

            while (true) {
                if (list.size == maxSize)
                    return failWrongToken()

                val token = peekToken()
                    ?: return null

                // The end bracket is tested before an item is parsed, so an empty list ends at
                // once, and a list shorter than minSize is rejected as WRONG_TOKEN.
                if (token == Tokenizer.Token(endBracket, Tokenizer.Kind.BRACKET_EQ)) {
                    if (list.size >= minSize) {
                        tokenizer.consume()
                        return list
                    }
                    else
                        return failWrongToken()
                }

                // argParser must consume what it reads; one that returned a value without moving
                // on would loop here until maxSize.
                val res = argParser()
                    ?: return null
                list.add(res)
            }
    }

    /**
     * Reads one "key = value" entry and returns the key with its member pattern. A key followed by
     * "~" gives a null member pattern, and "key ? = value" marks the member as optional.
     */
    fun<T> parseDictEntry(
        patternParserOf: (String) -> (((Parser) -> PatternMatcher<T>?))?
    ) : Pair<String, DictPatternLiteral.MemberPattern<T>?>? {
        val token = peekToken()
            ?: return null

        // A dictionary key can only be an identifier or a quoted string; every other kind is
        // rejected without being consumed.
        when (token.kind) {
            Tokenizer.Kind.BRACKET_EQ,
            Tokenizer.Kind.REGEX,
            Tokenizer.Kind.OPERATOR -> {
                failWrongToken()
                return null
            }
            Tokenizer.Kind.IDENTIFIER,
            Tokenizer.Kind.QUOTED_STRING -> {
                val key = readText(token)

                // The key is read before it is consumed, so readText sees the quoted form and
                // unquotes it.
                tokenizer.consume()

                val token2 = peekToken()
                    ?: return null

                // The "~" form stops before the key lookup, so it is accepted even for keys that
                // patternParserOf does not know.
                if (token2 == Tokenizer.Token("~", Tokenizer.Kind.OPERATOR)) {
                    tokenizer.consume()
                    return Pair(key, null)
                }

                // An unknown key is reported at the position just after the key, before any "?" or
                // "=".
                val typeContinuationParser = patternParserOf(key)
                    ?: return fail(tokenizer.position, Error.UNEXPECTED_KEY)

                val token3 = peekToken()
                    ?: return null

                // A "?" after the key marks the member as optional
                val isOptional = token3 == Tokenizer.Token("?", Tokenizer.Kind.OPERATOR)

                if (isOptional)
                    tokenizer.consume()

                if (!expect(Tokenizer.Token("=", Tokenizer.Kind.BRACKET_EQ)))
                    return null

                // The value parser gets this Parser, so it reads from the same tokenizer and
                // records into the same error fields.
                val memberParser = typeContinuationParser(this)
                    ?: return null

                return Pair(
                    key,
                    DictPatternLiteral.MemberPattern(isOptional, memberParser)
                )
            }
        }
    }

    /**
     * Parses "(" with an optional leading "=" that sets strictness, then entries up to ")". For
     * example "(= a=x)" is strict, while "(a=x a=y)" fails with DUPLICATED_KEY.
     */
    fun<T> parseDictLiteral(
        patternParserOf: (String) -> (((Parser) -> PatternMatcher<T>?))?
    ) : DictPatternLiteral<T>? {
        // The position before "(" is kept so that a duplicate key is reported at the start of the
        // whole literal, not at the repeated key.
        val errPos = tokenizer.position

        if (!expect(Tokenizer.Token("(", Tokenizer.Kind.BRACKET_EQ)))
            return null

        val token = peekToken()
            ?: return null

        // Here "=" comes right after "(", before any key, which sets it apart from the "=" inside
        // an entry.
        val isStrict = token == Tokenizer.Token("=", Tokenizer.Kind.BRACKET_EQ)

        if (isStrict)
            tokenizer.consume()

        // Entries run until ")" with no upper limit.
        val entriesMaybeDuplicated = parseList(0, -1, ")") {
            parseDictEntry(patternParserOf)
        } ?: return null

        val duplicatedKeys = HashSet<String>()
        val entries = ArrayList<Pair<String, DictPatternLiteral.MemberPattern<T>?>>()

        // HashSet.add returns false for a key already seen, so entries keeps only the first entry
        // for each key.
        for (entry in entriesMaybeDuplicated) {
            if (duplicatedKeys.add(entry.first))
                entries.add(entry)
        }

        // Any size difference means at least one key was repeated.
        if (entries.size != entriesMaybeDuplicated.size) {
            return fail(
                errPos,
                Error.DUPLICATED_KEY
            )
        }

        // Building the map from the full list is safe here, since reaching this point means no key
        // repeats.
        return DictPatternLiteral(
            isStrict,
            entriesMaybeDuplicated.toMap()
        )
    }

    /**
     * Every key maps to the same element parser, so this variant never fails with UNEXPECTED_KEY.
     */
    fun<T> parseDictLiteralSingleType(
        elementParser: (Parser) -> PatternMatcher<T>?
    ) : DictPatternLiteral<T>? {
        return parseDictLiteral {
            elementParser
        }
    }

    /**
     * Keys missing from parserMap give null and so fail with UNEXPECTED_KEY in parseDictEntry.
     */
    fun parseDictLiteralWithTypeMap(
        parserMap: Map<String, (Parser) -> (PatternMatcher<Any>?)>
    ) : DictPatternLiteral<Any>? {
        return parseDictLiteral {
            parserMap[it]
        }
    }

    /**
     * Bare text is rejected and a bracket starts a dictionary literal, so the result is a pattern
     * over whole maps rather than over single values.
     */
    fun<T> parseDictSingleType(
        elementParser: (Parser) -> PatternMatcher<T>?
    ) : ElementPattern<Map<String, T>>? {
        return parseElement({
            _ -> failWrongToken()
        }, { parseDictLiteralSingleType(elementParser) })
    }

    /**
     * Dispatches on the first token. textParser receives the unquoted text and must consume the
     * token itself, while bracketParser receives control with the bracket still unconsumed.
     * Operators combine nested elements that are parsed with the same two callbacks.
     */
    fun<T> parseElement(
        textParser: (String) -> ElementPattern<T>?,
        bracketParser: () -> ElementPattern<T>?
    ) : ElementPattern<T>? {
        val token = peekToken()
            ?: return null

        return when (token.kind) {
            Tokenizer.Kind.IDENTIFIER,
            Tokenizer.Kind.QUOTED_STRING -> textParser(readText(token))
            // The regex token's text goes through PatternStrings.toRegexString first; parseRegex
            // consumes the token only if it compiles.
            Tokenizer.Kind.REGEX -> parseRegex(PatternStrings.toRegexString(token.text))
            // Any bracket kind is passed to bracketParser, which decides for itself which bracket
            // it accepts.
            Tokenizer.Kind.BRACKET_EQ -> bracketParser()
            Tokenizer.Kind.OPERATOR -> {
                return when (token.text) {
                    "?" -> {
                        // A lone "?" becomes AnyMatcher.
                        tokenizer.consume()
                        AnyMatcher()
                    }
                    "~" -> {
                        tokenizer.consume()

                        // With bounds 1 and 2, "~" takes exactly one parenthesised element, so
                        // first() is always present.
                        val seq = parseBracketList(1, 2, "(", ")") {
                            parseElement(textParser, bracketParser)
                        }
                            ?: return null

                        ElementPatternNegation(seq.first())
                    }
                    "&", "|" -> {
                        val text = token.text
                        tokenizer.consume()

                        // These take any number of elements, including none, so "&()" becomes a
                        // conjunction of zero elements.
                        val elems = parseBracketList(0, -1, "(", ")") {
                            parseElement(textParser, bracketParser)
                        } ?: return null

                        if (text == "|") {
                            // A disjunction made only of literals becomes a literal set. For "|(a
                            // b a)" the set holds a and b, and the serializer is taken from the
                            // first literal. The size check guards the elems[0] access.
                            if (elems.size >= 1 && elems.all { it is ElementPatternLiteral<*> })  {
                                val values = HashSet<T>()
                                for (elem in elems !!)
                                    values.add((elem as ElementPatternLiteral<T>).value)

                                return ElementPatternLiteralSet<T>(values, (elems[0] as ElementPatternLiteral<T>).atomSerializer)
                            }
                            else
                                ElementPatternDisjunction(elems.toTypedArray())
                        }
                        else
                            ElementPatternConjunction(elems.toTypedArray())
                    }
                    else -> failWrongToken()
                }
            }
        }
    }

    /**
     * Text goes through the atom parser, and a bracket is rejected at once since plain elements
     * have no bracketed form.
     */
    fun<T> parseElementAtom(
        atomRepresentation: AtomRepresentation<T>
    ) : ElementPattern<T>? {
        return parseElement({ text ->
            parseAtom(atomRepresentation, text)
        }, {
            failWrongToken()
        })
    }

    /**
     * On success the value is wrapped with the representation's serializer. When the
     * representation rejects the text, ATOM_FAILED is reported at the unconsumed token's position.
     */
    fun<T> parseAtom(
        atomRepresentation: AtomRepresentation<T>,
        atomStr: String
    ) : ElementPatternLiteral<T>? {
        val value = atomRepresentation.parser(atomStr)
            ?: return fail(
                tokenizer.position,
                Error.ATOM_FAILED)
        // The consume happens only after conversion has succeeded, which keeps the failing token
        // in place for the error position.
        tokenizer.consume()
        return ElementPatternLiteral(value,
            atomRepresentation.serializer)
    }

    /**
     * The opening bracket must be a BRACKET_EQ token equal to startBracket; the size rules follow
     * parseList.
     */
    fun<T> parseBracketList(
        minSize: Int,
        maxSize: Int,
        startBracket: String,
        endBracket: String,
        argParser: () -> T?) : List<T>? {
        if (!expect(
                Tokenizer.Token(
                    startBracket,
                    Tokenizer.Kind.BRACKET_EQ
                )
            ))
            return null

        return parseList(
            minSize,
            maxSize,
            endBracket,
            argParser
        )
    }

    /**
     * Succeeds only when the input is fully used: after subParser, the next scan must fail with
     * END_OF_STRING.
     */
    fun<T> parseToEnd(subParser: () -> T?) : T? {
        val res = subParser()
            ?: return null

        tokenizer.scanToken()
        // Any further token, and any UNKNOWN_TOKEN failure as well, becomes UNEXPECTED_TOKEN.
        if (tokenizer.error != Tokenizer.Error.END_OF_STRING)
            return fail(
                tokenizer.position,
                Error.UNEXPECTED_TOKEN
            )

        return res
    }

    /**
     * Picks element or sequence parsing from the first token, without consuming it, and wraps the
     * result so both kinds share the PatternMatcher<Any> type. Single-character operators and
     * plain atoms give elements, while doubled operators, "[" and "<" give sequences.
     */
    fun<T> parseMatcher(
        atomRepresentation: AtomRepresentation<T>
    ) : PatternMatcher<Any>? {
        val token = peekToken()
            ?: return null

        return when (token.kind) {
            Tokenizer.Kind.IDENTIFIER,
            Tokenizer.Kind.QUOTED_STRING,
            Tokenizer.Kind.REGEX -> {
                parseElementAtom(atomRepresentation)
                    ?.let {
                        SerializableMatcherContainer(it)
                    }
            }
            Tokenizer.Kind.BRACKET_EQ -> {
                // Only "[" and "<" can start a sequence here; "(" and other brackets are rejected.
                when (token.text) {
                    "[",
                    "<" -> {
                        parseSequenceAtom(atomRepresentation)
                            ?.let {
                                SerializableMatcherContainer(it)
                            }
                    }
                    else -> failWrongToken()
                }
            }
            Tokenizer.Kind.OPERATOR -> {
                when (token.text) {
                    "&",
                    "?",
                    "|",
                    "~" -> {
                        parseElementAtom(atomRepresentation)
                            ?.let {
                                SerializableMatcherContainer(it)
                            }
                    }
                    "&&",
                    "??",
                    "||",
                    "~~" -> {
                        // Doubled operators are sequence-level, so "??" is a sequence wildcard
                        // where "?" matches a single element.
                        parseSequenceAtom(atomRepresentation)
                            ?.let {
                                SerializableMatcherContainer(it)
                            }
                    }
                    else -> failWrongToken()
                }
            }
        }
    }

    // Reads a "min-max" range; an empty min means 0, an empty max means unbounded
    fun parseRange() : UIntRange? {
        // A tokenizer failure here does not return at once; it falls through and gets overwritten
        // with WRONG_RANGE_SPECIFIER.
        val token = peekToken()

        if (token != null &&
            token.kind == Tokenizer.Kind.IDENTIFIER) {
            // The whole range has to arrive as a single identifier token, and matchEntire requires
            // all of its text to fit the pattern.
            val matchResult = rangeRegex.matchEntire(token.text)

            if (matchResult != null) {
                val (_, s, e) = matchResult.groupValues
                // toUInt throws for digits beyond the UInt range, and runCatching turns that into
                // null, so such a range fails. For example, "99999999999-" has no valid start.
                val start = kotlin
                    .runCatching { if (s.isEmpty()) 0u else s.toUInt() }
                    .takeIf { it.isSuccess }
                    ?.getOrThrow()
                val end = kotlin
                    .runCatching { if (e.isEmpty()) UInt.MAX_VALUE else e.toUInt() }
                    .takeIf { it.isSuccess }
                    ?.getOrThrow()

                // Examples: "2-5" gives 2u..5u, "-3" gives 0u..3u, "4-" gives 4u..UInt.MAX_VALUE,
                // and "5-2" fails because start is greater than end.
                if (
                    start != null &&
                    end != null &&
                    start >= 0u && start <= end
                ) {
                    tokenizer.consume()
                    return UIntRange(start, end)
                }
            }
        }

        return fail(
            tokenizer.position,
            Error.WRONG_RANGE_SPECIFIER)
    }

    /**
     * Parses a pattern over a list of values. Bare atoms are not sequences here and must sit
     * inside "[...]". Forms are "<range>(seq)" for repetition, "[...]" for a concatenation, and
     * the doubled operators.
     */
    fun<T> parseSequenceAtom(
        atomRepresentation: AtomRepresentation<T>
    ) : SequencePattern<T>? {
        val token = peekToken()
            ?: return null

        return when (token.kind) {
            // A bare atom or regex in sequence position is WRONG_TOKEN.
            Tokenizer.Kind.IDENTIFIER,
            Tokenizer.Kind.QUOTED_STRING,
            Tokenizer.Kind.REGEX -> {
                failWrongToken()
            }
            Tokenizer.Kind.BRACKET_EQ -> {
                when (token.text) {
                    "<" -> {
                        tokenizer.consume()

                        // The range token sits between "<" and ">", so "<1-3>(x)" repeats x one to
                        // three times.
                        val range = parseRange()
                            ?: return null

                        if (!expect(
                                Tokenizer.Token(
                                    ">",
                                    Tokenizer.Kind.BRACKET_EQ)
                                ))
                            return null

                        val seq = parseBracketList(
                            1,
                            2,
                            "(",
                            ")") {
                            parseSequenceAtom(atomRepresentation)
                        }
                            ?: return null

                        SequencePatternRepeat(seq.first(), range)
                    }
                    "[" -> {
                        // The "[" is not consumed beforehand because parseBracketList consumes it
                        // itself.
                        val matchers = parseBracketList(
                            0,
                            -1,
                            "[",
                            "]"
                        ) {
                            parseMatcher(atomRepresentation)
                        }
                            ?: return null

                        // Runs of consecutive element matchers are grouped into one
                        // SequencePatternLiteral, and nested sequences stand alone. For "[a b
                        // <1-2>(??) c]" this gives Literal[a b], Repeat, Literal[c], joined by
                        // SequencePatternConcat.
                        val allMatchers = ArrayList<SequencePattern<T>>()
                        var elementMatchers = ArrayList<ElementPattern<T>>()

                        for (matcher in matchers) {
                            // parseMatcher wraps every result it returns in
                            // SerializableMatcherContainer, so this cast holds for its results.
                            val content = (matcher as SerializableMatcherContainer<*>).matcher

                            if (content is ElementPattern<*>) {
                                elementMatchers.add(content as ElementPattern<T>)
                            }
                            else if (content is SequencePattern<*>) {
                                // A pending run of elements must be flushed first so the order of
                                // items is kept.
                                if (!elementMatchers.isEmpty()) {
                                    allMatchers.add(
                                        SequencePatternLiteral(
                                            elementMatchers.toTypedArray()
                                        )
                                    )

                                    // A fresh list is needed because toTypedArray has already
                                    // copied the old run into the literal.
                                    elementMatchers = ArrayList<ElementPattern<T>>()
                                }

                                allMatchers.add(content as SequencePattern<T>)
                            }
                            else {
                                throw RuntimeException()
                            }
                        }

                        // An empty "[]" ends up as one literal with zero elements, so a result
                        // always exists.
                        if (!elementMatchers.isEmpty() ||
                            allMatchers.isEmpty()) {
                            allMatchers.add(
                                SequencePatternLiteral(
                                    elementMatchers.toTypedArray()
                                )
                            )
                        }

                        // A single part is returned unwrapped, so "[<1-2>(??)]" is just the repeat
                        // pattern.
                        if (allMatchers.size == 1)
                            allMatchers[0]
                        else
                            SequencePatternConcat(allMatchers.toTypedArray())
                    }
                    else -> failWrongToken()
                }
            }
            Tokenizer.Kind.OPERATOR -> {
                return when (token.text) {
                    "??" -> {
                        // Single-character operators such as "?" fall to the else branch below and
                        // fail in sequence position.
                        tokenizer.consume()
                        SequencePatternAny()
                    }
                    "~~" -> {
                        tokenizer.consume()

                        // As with "~", bounds 1 and 2 allow exactly one nested sequence.
                        val seq = parseBracketList(1, 2, "(", ")") {
                            parseSequenceAtom(atomRepresentation)
                        }
                            ?: return null

                        SequencePatternNegation(seq.first())
                    }
                    "&&", "||" -> {
                        val text = token.text
                        tokenizer.consume()

                        // Any count of nested sequences, including none.
                        val elems = parseBracketList(0, -1, "(", ")") {
                            parseSequenceAtom(atomRepresentation)
                        } ?: return null

                        if (text == "||")
                            SequencePatternDisjunction(elems.toTypedArray()) as SequencePattern<T>?
                        else
                            SequencePatternConjunction(elems.toTypedArray()) as SequencePattern<T>?
                    }
                    else -> failWrongToken()
                }
            }
        }
    }

    /**
     * Callers pass only identifier or quoted tokens; any other kind throws.
     */
    fun readText(token: Tokenizer.Token) : String {
        return when (token.kind) {
            Tokenizer.Kind.IDENTIFIER -> token.text
            Tokenizer.Kind.QUOTED_STRING -> PatternStrings.unquote(token.text)
            else -> throw RuntimeException()
        }
    }

    /**
     * Element form of parseToEnd: a single element that must use up the whole input.
     */
    fun<T> parseElementToEnd(
        atomRepresentation: AtomRepresentation<T>
    ) : ElementPattern<T>? {
        return parseToEnd {
            parseElementAtom(atomRepresentation)
        }
    }

    /**
     * Sequence form of parseToEnd: a single sequence that must use up the whole input.
     */
    fun<T> parseSequenceToEnd(
        atomRepresentation: AtomRepresentation<T>
    ) : SequencePattern<T>? {
        return parseToEnd {
            parseSequenceAtom(atomRepresentation)
        }
    }

    /**
     * Takes a string already converted to regex syntax, while the regex token is still unconsumed.
     */
    fun<T> parseRegex(regexString: String) : ElementPatternRegex<T>? {
        // The Regex constructor throws on invalid syntax, and runCatching turns that into null.
        val regex = kotlin
            .runCatching {
                Regex(regexString)
            }
            .getOrNull()

        if (regex != null) {
            tokenizer.consume()
            return ElementPatternRegex(regex)
        }

        // An invalid pattern leaves the token unconsumed and is reported at its position.
        return fail(tokenizer.position, Error.INVALID_REGEX)
    }

    /**
     * Bare text is rejected, and a bracket starts a URI dictionary literal checked against
     * uriParserMap.
     */
    fun parseUriElement() : ElementPattern<Uri>? {
        return parseElement({
            _ -> failWrongToken()
        }, { parseUriLiteral() })
    }

    /**
     * Wraps the parsed dictionary in a UriMatcher; a dictionary failure passes its null through.
     */
    fun parseUriLiteral() : UriMatcher? {
        return parseDictLiteralWithTypeMap(uriParserMap)
            ?.let {
                UriMatcher(it)
            }
    }

    /**
     * Uses stringRepresentation for the atoms, and the whole input must be used.
     */
    fun parseStringElement() : ElementPattern<String>? {
        return parseElementToEnd(stringRepresentation)
    }

    /**
     * Uses stringRepresentation for the atoms, and the whole input must be used.
     */
    fun parseStringSequence() : SequencePattern<String>? {
        return parseSequenceToEnd(stringRepresentation)
    }

    /**
     * Same end-of-input check, applied to a URI element.
     */
    fun parseUriToEnd() : ElementPattern<Uri>? {
        return parseToEnd { parseUriElement() }
    }

    companion object {
        /**
         * Maps each accepted URI key to the parser for its value, and keys outside this map fail
         * with UNEXPECTED_KEY. Each result is wrapped so all values share the PatternMatcher<Any>
         * type.
         */
        val uriParserMap = mapOf<String, (Parser) -> (PatternMatcher<Any>?)>(
            "scheme" to {
                it.parseElementAtom(stringRepresentation)
                    ?.let {
                        SerializableMatcherContainer(it)
                    } },
            "userinfo" to {
                it.parseElementAtom(stringRepresentation)
                    ?.let {
                        SerializableMatcherContainer(it)
                    } },
            "host" to {
                // host and path take sequence patterns, so their values use the "[...]", "<range>"
                // or doubled-operator forms instead of a single atom.
                it.parseSequenceAtom(stringRepresentation)
                    ?.let {
                        SerializableMatcherContainer(it)
                    } },
            "port" to {
                // port parses its atoms with intRepresentation, so text that it rejects fails with
                // ATOM_FAILED.
                it.parseElementAtom(intRepresentation)
                    ?.let {
                        SerializableMatcherContainer(it)
                    } },
            "path" to {
                it.parseSequenceAtom(stringRepresentation)
                    ?.let {
                        SerializableMatcherContainer(it)
                    } },
            "query" to {
                // query takes a nested dictionary where any key is allowed and every value is a
                // string sequence pattern.
                it.parseDictSingleType {
                    it.parseSequenceAtom(stringRepresentation)
                }?.let {
                    SerializableMatcherContainer(it)
                } },
            "fragment" to {
                it.parseElementAtom(stringRepresentation)
                    ?.let {
                        SerializableMatcherContainer(it)
                    } }
        )
    }
}
