/*
 * Wraps a caller's content view in a ConstraintLayout that also holds a loading container, an
 * empty-state view and an error view, and shows one of them at a time. startLoading and
 * finishLoading are the only switches: each records the status that the status property reports
 * and sets every visibility for it. Everything, the content included, starts GONE, so nothing
 * shows until one of them is called.
 */
package com.beldanex.kui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.beldanex.fans.R
import com.beldanex.fans.biz.commonerror.ErrorType
import com.beldanex.fans.biz.commonerror.FansErrorView
import com.beldanex.fans.uiwidget.FansMiniLoadingWindow

/**
 * loadingType is read once, by setupLoadingView: LOADING_TYPE_MINI_LOADING gives the mini window,
 * any other value the inflated progress layout.
 */
class Skeleton(
    context: Context,
    private val contentView: View,
    private val loadingType: Int = LOADING_TYPE_XKS
) :
    ConstraintLayout(context) {

    /**
     * Read when the error button is clicked, so it may be set after construction; when null the
     * click does nothing.
     */
    var listener: RetryListener? = null
        @JvmName("assignListener") set

    fun setListener(listener: RetryListener?) {
        this.listener = listener
    }

    /**
     * Null until startLoading or finishLoading first runs.
     */
    private var currentStatus: Status? = null

    private val loadingContainer = FrameLayout(context)

    private val emptyView = FansErrorView(context, FansErrorView.Type.SKELETON)

    private val errorView = FansErrorView(context, FansErrorView.Type.SKELETON)

    val status: Status?
        get() = currentStatus

    init {
        contentView.visibility = View.GONE
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val currentLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        val guideline = Guideline(context).apply {
            id = R.id.skeleton_guide
        }
        // PARENT_ID is 0, the same value as the horizontal orientation, so the guideline is
        // horizontal and guidePercent 0.4 puts it 40% down from the top.
        currentLayoutParams.orientation = LayoutParams.PARENT_ID
        currentLayoutParams.guidePercent = 0.4f
        addView(guideline, currentLayoutParams)
        setupLoadingView()
        // Empty listener keeps clicks on the loading indicator from passing through
        loadingContainer.setOnClickListener { }
        loadingContainer.visibility = View.GONE
        val loadingLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // The loading, empty and error views all take these same four vertical constraints to the
        // parent and the guideline, and none of them gets a horizontal constraint.
        loadingLayoutParams.topToTop = LayoutParams.PARENT_ID
        loadingLayoutParams.topToBottom = R.id.skeleton_guide
        loadingLayoutParams.bottomToBottom = LayoutParams.PARENT_ID
        loadingLayoutParams.bottomToTop = R.id.skeleton_guide
        addView(loadingContainer, loadingLayoutParams)
        val emptyViewLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        emptyViewLayoutParams.topToTop = LayoutParams.PARENT_ID
        emptyViewLayoutParams.topToBottom = R.id.skeleton_guide
        emptyViewLayoutParams.bottomToBottom = LayoutParams.PARENT_ID
        emptyViewLayoutParams.bottomToTop = R.id.skeleton_guide
        emptyView.setStyle(ErrorType.Style.CONTENT_EMPTY)
        // Nothing in this class turns the empty view's button back on.
        emptyView.showButton(false)
        emptyView.visibility = View.GONE
        addView(emptyView, emptyViewLayoutParams)
        val errorLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        errorLayoutParams.topToTop = LayoutParams.PARENT_ID
        errorLayoutParams.topToBottom = R.id.skeleton_guide
        errorLayoutParams.bottomToBottom = LayoutParams.PARENT_ID
        errorLayoutParams.bottomToTop = R.id.skeleton_guide
        errorView.setStyle(ErrorType.Style.NETWORK_ERROR)
        errorView.setButtonClickListener { listener?.onRetry() }
        errorView.visibility = View.GONE
        addView(errorView, errorLayoutParams)
    }

    @JvmOverloads
    fun finishLoading(status: Status, hideBtn: Boolean = false) {
        // Loading is hidden for every status, including LOADING and TRANSPARENT_LOADING, which
        // fall to the last branch.
        loadingContainer.visibility = GONE
        this.currentStatus = status
        when (status) {
            Status.EMPTY_DATA -> {
                emptyView.visibility = View.VISIBLE
                errorView.visibility = View.GONE
                contentView.visibility = View.GONE
                // hideBtn only hides; false skips showButton, so the button keeps whatever state
                // earlier calls left.
                if (hideBtn) {
                    emptyView.showButton(false)
                }
            }
            Status.NETWORK_ERROR -> {
                // The three error statuses share one view, so each branch restyles it:
                // NETWORK_LIMIT then NETWORK_ERROR goes from the limiting style back to the
                // network style.
                errorView.setStyle(ErrorType.Style.NETWORK_ERROR)
                emptyView.visibility = View.GONE
                errorView.visibility = View.VISIBLE
                contentView.visibility = View.GONE
                if (hideBtn) {
                    errorView.showButton(false)
                }
            }

            Status.NETWORK_LIMIT -> {
                errorView.setStyle(ErrorType.Style.SYSTEM_LIMITING)
                emptyView.visibility = View.GONE
                errorView.visibility = View.VISIBLE
                contentView.visibility = View.GONE
                if (hideBtn) {
                    errorView.showButton(false)
                }
            }

            Status.SYSTEM_ERROR -> {
                errorView.setStyle(ErrorType.Style.SYSTEM_ERROR)
                emptyView.visibility = View.GONE
                errorView.visibility = View.VISIBLE
                contentView.visibility = View.GONE
                if (hideBtn) {
                    errorView.showButton(false)
                }
            }
            else -> {
                emptyView.visibility = View.GONE
                errorView.visibility = View.GONE
                contentView.visibility = View.VISIBLE
            }
        }
    }

    fun setEmptyViewDetailContent(tips: String) {
        emptyView.setDetail(tips)
    }

    private fun setupLoadingView() {
        if (loadingType == LOADING_TYPE_MINI_LOADING) {
            val miniLoadingWindow = FansMiniLoadingWindow(context)
            val windowLp = FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            windowLp.gravity = Gravity.CENTER
            loadingContainer.addView(miniLoadingWindow, windowLp)
        } else {
            // With this as parent and attachToRoot false, the root's params resolve against this
            // view without adding it; it is then placed in loadingContainer at 130 by 130 dp,
            // centred.
            val loading = LayoutInflater.from(context).inflate(R.layout.progress_dialog, this, false)
            loadingContainer.addView(loading, FrameLayout.LayoutParams(DensityUtils.dpToPx(130), DensityUtils.dpToPx(130)).apply {
                gravity = Gravity.CENTER
            })
        }
    }

    @JvmOverloads
    fun startLoading(status: Status = Status.LOADING) {
        // Any status is recorded as given, even OK or an error value.
        this.currentStatus = status
        loadingContainer.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        errorView.visibility = View.GONE

        when (status) {
            // Only TRANSPARENT_LOADING keeps the content visible behind the indicator; every other
            // value hides it.
            Status.TRANSPARENT_LOADING -> this.contentView.visibility = View.VISIBLE
            else -> contentView.visibility = View.GONE
        }
    }

    enum class Status {
        LOADING, TRANSPARENT_LOADING, OK, EMPTY_DATA, NETWORK_ERROR, NETWORK_LIMIT, SYSTEM_ERROR
    }

    companion object {

        const val LOADING_TYPE_XKS = 0

        const val LOADING_TYPE_MINI_LOADING = 1
    }

    /**
     * Only the error view's button calls this.
     */
    interface RetryListener {
        fun onRetry()
    }
}
