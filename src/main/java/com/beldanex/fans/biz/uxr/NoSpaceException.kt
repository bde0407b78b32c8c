/*
 * Declares an internal exception type with no message or cause.
 */
package com.beldanex.fans.biz.uxr

internal class NoSpaceException : Exception()
