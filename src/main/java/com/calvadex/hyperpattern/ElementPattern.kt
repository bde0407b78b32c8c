/*
 * A pattern over one value (a string, a number, a map or a URI).
 */
package com.calvadex.hyperpattern

abstract class ElementPattern<T> : PatternMatcher<T>
