/*
 * Feeds flow values to an action and stops collection with CancellationException when the action
 * returns true or the shared count reaches repeat.
 */
package com.beldanex.gaia.utils

import kotlin.jvm.internal.Ref
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * 把每个值交给action，第二个参数表示是否已经达到repeat次数
 * action返回true或者达到repeat次数后抛出CancellationException结束收集
 */
class CollectRepeatCollector<T>(
    private val times: Ref.IntRef,
    private val action: suspend (T, Boolean) -> Boolean,
    private val repeat: Int
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The count lives in a shared Ref, so it carries across emits and across collectors given
        // the same Ref; with repeat 3, the third value is passed true.
        val reachedRepeat = ++times.element >= repeat
        if (action(value, reachedRepeat) || times.element >= repeat) {
            throw CancellationException("uncollect flow")
        }
    }

}
