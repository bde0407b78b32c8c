/*
 * Installs a long-press handler on pages from one host so that pressing an image saves it as a
 * JPEG file and shows a toast. onPrepare registers the page-start action, interceptEvent sets up
 * the listener for each page, and handleLongClick runs on each press. Errors during setup and
 * errors inside the save coroutine are both reported under the same tag.
 */
package com.beldanex.fans.nebula

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.alipay.mobile.h5container.api.H5BridgeContext
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.h5container.api.H5EventFilter
import com.alipay.mobile.h5container.api.H5SimplePlugin
import com.alipay.mobile.nebula.util.H5ImageUtil
import com.alipay.mobile.nebulacore.Nebula
import com.beldanex.fans.remas.util.ImageUtils
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * 网页图片长按保存到本地
 */
class FansH5LongClickPlugin : H5SimplePlugin() {

    companion object {
        private val PAGE_ACTIONS = arrayOf("h5PageStarted")

        fun actions(): Array<String> = PAGE_ACTIONS

        /**
         * 长按图片时将图片解码保存为文件，成功后在主线程提示
         */
        private fun handleLongClick(
            event: H5Event,
            errorHandler: CoroutineErrorHandler,
            context: H5BridgeContext?,
            view: View,
        ): Boolean {

            // The hit test describes the element under the last touch. Only image hits start a
            // save. A network address in the extra string is downloaded; anything else is
            // treated as base64 image data.
            val result = event.h5page.webView.hitTestResult
            if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
                GlobalScope.launch(Dispatchers.IO + errorHandler) {
                    val extra = result.extra
                    val bitmap = if (extra != null && (extra.startsWith("http://") || extra.startsWith("https://"))) {
                        URL(extra).openStream().use { BitmapFactory.decodeStream(it) }
                    } else {
                        H5ImageUtil.base64ToBitmap(extra)
                    }
                    logDebug("FansH5LongClickPlugin", "bitmap is null: ${bitmap == null}")
                    val file = ImageUtils.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG)
                    logDebug("FansH5LongClickPlugin", "file path: ${file?.absolutePath}")
                    if (file != null && file.isFile) {
                        // The toast must run on the main thread, so this switches back from the IO
                        // dispatcher. It shows only when the file exists.
                        withContext(Dispatchers.Main) {
                            ToastUtil2.showToast(context?.activity, "保存成功")
                        }
                    }
                }
            }
            // Always returning true consumes every long press, including presses outside images.
            return true
        }
    }

    override fun interceptEvent(event: H5Event?, context: H5BridgeContext?): Boolean {
        event ?: return super.interceptEvent(event, context)
        if (event.action != "h5PageStarted" || event.h5page?.webView == null) {
            return super.interceptEvent(event, context)
        }
        // The default setup is used only when the config value is exactly "true". A missing entry
        // is read as "false".
        if (ConfigUtil.getConfig("android_web_chrome_client_degrade", "false") == "true") {
            return super.interceptEvent(event, context)
        }
        // The return inside runCatching leaves interceptEvent directly. Exceptions raised while
        // setting up are tracked, and false is still returned.
        runCatching {
            val host = Uri.parse(event.h5page.url).host
            if (host != "h5.example") {
                return super.interceptEvent(event, context)
            }
            val errorHandler = CoroutineErrorHandler()
            event.h5page.webView.view.setOnLongClickListener {
                handleLongClick(event, errorHandler, context, it)
            }
            Nebula.enableLongClick(event.h5page)
        }.exceptionOrNull()?.let {
            trackEventVarargs(eventName = "FansH5LongClickPlugin", mapOf("error" to it.message))
        }
        return false
    }

    override fun onPrepare(h5EventFilter: H5EventFilter?) {
        super.onPrepare(h5EventFilter)
        PAGE_ACTIONS.forEach {
            h5EventFilter?.addAction(it)
        }
    }
}
