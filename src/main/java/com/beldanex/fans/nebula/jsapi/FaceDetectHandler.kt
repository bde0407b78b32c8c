/*
 * Answers an H5 bridge call that asks whether the image at a given url contains a face. The
 * handler checks the url parameter, then has Glide fetch the image as a bitmap asynchronously.
 * Glide's request listener continues the flow: a load failure becomes an error reply, and a
 * decoded bitmap goes to a background coroutine. That coroutine asks the face micro-service for a
 * verdict, stores it under "success" in a JSON object, and replies on the main thread.
 */
package com.beldanex.fans.nebula.jsapi

import android.graphics.Bitmap
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.framework.service.MicroServiceType
import com.beldanex.fans.framework.service.face.FaceService
import com.beldanex.fans.nebula.JsApiHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.beldanex.fans.framework.service.MicroContextFactory

class FaceDetectHandler : JsApiHandler {

    /**
     * Returns true on every path, so the event always counts as handled; the actual answer reaches
     * the page later through the bridge context.
     */
    override fun handleEvent(event: H5Event, context: H5BridgeContext?): Boolean {
        try {
            val param = event.param
            if (param == null || !param.containsKey("url")) {
                JsApiResponder.sendFail(context)
            }else {
                val url: String? = param.getString("url")
                // An activity is needed twice: as the Glide lifecycle owner here, and later as the
                // argument to hasFace.
                if (StringUtils.isEmpty(url) || context == null || context.activity == null) {
                    JsApiResponder.sendFail(context)
                }else {
                    if (url!!.startsWith("http://")) {
                        JsApiResponder.sendFail(context)
                        //非法 url
                    }else {
                        val dataObject = JSONObject()
                        Glide.with(context.activity!!).asBitmap().load(url)
                            .addListener(object: RequestListener<Bitmap> {
                                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                                    JsApiResponder.sendError(context)
                                    // Returning true tells Glide that the listener has consumed
                                    // the outcome.
                                    return true
                                }

                                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                    if (resource == null) {
                                        JsApiResponder.sendError(context)
                                        return true
                                    }
                                    // A new scope is created for each image and not kept, and the
                                    // detection work runs on Dispatchers.Default.
                                    MainScope().launch(Dispatchers.Default) {
                                        try {
                                            faceDetectInner(context, resource, dataObject)
                                        } catch (e: Exception) {
                                            withContext(Dispatchers.Main) {
                                                JsApiResponder.sendError(context)
                                            }
                                        }
                                    }
                                    return true
                                }

                            })
                            .submit()
                    }
                }
            }
        } catch (e: Exception) {
            // This catch only covers the synchronous validation and the start of the load; the
            // listener callbacks and the coroutine report through their own paths.
            JsApiResponder.sendError(context)
        }
        return true
    }

    private suspend fun faceDetectInner(context: H5BridgeContext, bitmap: Bitmap, dataObject: JSONObject){
        (MicroContextFactory.getInstance().findService(MicroServiceType.FACE) as FaceService).apply {
            val hasFace = hasFace(context.activity!!, bitmap)
            dataObject["success"] = hasFace
            // Switches back to the main thread before replying through the bridge.
            withContext(Dispatchers.Main) {
                JsApiResponder.sendData(context, dataObject)
            }
        }
    }

}
