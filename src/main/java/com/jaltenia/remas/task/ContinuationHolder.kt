/*
 * Wraps a cancellable Boolean continuation so it can be passed as a single object.
 */
package com.jaltenia.remas.task

import kotlinx.coroutines.CancellableContinuation

internal class ContinuationHolder(val continuation: CancellableContinuation<Boolean>)
