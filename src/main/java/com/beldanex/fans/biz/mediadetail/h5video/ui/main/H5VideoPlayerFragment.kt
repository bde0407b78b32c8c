/*
 * Hosts a video player with an H5 page layered over it, both driven by arguments the view model
 * parses. When the view model's playArgs LiveData emits, the observer sizes the video container,
 * starts playback and then opens the H5 page asynchronously into the web container. The created
 * page is kept in the page field, which the progress callback, keyboard listener and pause/resume
 * hooks use to send bridge messages. Until the page exists, those messages are silently skipped.
 */
package com.beldanex.fans.biz.mediadetail.h5video.ui.main

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.fragment.app.viewModels
import com.alibaba.fastjson.JSONObject
import com.alipay.mobile.framework.LauncherApplicationAgent
import com.alipay.mobile.h5container.api.H5Bundle
import com.alipay.mobile.h5container.api.H5Page
import com.alipay.mobile.h5container.service.H5Service
import com.alipay.mobile.nebulacore.util.KeyboardVisibilityListener
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.kui.DensityUtils as DisplayUtils
import com.beldanex.fans.basic.util.StringUtils
import com.beldanex.fans.util.ToastUtil2
import databinding.FragmentH5VideoPlayerBinding

class H5VideoPlayerFragment : FansUTFragment() {
    override fun getLayoutId(): Int =
        R.layout.fragment_h5_video_player

    /**
     * Scoped to this fragment, so the parsed arguments and playArgs survive configuration changes
     * along with the fragment.
     */
    private val viewModel: H5VideoPlayerViewModel by viewModels()

    /**
     * Set only in onViewInflated; pauseVideo, startVideo and seekVideo throw
     * UninitializedPropertyAccessException if called before that.
     */
    private lateinit var binding: FragmentH5VideoPlayerBinding

    override fun onParseArguments(arguments: Bundle) {
        super.onParseArguments(arguments)
        // Only hands the bundle to the view model; its playArgs LiveData is what drives the UI in
        // onViewInflated.
        viewModel.parseArguments(arguments)
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentH5VideoPlayerBinding.bind(view)

        viewModel.playArgs().observe(this) {
            // A null emission only shows a toast and leaves the activity open, whereas the two
            // checks below also finish it.
            if (it == null) {
                ToastUtil2.show(binding.root.context, "系统繁忙，请稍后再试")
                return@observe
            }

            val playMediaInfo =
                it.convertToPlayMediaInfo()
            if (playMediaInfo == null) {
                ToastUtil2.show(binding.root.context, "系统繁忙，请稍后再试")
                activity?.finish()
                return@observe
            }

            if (activity !is ComponentActivity) {
                ToastUtil2.show(binding.root.context, "系统繁忙，请稍后再试")
                activity?.finish()
                return@observe
            }


            //set video size and position
            it.videoFrame?.let {frameInfo ->
                binding.videoContainer.layoutParams =
                    (binding.videoContainer.layoutParams as FrameLayout.LayoutParams).apply {
                        width = (frameInfo.width * AppContextHolder.getContext().resources.displayMetrics.density).toInt()
                        height = (frameInfo.height * AppContextHolder.getContext().resources.displayMetrics.density).toInt()
                        marginStart =
                            (frameInfo.x * AppContextHolder.getContext().resources.displayMetrics.density).toInt()
                        topMargin = (frameInfo.y * AppContextHolder.getContext().resources.displayMetrics.density).toInt()
                    }
            }

            // The web container stays hidden until the player calls realStartListener.
            binding.videoContainer.play(requireActivity(), playMediaInfo, showProgress = false, realStartListener = {
                //set webview visiable
                binding.webContainer.visibility = View.VISIBLE
            }, progressListener = { currentPosition, totalDuration ->
                if (it.needProgressNotification()) {
                    //h5 need progress callback
                    page?.bridge?.let {bridge ->
                        val data = JSONObject()
                        data["progress"] = currentPosition
                        bridge.sendDataWarpToWeb("videoContainerProgress", data, null)
                    }

                }
            })
            openPage(it)
        }

    }

    private var page: H5Page? = null
    private fun openPage(h5PageInfo: H5VideoPlayerArgs) {
        val pagePath = h5PageInfo.pagePath
        // 用页面服务创建H5page
        val h5Service = LauncherApplicationAgent.getInstance().microApplicationContext.findServiceByInterface(
            H5Service::class.java.name
        ) as H5Service?
        val h5Bundle = H5Bundle()
        val params = Bundle()
        var appId: String? = h5PageInfo.packageId
        // A null or empty packageId falls back to a fixed app id.
        if (appId.isNullOrEmpty()) {
            appId = "68687967"
        }
        var nativeContainerId = h5PageInfo.nativeContainerId


        // A missing container id becomes 0, so the page URL always carries the nativeContainerId
        // parameter.
        if (nativeContainerId == null) {
            nativeContainerId = 0
        }

        params.putString("appId", appId)

        // 1. 页面背景色 setBackgroundColor:color
        params.putInt("backgroundColor", Color.TRANSPARENT)
        // 3. 页面实际H5地址 http://uri
        if (!StringUtils.isEmpty(pagePath)) {
            // Appends rather than replaces, so a path with no query gains ?nativeContainerId=0 and
            // an existing query keeps its parameters.
            params.putString("url", Uri.parse(pagePath).buildUpon().appendQueryParameter("nativeContainerId", nativeContainerId.toString()).build().toString())
        }
        h5Bundle.setParams(params)
        // 创建H5Page
        val myActivity = activity
        // If the service or activity is missing, no page is created and every later bridge call
        // becomes a no-op.
        if (null != h5Service && null != myActivity) {
            h5Service.createPageAsync(myActivity, h5Bundle) {
                if (it == null) {
                    return@createPageAsync
                }


                // Stored before the view is attached, so progress and lifecycle messages can start
                // reaching the page from here on.
                page = it

                it.contentView?.let {
                    binding.webContainer.addView(it, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                }

                // Here it is the created H5Page; the inset reported in pixels is converted to dp
                // before being sent.
                KeyboardVisibilityListener(activity).setListener { isShown, bottomBan ->
                    //keyboard
                    val data = JSONObject()
                    data["height"] = DisplayUtils.px2dp(bottomBan)
                    if (isShown) {
                        it.bridge.sendDataWarpToWeb("keyboardBecomeVisible", data, null)
                    } else {
                        it.bridge.sendDataWarpToWeb("keyboardBecomeInvisible", data, null)
                    }
                }
            }
        }
    }

    private fun resumePage() {
        // Runs on every resume, including the first, when page is usually still null and nothing
        // is sent.
        page?.bridge?.sendDataWarpToWeb("resume", JSONObject(), null)
    }

    private fun pausePage() {
        page?.bridge?.sendDataWarpToWeb("pause", JSONObject(), null)
    }


    override fun onPause() {
        super.onPause()

        pausePage()
    }

    override fun onResume() {
        super.onResume()

        resumePage()
    }
    fun pauseVideo() {
        binding.videoContainer.pauseVideo()
    }
    fun startVideo() {
        binding.videoContainer.playVideo()
    }
    fun seekVideo(timeInSec: Int) {
        // The value is passed through unchanged as seconds.
        binding.videoContainer.seekTo(timeInSec)
    }



}
