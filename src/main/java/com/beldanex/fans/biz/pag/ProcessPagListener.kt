/*
 * Turns the stream of PAG synthesis events into one coroutine result. Only a Failed or a Finished
 * event resumes the continuation. Every other event is ignored, so the suspended caller keeps
 * waiting until one of those two arrives.
 */
package com.beldanex.fans.biz.pag

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.biz.aigc.pag.PagSynthesisState.PagSynthesisEvent
import com.beldanex.fans.util.Resource2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ProcessPagListener(private val continuation: Continuation<Resource2<String>>) : Function1<PagSynthesisEvent, Unit> {
    override fun invoke(event: PagSynthesisEvent) {
        if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(event), this, changeQuickRedirect, false, "3335", arrayOf<Class<*>>(PagSynthesisEvent::class.java), Void.TYPE).isSupported) {
            return
        }
        // The Exporting, Progress, Idle, ExportSuccess and AudioProcessing branches are empty and
        // never resume the continuation.
        if (event == PagSynthesisEvent.Exporting) {
        } else if (event is PagSynthesisEvent.Progress) {
        } else if (event is PagSynthesisEvent.Failed) {
            // A failure becomes code 3 with the event's message. A success resumes with the
            // event's output path.
            continuation.resume(Resource2.Failure(3, event.message))
        } else if (event is PagSynthesisEvent.Finished) {
            continuation.resume(Resource2.success(event.path))
        } else if (event == PagSynthesisEvent.Idle) {
        } else if (event is PagSynthesisEvent.ExportSuccess) {
        } else if (event == PagSynthesisEvent.AudioProcessing) {
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
