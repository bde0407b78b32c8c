/*
 * Takes a PAG template from the page's pagInfo, downloads its resources, stores the template and
 * resolves its cover image. It then replies with the cover's path and the animation's duration,
 * width and height. runBlocking makes the worker wait for the IO coroutine, so
 * downloadPagResources and res are already set when they are read. A missing or unparsable
 * pagInfo, or an invalid download, leads to an unknown-error reply. The worker returns true on
 * every path.
 */
package com.beldanex.fans.nebula.jsapi

import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.biz.aigc.AIGCRepo
import com.beldanex.fans.biz.aigc.meta.PagTemplate
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.remas.ResourceImpl
import com.beldanex.fans.remas.model.Resource
import resource.ResourceItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SavePAGInfoHandler : JsApiHandler {
    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {

        return event.runJsApi(context, worker = {
            val param = event!!.param
            if (!param.containsKey("pagInfo")) {
                sendUnknownError(bridgeContext = context)
                return@runJsApi true
            }
            val pagInfo = param.getJSONObject("pagInfo")
            val parseTemplate = PagTemplate.parseTemplate(pagInfo.toJSONString()) ?: run {
                sendUnknownError(bridgeContext = context)
                return@runJsApi true
            }
            var downloadPagResources: PagTemplate? = null
            var res: Resource? = null
            // Download the template resources off the calling thread and wait for them
            runBlocking {
                launch(Dispatchers.IO) {
                    downloadPagResources = PagTemplate.prepareResources(parseTemplate)
                    // Storing the template and resolving the cover happen only when valid()
                    // returns true. Otherwise res stays null.
                    downloadPagResources?.valid()?.takeIf { it }?.also {
                        AIGCRepo.instance.storePagTemplate(parseTemplate, true)
                        val image = ResourceItem()
                        image.url = downloadPagResources?.coverUrl
                        res = ResourceImpl().resolve(image)
                    }
                }
            }

            if (downloadPagResources == null || !downloadPagResources!!.valid()) {
                // valid() is checked again here because the coroutine leaves downloadPagResources
                // set even when it is invalid.
                sendUnknownError(bridgeContext = context)
                return@runJsApi true
            }

            val pagFile = downloadPagResources?.let { PagTemplate.generatePagFile(it) }
            val result = JSONObject()

            if (pagFile == null || parseTemplate.coverUrl == null) {
                // This checks coverUrl on the parsed template, while the cover image above was
                // resolved from the downloaded template's coverUrl.
                sendUnknownError(bridgeContext = context)
            } else {
                // res?.localPath gives null when resolve returned nothing.
                result["synthesisImagePath"] = res?.localPath
                // The duration is divided by 1000 twice and sent as a string, so 3000000 becomes
                // "3".
                result["duration"] = "${pagFile.duration() / 1000 / 1000}"
                result["width"] = "${pagFile.width()}"
                result["height"] = "${pagFile.height()}"

                sendResult(context, result)
            }
            return@runJsApi true
        })
    }

    companion object
}
