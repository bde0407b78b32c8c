/*
 * Plays several short audio clips for a page, either through the shared multi-audio dispatcher
 * when MultiAudioManager enables it or through a local SoundPoolHelper. In the local path the
 * first play creates the helper, and later stop, pause and resume calls share it. It is released
 * either by stop or when the host activity is destroyed, through a lifecycle observer attached
 * once. handleEventInner raises bad input as JsapiException, and the catch in handleEvent turns it
 * into an exception reply.
 */
package com.beldanex.fans.nebula.jsapi

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.beldanex.fans.basic.player.MultiAudioManager
import com.beldanex.fans.basic.player.SoundPoolHelper
import com.beldanex.fans.framework.NativeResult
import com.beldanex.fans.nebula.JsapiPlugin
import com.beldanex.fans.nebula.JsApiHandler
import com.beldanex.fans.nebula.JsapiException
import com.beldanex.gaia.jsapi.base.JsApiDispatcher as MultiAudioDispatcher

class MultiAudioHandler : JsApiHandler {
    /**
     * Null until the first play, and null again after stop or page destruction.
     */
    private var soundPoolHelper: SoundPoolHelper? = null
    private var observerAttached = false

    override fun handleEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        return try {
            // When enabled, actions are handled by the shared multi-audio dispatcher
            if (MultiAudioManager.isJsapiEnabled()) {
                // In this path a missing action or params returns false rather than sending an
                // error reply.
                val action = event?.action ?: return false
                val params = event.param ?: return false
                MultiAudioDispatcher.dispatch(action, params, event) { result ->
                    if (result.code == 0) {
                        val data = result.data
                        JsApiResponder.sendSuccessText(context, data?.toString() ?: "")
                    } else {
                        JsApiResponder.sendError(context, result.code, result.message)
                    }
                }
                true
            } else {
                registerLifecycleObserver(context)
                val response = JSONObject()
                handleEventInner(event, context, response)
            }
        } catch (e: Throwable) {
            JsapiPlugin.handleException(e as? Exception ?: Exception(e), context)
            true
        }
    }

    private fun registerLifecycleObserver(context: H5BridgeContext?) {
        if (!observerAttached) {
            val lifecycleOwner = context?.getActivity() as? FragmentActivity
            val lifecycle = lifecycleOwner?.getLifecycle()
            if (lifecycle != null) {
                lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        super.onDestroy(owner)
                        // Release the sound pool together with the page; failures are ignored
                        try {
                            soundPoolHelper?.stopAll()
                            soundPoolHelper?.release()
                            soundPoolHelper = null
                        } catch (ignored: Throwable) {
                        }
                    }
                })
            }
            // Set even when the context has no FragmentActivity, so registration is tried only
            // once per handler instance and a later context will not get an observer.
            observerAttached = true
        }
    }

    private fun handleEventInner(
        event: H5Event?,
        context: H5BridgeContext?,
        dataObject: JSONObject
    ): Boolean {
        val action = event?.action ?: throw JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER)
        val params = event.param ?: throw JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER)
        // A missing url becomes "" and a missing loop becomes false, so the url check below also
        // covers absence.
        val url = params.getString("url") ?: ""
        val loop = params.getBoolean("loop") ?: false
        when (action) {
            "playMultiAudio" -> {
                if (TextUtils.isEmpty(url)) {
                    throw JsapiException(JsapiException.ExceptionType.INVALID_PARAMETER)
                }
                // The error callback is bound when the helper is built, so later playback errors
                // are reported through the context and response object of the play call that
                // created it.
                if (soundPoolHelper == null) {
                    soundPoolHelper = SoundPoolHelper().apply {
                        errorCallback = { code, path ->
                            sendResult(context, dataObject, code, path)
                        }
                    }
                }
                // No reply is sent here on success; only the error callback answers the page.
                soundPoolHelper?.play(url, loop)
                // Playback results are reported through the callback
                return true
            }

            "stopMultiAudio" -> {
                // Nulling the helper makes the next play build a fresh one.
                soundPoolHelper?.stopAll()
                soundPoolHelper?.release()
                soundPoolHelper = null
            }

            "pauseMultiAudio" -> {
                soundPoolHelper?.pauseAll()
            }

            "resumeMultiAudio" -> {
                soundPoolHelper?.resumeAll()
            }

            else -> {
                // Unknown actions still get a code 0 reply, yet false is returned.
                sendResult(context, dataObject, 0, url)
                return false
            }
        }
        // Stop, pause and resume answer success even when no helper exists.
        sendResult(context, dataObject, 0, url)
        return true
    }

    private fun sendResult(
        context: H5BridgeContext?,
        response: JSONObject,
        code: Int,
        url: String
    ) {
        // The passed response object is filled in place and nested under "data". For example, code
        // 0 gives success true and a success native result, while code 5 gives success false and
        // the unknown-error native result.
        val success = code == 0
        response.put("success", success)
        response.put("code", code)
        response.put("url", url)
        val data = JSONObject().apply {
            put("data", response)
        }
        if (success) {
            JsapiPlugin.buildJsapiResult(data, NativeResult.buildSuccessResult())
        } else {
            JsapiPlugin.buildJsapiResult(data, NativeResult.buildUnknownErrorResult())
        }
        context?.sendBridgeResult(data)
    }
}
