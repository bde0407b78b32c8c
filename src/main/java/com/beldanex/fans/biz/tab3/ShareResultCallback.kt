/*
 * Handles the outcome of a gallery share: it clears the layout's share start time on every
 * callback and, when the returned data type is 3000, sends the host activity to a page whose query
 * carries the gallery id.
 */
package com.beldanex.fans.biz.tab3

import android.net.Uri

import com.alibaba.fastjson.JSONObject
import com.beldanex.fans.foundation.share.ShareManager
import com.beldanex.fans.pagerouter.PageRouteManager

class ShareResultCallback(private val layout: GalleryMainCoverLayout, private val galleryId: String) :
    ShareManager.Listener {
    override fun onFailure(result: JSONObject?) = onSuccess(result)

    override fun onSuccess(result: JSONObject?) {
        // The reset runs even for a null result, so any callback ends the pending share.
        layout.lastShareStartTime = 0L
        result?.let {
            val data = it.getJSONObject("data") ?: return;
            val sourceType = data.getIntValue("type")
            val id = galleryId
            //3000: 打开动态发布页
            if (sourceType == 3000) {
                PageRouteManager.gotoPage(
                    layout.hostActivity,
                    Uri.parse("beldanex://web?appid=68687967&url=%2Fwww%2FfeedCreate.html?roomId%3D$id%26source%3DGALLERY_ROOM%26__webview_options__%3DhidesTitleBar%253Dtrue")
                )
            }
        }
    }
}
