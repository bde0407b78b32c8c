/*
 * Turns a synthesis resource-loading callback into a coroutine result. It resumes the waiting
 * continuation with one path: the first loaded resource's path when loading worked, or the
 * fallback string given at construction.
 */
package com.beldanex.fans.biz.pag

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.biz.argallery.ArError
import com.beldanex.fans.remas.listener.BatchFetchResourceCallback
import com.beldanex.fans.remas.model.Resource
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResourceSelectListener(private val continuation: Continuation<String>,
    private val fallback: String) : BatchFetchResourceCallback {
    override fun onCompleted(error: ArError?,
        data: List<Resource>?) {
        if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(error, data), this, changeQuickRedirect, false, "3328", arrayOf<Class<*>>(ArError::class.java, List::class.java), Void.TYPE).isSupported) {
            return
        }
        // data is forced non-null only after error is found null. Any error or an empty list
        // resumes with the fallback. For example, three resources loaded without error resume with
        // the first one's path.
        if (error == null && data!!.isNotEmpty()) {
            continuation.resume(data[0].localPath)
        } else {
            continuation.resume(fallback)
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
