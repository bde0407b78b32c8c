/*
 * Hosts a paged video feed on the base scroll fragment and adds a full-screen guide overlay.
 * Arguments reach the view model before the view exists. After inflation, the fragment observes an
 * event stream of name and payload pairs and passes each one to the adapter. It also observes two
 * loading signals that switch paging and pull-to-refresh on or off. Every page-list change decides
 * again whether the guide is visible.
 */
package com.beldanex.fans.biz.feed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.beldanex.fans.biz.feed.repo.FeedInfo
import com.beldanex.fans.biz.feed.video.ScrollWithPlayer
import com.beldanex.fans.biz.feed.video.VideoScrollFragment
import com.beldanex.fans.biz.feed.vm.VideoH5ScrollViewModel

import databinding.FeedGuideBinding

class VideoH5ScrollFragment : VideoScrollFragment<FeedInfo, FeedViewHolder, VideoH5ListAdapter>() {

    lateinit var feedBinding: FeedGuideBinding
    /**
     * Casts the base view model, which holds because createViewModel always returns a
     * VideoH5ScrollViewModel.
     */
    val viewModel2: VideoH5ScrollViewModel get() = viewModel as VideoH5ScrollViewModel

    override fun createAdapter(): VideoH5ListAdapter? {
        // Returns null when no activity is attached, which is why every adapter call below is
        // null-safe.
        return if (activity != null) VideoH5ListAdapter(requireActivity(), lifecycleScope) else null
    }

    override fun createViewModel(): VideoH5ScrollViewModel {
        return ViewModelProvider(this).get(VideoH5ScrollViewModel::class.java)
    }

    override fun onParseArguments(arguments: Bundle) {
        super.onParseArguments(arguments)
        viewModel2.readArguments(arguments)
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        super.onViewInflated(view, savedInstanceState)

        // Added to the base root after super runs, so the overlay is drawn after the pager's
        // existing views.
        feedBinding = FeedGuideBinding.inflate(layoutInflater)
        binding.root.addView(feedBinding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Names other than the four below are ignored. For "update", a payload such as 3 rebinds
        // item 3 with the "update" payload; a payload that is not an Int does nothing.
        viewModel2.events.observe(viewLifecycleOwner) {
            when(it.first) {
                "play" -> adapter?.refreshCurrentHolder()
                "update"-> {
                    val idx = (it.second as? Int)
                    if (idx != null) {
                        adapter?.notifyItemChanged(idx, "update")
                    }
                }
                "seek"-> {
                    adapter?.onItemIndexChanged(it.second as Int)
                }
                "pause" -> {
                    adapter?.onUserPause()
                }
            }
        }

        // While the footer loads, swiping and pull-to-refresh are disabled and the adapter is told
        // to enable its own scrolling.
        viewModel2.footerLoading.observe(viewLifecycleOwner) {
            binding.viewPager.isUserInputEnabled = false
            binding.viewPager.isEnabled = false
            adapter?.enableScroll()
            binding.refreshLayout.isEnabled = false
        }

        viewModel2.headerLoading.observe(viewLifecycleOwner) {
            // Input is restored only when the view model's timer is idle; otherwise the locked
            // state remains.
            if (viewModel2.isTimerIdle()) {
                binding.viewPager.isUserInputEnabled = true
                binding.viewPager.isEnabled = true
                adapter?.disableScroll()
                binding.refreshLayout.isEnabled = true
            }
        }
    }

    override fun onPageListChanged(list: List<ScrollWithPlayer<*>>?) {
        super.onPageListChanged(list)
        updateTouchOverlay()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateTouchOverlay() {
        if (viewModel2.isFeedScrollGuideNeeded()) {
            feedBinding.guideView.visibility = View.VISIBLE
            // Recorded as shown as soon as it is displayed, before any touch.
            viewModel2.markFeedScrollGuideShown()
            feedBinding.guideView.setOnTouchListener { v, _ ->
                v.visibility = View.GONE
                true // the first touch hides the overlay and is consumed
            }
        } else {
            feedBinding.guideView.visibility = View.GONE
        }
    }

}
