/*
 * A script module: receives the engine script's calls of one type (see ModuleRegistry) and answers
 * through the invocation's sendResult/sendError.
 */
package com.beldanex.siref

interface Module {
    fun invoke(invocation: ScriptInvocation)
}
