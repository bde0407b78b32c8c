/*
 * Runs a vertically paged video feed: a ViewPager2 sits inside a custom swipe-refresh layout, and
 * a VideoScrollViewModel drives it through LiveData. Subclasses supply the adapter and may supply
 * the view model. onCreate must build the view model before onViewInflated binds views, registers
 * the page callback and attaches every observer. Page selection drives prefetching, page-view
 * recording and adapter focus, while detail results, feed lists and prepended or appended pages
 * replace or extend the adapter's data. A footer strip animates open and closed to show load-more,
 * error and end states, and a pull-down header grows with the nested scroll distance.
 */
package com.beldanex.fans.biz.feed.video

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.alipay.mobile.antui.utils.AUStatusBarUtil
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.kui.LoadingDialog
import databinding.FragmentVideoScrollBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class VideoScrollFragment<T : Any, ViewHolder : VideoViewHolder, Adapter : VideoListAdapter<T, ViewHolder>> :
    FansUTFragment() {

    companion object

    /**
     * Changes the height by rewriting layoutParams on every frame. The callback runs only from
     * onAnimationEnd, so a cancelled animation still ends up calling it, since Android follows
     * cancel with end.
     */
    private fun animateViewHeight(
        view: ViewGroup,
        start: Int,
        end: Int,
        duration: Long = 300L,
        callback: (() -> Unit)? = null
    ) {
        val animator = ValueAnimator.ofInt(start, end)
        animator.duration = duration
        animator.addUpdateListener {
            val value = view.layoutParams
            value.height = it.animatedValue as Int
            view.layoutParams = value
            view.alpha = (it.animatedValue as Int).toFloat() / maxOf(start, end, 1)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                callback?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationStart(animator: Animator) {}
        })
        animator.start()
    }

    /**
     * Assigned in onViewInflated. initSwipeRefresh and every observer read it, so they must run
     * after that assignment.
     */
    lateinit var binding: FragmentVideoScrollBinding

    /**
     * Assigned in onCreate before super.onCreate, so it is ready before the view is inflated and
     * observed.
     */
    lateinit var viewModel: VideoScrollViewModel<*>

    /**
     * Filled from createAdapter. If a subclass returns null, every adapter?. call in this class
     * quietly does nothing.
     */
    var adapter: Adapter? = null
        private set

    /**
     * Scoped to this fragment through ViewModelProvider. Subclasses override it to return their
     * own view model subclass.
     */
    open fun createViewModel(): VideoScrollViewModel<*> {
        return ViewModelProvider(this).get(VideoScrollViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_scroll
    }

    override fun isTrackPage(): Boolean {
        return true
    }

    var loadingDialog: LoadingDialog? = null

    /**
     * Holds the last scroll state reported by the pager, not a page position.
     */
    private var pageIndex = 0

    private var hasPrevPage = true

    /**
     * Set from the appended page's hasMore. Together with hasMoreTail it gates both the prefetch
     * and the swipe-up load.
     */
    private var hasNextPage = true

    private var hasMoreTail = true

    /**
     * Starts at -1 so the first idle scroll state always reports an index change. It also limits
     * the slide-too-fast toast to items after the second.
     */
    private var selectedIndex = -1

    // Hides the refresh spinner of the swipe layout's superclass through reflection
    private fun hideCircleView() {
        try {
            // Looks the field up by name on the superclass. If it is missing or not accessible,
            // the exception is printed and the spinner stays visible.
            val field =
                binding.refreshLayout.javaClass.superclass?.getDeclaredField("mCircleView")
            field?.isAccessible = true
            val target = field?.get(binding.refreshLayout)
            val mCircleView: ImageView? = if (target is ImageView) target
            else null
            mCircleView?.alpha = 0f
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    private fun goneFooter() {
        // Waits one second so the end or normal text can be read, then collapses only if the
        // footer is still visible. The coroutine belongs to lifecycleScope, so it stops when that
        // lifecycle is destroyed.
        lifecycleScope.launch {
            delay(1000)
            if (binding.footer.visibility != View.VISIBLE) {
                return@launch
            }
            animateViewHeight(binding.footer, binding.footer.height, 0) {
                binding.footer.visibility = View.GONE
            }
        }
    }

    private fun showSlideTooFastToast() {
        // The toast appears only while pager input is disabled, that is, after scrollEnabled last
        // emitted false.
        if (binding.viewPager.isUserInputEnabled.not()) {
            ToastUtil2.show(
                binding.root.context,
                "滑动播放视频过快，请稍后再试~"
            )
        }
    }

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        // Returning here leaves binding unassigned, so nothing else in this method runs.
        if (activity == null) return
        binding = FragmentVideoScrollBinding.bind(view)
        initSwipeRefresh()
        binding.footer.normalGone = false
        binding.footer.visibility = View.GONE
        adapter = createAdapter()
        binding.viewPager.adapter = adapter
        // Keeps one neighbouring page bound on each side of the current one.
        binding.viewPager.offscreenPageLimit = 1
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                pageIndex = state
                // The adapter hears about a new index only when scrolling settles on an item
                // different from the last one reported.
                if (state == ViewPager2.SCROLL_STATE_IDLE && selectedIndex != binding.viewPager.currentItem) {
                    selectedIndex = binding.viewPager.currentItem
                    adapter?.onPageIndexChanged(selectedIndex)
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Prefetches when the selected item is exactly third from the end, for example
                // position 7 of 10 items. It also requires more pages, more tail and an idle load
                // timer.
                if (position == binding.viewPager.adapter!!.itemCount - 3
                    && hasNextPage && viewModel.isTimerIdle() && hasMoreTail
                ) {
                    viewModel.onLoadMore(false, true)
                }
                logDebug("FeedScrollFragment", "onPageSelected：$position")
                // The adapter returns record info for the selected page, and the view model logs
                // it as a page view.
                val recordInfo = adapter?.onPageSelected(position)
                viewModel.recordPageView(recordInfo)
            }
        })

        viewModel.scrollEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.viewPager.isUserInputEnabled = enabled
            binding.viewPager.isEnabled = enabled
            binding.refreshLayout.isEnabled = enabled
            if (selectedIndex > 1) showSlideTooFastToast()
        }
        viewModel.detailResult.observe(viewLifecycleOwner) {
            if (it is Resource2.Failure) {
                loadingDialog?.dismiss()
                binding.errorView.showButton(true)
                binding.errorView.setStyle(it.style)
                binding.errorView.visible(View.VISIBLE)
                binding.back.visibility = View.VISIBLE;
                val backParams = binding.back.layoutParams as ConstraintLayout.LayoutParams
                // Converts 16dp to pixels with rounding and adds the status bar height. For
                // example, density 3 gives 48.5, which becomes 48, plus the status bar height.
                backParams.topMargin = (16 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt() +
                    AUStatusBarUtil.getStatusBarHeight(binding.root.context)
                binding.back.layoutParams = backParams
                binding.back.setOnClickListener {
                    activity?.finish()
                }

                // Retry re-runs onPrepare and hides the clicked button.
                binding.errorView.setButtonClickListener {
                    viewModel.onPrepare()
                    it.visibility = View.GONE
                }
            } else if (it == Resource2.Loading) {
                // Each Loading emission creates and shows a new cancelable dialog.
                loadingDialog = LoadingDialog(binding.root.context)
                loadingDialog?.setCancelable(true)
                loadingDialog?.show()
            } else if (it is Resource2.Success) {
                loadingDialog?.dismiss()
                val page = it.data
                hasPrevPage = page.hasMore
                binding.errorView.visibility = View.GONE
                binding.back.visibility = View.GONE
                adapter?.setDataSource(page.list as List<ScrollWithPlayer<T>>, true)
                hasMoreTail = page.hasMore
                // Jumps without animation to page.position if that index exists, otherwise to 0.
                // For example, with 5 items and position 7, the pager lands on item 0.
                if(page.list.getOrNull(page.position) != null){
                    binding.viewPager.setCurrentItem(
                        page.position,
                        false
                    )
                }
                else{
                    binding.viewPager.setCurrentItem(
                        0,
                        false
                    )
                }
                showSlideTooFastToast()
                onPageListChanged(page.list)
            }
        }
        viewModel.feedItems.observe(viewLifecycleOwner) { list ->
            if (list.isEmpty()) {
                return@observe
            }
            adapter?.setDataSource(list as List<ScrollWithPlayer<T>>, true)
            onListLoaded(list)
        }
        viewModel.firstPage.observe(viewLifecycleOwner) {
            // Prepends the page. After 100 ms it smooth-scrolls one item back from whatever
            // currentItem is at that moment.
            adapter?.addDataSource(true, it.list as List<ScrollWithPlayer<T>>)
            hasPrevPage = it.hasMore
            lifecycleScope.launch {
                delay(100)
                binding.viewPager.setCurrentItem(binding.viewPager.currentItem - 1)
            }
            onPageLoadedPrev(it)
        }
        viewModel.lastPage.observe(viewLifecycleOwner) {
            adapter?.addDataSource(false, it.list as List<ScrollWithPlayer<T>>)
            hasNextPage = it.hasMore
            // Steps forward one item after the append only when the view model reports hasMore as
            // false.
            if (!viewModel.hasMore) {
                lifecycleScope.launch {
                    delay(100)
                    binding.viewPager.setCurrentItem(binding.viewPager.currentItem + 1)
                }
            }
            onPageLoadedNext(it)
        }
        binding.footer.setOnClickListener {
            // Tapping the footer retries only when it shows the error state.
            if (binding.footer.loadingStatus == BaseRecyclerView.DragLoadingState.ERROR) {
                viewModel.loadMore()
            }
        }
        viewModel.loadingState.observe(viewLifecycleOwner) {
            // While the view model reports hasMore, the footer stays hidden and subclasses are not
            // notified.
            if (viewModel.hasMore) {
                binding.footer.visibility = View.GONE
                return@observe
            }
            when (it) {
                LoadingState.Loading -> {
                    binding.footer.changeLoadingStatus(
                        BaseRecyclerView.DragLoadingState.LOADING,
                        getString(R.string.video_load_more)
                    )
                    showFooter()
                }
                LoadingState.ERROR -> {
                    binding.footer.changeLoadingStatus(BaseRecyclerView.DragLoadingState.ERROR)
                }
                LoadingState.NO_MORE -> {
                    binding.footer.changeLoadingStatus(
                        BaseRecyclerView.DragLoadingState.END,
                        getString(R.string.video_load_no_more)
                    )
                    goneFooter()
                }
                LoadingState.SUCCESS -> {
                    binding.footer.changeLoadingStatus(
                        BaseRecyclerView.DragLoadingState.NORMAL,
                        getString(R.string.video_load_more)
                    )
                    goneFooter()
                }
            }
            onLoadingStateChanged(it)
        }
    }

    open fun onListLoaded(list: List<ScrollWithPlayer<*>>?) {}
    open fun onLoadingStateChanged(state: LoadingState) {}
    open fun onPageLoadedNext(it: FeedPage<*>?) {}
    open fun onPageLoadedPrev(it: FeedPage<*>?) {}
    open fun onPageListChanged(it: List<ScrollWithPlayer<*>>?) {}
    abstract fun createAdapter(): Adapter?

    private fun initSwipeRefresh() {
        binding.refreshLayout.setColorSchemeColors(Color.parseColor("#FCE2B9"))
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#292929"))
        binding.refreshLayout.maxY = binding.updateLoadingContent.maxHeight
        hideCircleView()
        // True means refreshing: touch is locked and the spinner is on. False hides the header and
        // unlocks touch. Every change is tracked as an event.
        viewModel.endReached.observe(viewLifecycleOwner) {
            if (it) {
                binding.refreshLayout.canTouch = false
            } else {
                binding.updateLoadingContent.visibility = View.GONE
                binding.refreshLayout.canTouch = true
            }
            binding.refreshLayout.isRefreshing = it
            trackEventVarargs("MediaList", mapOf("action" to "refreshing", "refreshing" to it.toString()))
        }
        binding.refreshLayout.setOnRefreshListener {
            viewModel.onRefreshStart()
        }
        binding.refreshLayout.onNestScrollDownListener = {
            // The header height follows the pull distance, capped at maxHeight. For example, with
            // maxHeight 200, a pull of 260 gives 200. Alpha scales with the same ratio.
            var height = it
            if (height > binding.updateLoadingContent.maxHeight) {
                height = binding.updateLoadingContent.maxHeight
            }
            val value = binding.updateLoadingContent.layoutParams
            value.height = height
            binding.updateLoadingContent.layoutParams = value
            binding.updateLoadingContent.visibility = View.VISIBLE
            binding.updateLoadingContent.alpha = height.toFloat() / binding.updateLoadingContent.maxHeight
        }
        binding.refreshLayout.onStopNestScrollListener = {
            // On release, the header hides if no refresh started, otherwise it animates from its
            // current height up to maxHeight.
            if (!binding.refreshLayout.isRefreshing) {
                binding.updateLoadingContent.visibility = View.GONE
            } else {
                animateViewHeight(
                    binding.updateLoadingContent,
                    binding.updateLoadingContent.height,
                    binding.updateLoadingContent.maxHeight
                )
            }
        }
        // Acts only on the last item, and returning true means the swipe was consumed. The checks
        // run in order: refreshing, busy timer, no more pages (show the end footer and then
        // collapse it), and finally a load request.
        binding.refreshLayout.onSwipeUpCallback = setOnSwipeUpCallback@{
            if (binding.viewPager.currentItem == binding.viewPager.adapter!!.itemCount - 1) {
                if (binding.refreshLayout.isRefreshing) return@setOnSwipeUpCallback false
                if (viewModel.isTimerIdle().not()) {
                    showSlideTooFastToast()
                    return@setOnSwipeUpCallback false
                }
                if (!hasNextPage || !hasMoreTail) {
                    binding.footer.changeLoadingStatus(
                        BaseRecyclerView.DragLoadingState.END,
                        getString(R.string.video_load_no_more)
                    )
                    showFooter {
                        goneFooter()
                    }
                    return@setOnSwipeUpCallback true
                }
                viewModel.onLoadMore(false)
                return@setOnSwipeUpCallback true
            }
            return@setOnSwipeUpCallback false
        }
    }

    /**
     * Only asks the adapter to mark playback as pending. The data is not touched.
     */
    fun resetAdapter() {
        adapter?.markPendingPlay()
    }

    private fun showFooter(callback: (() -> Unit)? = null) {
        binding.footer.visibility = View.VISIBLE
        // Skips the animation when the footer is already taller than 10 px, and in that case the
        // callback never runs.
        if (binding.footer.height > 10) return
        animateViewHeight(
            binding.footer,
            0,
            (120 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt(),
            callback = callback
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate so the view model exists before the base class sets up the
        // view.
        viewModel = createViewModel()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the adapter after the base class has finished its own teardown.
        adapter?.release()
    }

    override fun onResume() {
        super.onResume()
        // Forwards resume so the adapter can restart the current page.
        adapter?.onPageResume()
    }

    override fun onStop() {
        super.onStop()
        // Pauses the current page whenever the fragment is no longer visible.
        adapter?.pausePage()
    }

}
