/*
 * Handles a JS API call from the H5 container by opening AIGCActivity. It forwards five string
 * parameters from the event under the same key names, plus the current template's contentId. The
 * launch happens only when AIGCRepo has a PAG template. In that case it clears the repo's disk
 * config first and replies with success and an empty string. Otherwise it replies with an error.
 */
package com.beldanex.fans.nebula.jsapi

import android.content.Intent
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.biz.aigc.AIGCActivity
import com.beldanex.fans.biz.aigc.AIGCRepo
import com.beldanex.fans.nebula.JsApiHandler

class AISynthesisHandler : JsApiHandler {
    override fun handleEvent(h5Event: H5Event?, h5BridgeContext: H5BridgeContext?): Boolean {
        return safeHandleEvent(h5Event, h5BridgeContext) {
            val param = h5Event!!.param
            val targetUrl = param.getString("targetUrl")
            val retryUrl = param.getString("retryUrl")
            val popToUrl = param.getString("popToUrl")
            val sceneCode = param.getString("sceneCode")
            val postPictureUrl = param.getString("postPictureUrl")
            val repo = AIGCRepo.instance
            val template = repo.aigcPagTemplate
            // With no template, nothing is launched and only the error reply is sent.
            if (template != null) {
                repo.clearDiskConfig()
                val intent = Intent(h5BridgeContext!!.activity, AIGCActivity::class.java)
                intent.putExtra("targetUrl", targetUrl)
                intent.putExtra("retryUrl", retryUrl)
                intent.putExtra("popToUrl", popToUrl)
                intent.putExtra("sceneCode", sceneCode)
                intent.putExtra("postPictureUrl", postPictureUrl)
                // contentId comes from the template that was read before the disk config was
                // cleared.
                intent.putExtra("contentId", template.contentId)
                h5BridgeContext.activity!!.startActivity(intent)
                sendSuccess(h5BridgeContext, "")
            } else {
                sendError(h5BridgeContext)
            }
            true
        }
    }

    companion object
}
