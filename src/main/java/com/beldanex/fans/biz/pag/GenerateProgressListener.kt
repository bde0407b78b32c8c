/*
 * Turns watermark-synthesis progress into the generator's tracking and result stream. A failure or
 * a success is logged as a "videoSynthetic" event and posted to the result data. Loading only
 * moves the generator to the WATERMARK_SYNTHETIC step.
 */
package com.beldanex.fans.biz.pag

import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.util.Resource2

class GenerateProgressListener(private val generator: VideoGenerator,
    private val startTime: Long) : Function1<Resource2<String>, Unit> {
    override fun invoke(resource: Resource2<String>) {
        if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(resource), this, changeQuickRedirect, false, "3333", arrayOf<Class<*>>(Resource2::class.java), Void.TYPE).isSupported) {
            return
        }
        if (resource is Resource2.Failure) {
            VideoGenerator.trackEvent(generator, "videoSynthetic", mapOf("code" to
                resource.code, "error" to resource.message))
            // The failure is posted unchanged, so observers of the result data keep its code and
            // message.
            VideoGenerator.getResultData(generator).postValue(resource)
        } else if (resource == Resource2.Loading) {
            VideoGenerator.updateStep(generator, VideoGenerator.Step.WATERMARK_SYNTHETIC)
        } else if (resource is Resource2.Success) {
            // timeCost is the time in milliseconds since startTime. For example, a start at 1000
            // and a finish at 4500 give 3500.
            VideoGenerator.trackEvent(generator, "videoSynthetic", mapOf("destPath" to
                resource.data, "timeCost" to System.currentTimeMillis() - startTime))
            // The success is re-wrapped through Resource2.success instead of being posted as
            // received.
            VideoGenerator.getResultData(generator).postValue(Resource2.success(resource.data))
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
