/*
 * How atoms of one type are read from pattern text (null when the text is no such atom) and
 * written back.
 */
package com.calvadex.hyperpattern

data class AtomRepresentation<T>(val parser: (String) -> T?, val serializer: (T) -> String)
