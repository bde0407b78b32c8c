/*
 * Collects its flow through CollectRepeatCollector; nothing here catches the CancellationException
 * that ends collection, so it propagates out of collectAll.
 */
package com.beldanex.gaia.utils

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow

class CollectRepeatAction(
    private val flow: Flow<Any>,
    private val times: Ref.IntRef,
    private val action: suspend (Any, Boolean) -> Boolean,
    private val repeat: Int
) {

    suspend fun collectAll() {
        flow.collect(CollectRepeatCollector(times, action, repeat))
    }
}
