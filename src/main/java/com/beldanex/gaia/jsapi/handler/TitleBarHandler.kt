/*
 * setTitleBarOption: sets the title, title colour and background colour ("#rrggbb") of the calling
 * page's title bar; a page without a title bar, or a colour that does not parse, is an invalid
 * parameter.
 */
package com.beldanex.gaia.jsapi.handler

import android.graphics.Color
import com.alipay.mobile.h5container.api.H5Event
import com.alipay.mobile.nebula.util.H5Utils
import com.beldanex.gaia.jsapi.base.JsApiErrors
import com.beldanex.gaia.jsapi.base.JsApiHandler
import jsapi.JsApiResult

class TitleBarHandler : JsApiHandler {

    override fun handle(option: String, map: Map<String, Any>?, data: Any?, callback: ((JsApiResult) -> Unit)?) {
        val titleBar = (data as? H5Event)?.h5page?.h5TitleBar
        if (map == null || titleBar == null) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }
        val title = map["title"] as? String
        val titleColor = map["titleColor"] as? String
        val backgroundColor = map["backgroundColor"] as? String
        val colors = try {
            titleColor?.let { Color.parseColor(it) } to backgroundColor?.let { Color.parseColor(it) }
        } catch (e: IllegalArgumentException) {
            callback?.invoke(JsApiErrors.invalidParams())
            return
        }
        H5Utils.runOnMain {
            title?.let { titleBar.setTitle(it) }
            colors.first?.let { titleBar.setTitleTxtColor(it) }
            colors.second?.let { titleBar.setBackgroundColor(it) }
        }
        callback?.invoke(JsApiResult.success())
    }
}
