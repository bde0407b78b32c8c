/*
 * Pairs text parsing with text output for integer and string atoms.
 */
package com.calvadex.hyperpattern

val intRepresentation = AtomRepresentation({ it.toIntOrNull() }, { it.toString() })

val stringRepresentation = AtomRepresentation({ identity(it) }, { mayWrapString(it) })
