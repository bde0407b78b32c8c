/*
 * Runs a page command end to end. A BackPackJsApiHelper is built over a DataProvider, a
 * MetaGalleryDecorator and a DialogCallback that counts cancels, and fetchCapacity is called on
 * it. An H5 page then dispatches a backPackUtils action asking to use a HAT prop. The test pumps
 * the main looper until the callback's onCancel runs, and expects exactly one cancel.
 */
package com.beldanex.fans.biz.tab3

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.h5container.api.H5Bundle
import com.alipay.mobile.nebula.util.H5ServiceUtils
import com.alipay.mobile.nebulacore.core.H5PageImpl
import com.beldanex.fans.basic.util.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A page's backPackUtils "useProp" reaches the space's backpack helper through its local
 * broadcast; a prop kind the space cannot use closes the helper's dialog (with "not supported").
 */
@RunWith(RobolectricTestRunner::class)
class BackPackPropTest {

    @Test
    fun unknownPropFromThePageIsRefused() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val store = DataProvider()
        // Counts onCancel calls; the final check expects exactly one, so a repeated refusal also
        // fails.
        var cancelled = 0
        val dialog = object : DialogCallback {
            override fun showDialog() {}
            override fun showContent(content: String) {}
            override fun onCancel() {
                cancelled++
            }
        }
        BackPackJsApiHelper(activity, store, MetaGalleryDecorator(activity, store), dialog).fetchCapacity()

        val h5Bundle = H5Bundle()
        h5Bundle.setParams(Bundle().apply { putString("url", "https://app.example/www/backpack.html") })
        val page = H5ServiceUtils.getH5Service().createPage(activity, h5Bundle) as H5PageImpl
        page.dispatch(
            "backPackUtils",
            JSONObject.parseObject("{\"actions\":[{\"type\":\"useProp\",\"prop\":{\"type\":\"HAT\"}}]}")
        ) {}
        // Polls up to 200 times, 25 ms apart (about five seconds). Each round idles the main
        // looper so posted work runs, and polling stops as soon as a cancel is seen.
        for (i in 0 until 200) {
            if (cancelled > 0) break
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, cancelled)
    }
}
