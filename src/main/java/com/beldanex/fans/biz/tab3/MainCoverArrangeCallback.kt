/*
 * Takes the chosen collectibles and runs the arrange steps in order in the fragment's lifecycle
 * scope. It prepares on the main thread, sends the request on the IO dispatcher and finishes on
 * main. It then passes the items and the request result to the engine script as JSON and reloads
 * the gallery.
 */
package com.beldanex.fans.biz.tab3

import android.app.Activity
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.tab3.arrange.ArrangeCallback
import com.beldanex.fans.util.ToastUtil2
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Ref

class MainCoverArrangeCallback(private val fragment: FansEngineFragment) : ArrangeCallback {
    override fun onSelect(data: Array<CollectibleItem>, activity: Activity) {
        // With no host the fragment is detached, so the user only sees the error and the activity
        // closes before any coroutine starts.
        if (fragment.host == null) {
            ToastUtil2.showError(AppContextHolder.getContext().getString(R.string.fans_arrange_error))
            activity.finish()
            return
        }
        // Any failure while arranging is reported to the user
        val errorHandler = CoroutineExceptionHandler { _, err ->
            fragment.lifecycleScope.launch {
                fragment.showArrangeError(err)
            }
        }
        fragment.lifecycleScope.launch(errorHandler) {
            withContext(Dispatchers.Main.immediate) {
                fragment.onSelectStepShowLoading(activity)
            }

            // Ids keep the input order, so item 2 gets id slot 2, matching the index passed to the
            // gallery mapping below.
            val collectibles = Array(data.size) { "" }.apply {
                repeat(data.size) { index ->
                    this[index] = data[index].id
                }
            }
            var response: Any? = null

            withContext(Dispatchers.IO) {
                val result = Ref.ObjectRef<Any?>()
                fragment.onSelectStepLoadItems(result, collectibles, data)
                response = result.element
            }

            withContext(Dispatchers.Main) {
                fragment.onSelectStepFinish(activity)
            }

            val jsonArray = JSONArray()
            data.forEachIndexed { index, collectibleItem ->
                jsonArray.add(
                    Utils.CollectibleMapper.toGalleryItem(
                        collectibleItem,
                        index,
                        Utils.QualityType.HD
                    )
                )
            }

            // The request result is sent as it came back, and stays null if the request returned
            // nothing.
            val jsonObject = JSONObject().apply {
                put("collectibles", jsonArray)
                put("autoShareAfterArrange", FeatureFlags.isAutoShareAfterArrange())
                put("arrangeResponse", response)
            }

            // 通知gallery
            fragment.invokeEngineScript("NativeMessageManager", "OnLoadGallery", jsonObject.toJSONString())

            withContext(Dispatchers.Main) {
                fragment.onSelectStepApply(data)
            }
        }
    }
}
