/*
 * Receives the MSA SDK's identifier callback and turns it into a single resume of the coroutine
 * started by requestOaid. A shared BooleanRef marks the first call; later calls are reported
 * through Attribute.instance.reportError as CODE_SYSTEM_ERROR and otherwise ignored. A null
 * supplier, an unsupported device or a limited identifier resume with exceptions, in that order of
 * checks; otherwise the continuation resumes with the supplier's oaid.
 */
package com.beldanex.fans.foundation.attribute.device

import com.beldanex.fans.foundation.attribute.Attribute
import com.beldanex.fans.foundation.attribute.AttributeException
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

class MSADeviceOaidListener(private val ref: Ref.BooleanRef, private val continuation: CancellableContinuation<String?>) : IIdentifierListener {
    override fun onSupport(oaidIdSupplier: IdSupplier?) {
        if (ref.element) {
            Attribute.instance.reportError(AttributeException(AttributeException.CODE_SYSTEM_ERROR, "multiple resume"))
            return
        }
        // Set even when the continuation is no longer active, so a late callback after an InitSdk
        // error or cancellation still uses up the one allowed call.
        ref.element = true
        if (continuation.isActive) {
            if (oaidIdSupplier == null) {
                continuation.resumeWithException(AttributeException(AttributeException.CODE_OAID_SDK_ERROR))
                return
            }
            val support = oaidIdSupplier.isSupported
            val limit = oaidIdSupplier.isLimited
            if (!support) {
                continuation.resumeWithException(AttributeException(AttributeException.CODE_OAID_SDK_NOT_SUPPORT))
            } else if (limit) {
                continuation.resumeWithException(AttributeException(AttributeException.CODE_OAID_SDK_LIMIT))
            } else {
                val oaid = oaidIdSupplier.oaid
                continuation.resume(oaid)
            }
        }
    }
}
