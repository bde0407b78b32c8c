/*
 * Fragment that shows an H5 page filling its own layout inside PopUpWebViewActivity. Once its view
 * exists, it reads the activity's intent extras and picks the target url, or a default quick-entry
 * page routed through H5OnlineManager when that is enabled. It then appends the other extras as
 * query parameters and asks H5Service to build the page asynchronously. When the page arrives, its
 * content view is added to the root layout, an exit handler that finishes the activity is
 * installed, and keyboard and resume events are forwarded to the page through its bridge.
 */
package com.beldanex.fans.biz.main.bottom

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.framework.LauncherApplicationAgent
import com.alipay.mobile.h5container.api.H5Bundle
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.h5container.service.H5Service
import com.alipay.mobile.nebulacore.util.KeyboardVisibilityListener
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansBaseFragment
import com.beldanex.kui.DensityUtils as DisplayUtils
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.util.H5OnlineManager

class PopUpWebViewFragment : FansBaseFragment() {

    var appId: String? = null
    var url: String? = null
    private var h5Page: H5Page? = null

    override fun getLayoutId(): Int {
        return R.layout.gallery_comment_webview_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        readArguments()
    }

    fun readArguments() {
        // Without extras there is nothing to load, so the host activity is closed.
        val args = this.activity?.intent?.extras ?: run {
            activity?.finish()
            return
        }
        // The lowercase appid key wins; appId is read only when that value is absent or empty.
        if (args.containsKey("appid")) {
            appId = args.getString("appid")
        }
        if (appId.isNullOrEmpty()) {
            appId = args.getString("appId")
        }
        if (args.containsKey("url")) {
            url = args.getString("url")
        }

        if (args.containsKey("orientation")) {
            args.getString("orientation")?.let { applyOrientation(it) }
        }

        val onlineManager = H5OnlineManager
        var renderUrl = if (onlineManager.isEnabled) {
            url ?: with(onlineManager) { "/quickEntry.html?source=INDEX&__webview_options__=transparentTitle%3Dalways%26hidesTitleBar%3Dtrue".toRenderUrl() }
        } else {
            url ?: "/www/quickEntry.html?source=INDEX&__webview_options__=transparentTitle%3Dalways%26hidesTitleBar%3Dtrue"
        }
        // For example, url /a.html with extras url, appid and from=x becomes /a.html?from=x,
        // because url and appid are skipped.
        renderUrl = buildUrlWithParams(renderUrl, args)

        createH5Page(renderUrl)
    }

    fun buildUrlWithParams(inputUrl: String?, bundle: Bundle?): String {
        // Stays empty when inputUrl or bundle is null; the input url is not returned in that case.
        var ret = ""
        if (inputUrl != null) {
            val uri = Uri.parse(inputUrl)
            bundle?.let { params ->
                uri.let {
                    val builder = uri.buildUpon()
                    val keysIterator = params.keySet().iterator()
                    while (keysIterator.hasNext()) {
                        val key = keysIterator.next()
                        // Keys are compared ignoring case, so appId is left out as well as appid;
                        // a missing string value is appended as empty.
                        if (!"url".equals(key, ignoreCase = true) && !"appid".equals(key, ignoreCase = true)) {
                            val value = params.getString(key, "")
                            builder.appendQueryParameter(key, value)
                        }
                    }
                    ret = builder.toString()
                }
            }
        }
        return ret
    }

    override fun onResume() {
        super.onResume()
        // Sends a resume event to the web page through its bridge; nothing is sent until the page
        // has been created.
        h5Page?.bridge?.sendDataWarpToWeb("resume", null, null)
    }

    fun createH5Page(linkUrl: String?) {
        val h5Service = LauncherApplicationAgent.getInstance().microApplicationContext.findServiceByInterface(H5Service::class.java.name) as H5Service?
        val h5Bundle = H5Bundle()
        val params = Bundle()
        // Uses the fixed id string when appId is empty; backgroundColor 0 is fully transparent.
        params.putString("appId", if (StringUtils.isEmpty(appId)) "H5_APP_ID_PLACEHOLDER" else appId)
        params.putInt("backgroundColor", 0)
        if ( ! StringUtils.isEmpty(linkUrl)) {
            params.putString("url", linkUrl)
        }
        h5Bundle.setParams(params)
        val activity = activity
        if (h5Service != null && activity != null) {
            // The callback may arrive after the fragment's view is gone; the content is then not
            // attached, though the exit handler and keyboard listener are still set.
            h5Service.createPageAsync(activity, h5Bundle) { h5Page ->
                run {
                    if (h5Page == null) {
                        return@run
                    }
                    this.h5Page = h5Page
                    val contentView = h5Page.contentView
                    contentView?.let {
                        // Expects the layout root to be a RelativeLayout; with MATCH_PARENT the
                        // page fills it in both directions.
                        val wc = view as RelativeLayout?
                        wc?.let {
                            wc.addView(contentView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
                            wc.setBackgroundColor(Color.TRANSPARENT)
                        }
                    }
                    h5Page.handler = H5PageExitHandler(activity)
                    val keyboardListener = KeyboardVisibilityListener.KeyboardListener { isOpen, height ->
                        notifyKeyboardChanged(h5Page, isOpen, height)
                    }
                    KeyboardVisibilityListener(activity).setListener(keyboardListener)
                }
            }
        }
    }

    fun applyOrientation(orientation: String) {
        val activity = activity
        if (activity != null) {
            // Values are matched ignoring case; any value other than landscape or portrait leaves
            // the orientation unchanged.
            if ("landscape".equals(orientation, true)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else if ("portrait".equals(orientation, true)) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    companion object {
        private fun notifyKeyboardChanged(page: H5Page?, isOpen: Boolean, height: Int) {
            val param = JSONObject()
            // The keyboard height arrives in pixels and is sent to the page in dp.
            param["height"] = DisplayUtils.pxToDp(height)
            page?.bridge?.sendDataWarpToWeb(if (isOpen) "keyboardBecomeVisible" else "keyboardBecomeInvisible", param, null)
        }
    }

    // Finishes the host activity when the H5 page exits
    class H5PageExitHandler(private val activity: FragmentActivity?) : H5Page.H5PageHandler {
        override fun shouldExit(): Boolean {
            activity?.finish()
            return true
        }
    }

}
