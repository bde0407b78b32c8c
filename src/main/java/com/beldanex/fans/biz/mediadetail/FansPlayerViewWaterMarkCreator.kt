/*
 * Wraps a player view in a frame that carries a watermark row (icon plus source text) on pages of
 * type "aigc". addWaterMark moves the player into a new FrameLayout and returns that frame, but it
 * only queues the step that places the watermark. releasePendingRunnables later passes each queued
 * step to ThreadUtils.runOnUiThread, so it should be called once the player has its final bounds.
 * createWaterMarkView builds and pre-measures the row so its size is known when it is placed.
 */
package com.beldanex.fans.biz.mediadetail

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.mobile.antui.utils.AUStatusBarUtil
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.biz.feed.H5VideoScrollActivity
import com.beldanex.fans.biz.mediadetail.ui.FeedDetailActivity
import com.beldanex.fans.remas.util.ThreadUtils

import device.SignedInUser

class FansPlayerViewWaterMarkCreator {
    companion object WaterMarkViewFactory {
        /**
         * Returns a horizontal row that is already measured, so its measuredWidth and
         * measuredHeight can be read before it is attached to any parent.
         */
        fun createWaterMarkView(context: Context, aigcSource: String? = ""): ViewGroup {
            val root = LinearLayout(context).apply {
                id = R.id.water_mark_aigc
                orientation = LinearLayout.HORIZONTAL
            }
            // Sizes are dp converted to px with rounding. At density 3, the 76×20 dp icon becomes
            // 228×60 px, since 76*3+0.5 = 228.5 truncates to 228.
            ImageView(context)
                .apply {
                    setImageResource(R.drawable.water_mark_aigc)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                .also { view ->
                    root.addView(view, LinearLayout.LayoutParams(
                        (76 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt(),
                        (20 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt()
                    ).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        marginEnd = (4 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt()
                    })
                }
            TextView(context)
                .apply {
                    // The signed-in user's name is used only when no source is given. On the
                    // addWaterMark path this never happens, because an empty source returns early.
                    text = if (aigcSource.isNullOrEmpty()) { "@${SignedInUser.getName()}" } else { aigcSource }
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    setTextColor(Color.WHITE)
                    setShadowLayer(4f, 1f, 2f, Color.parseColor("#7F000000"))
                }.also { view ->
                    root.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    })
                }
            // Measuring with AT_MOST screen bounds fills in the measured size that the placement
            // runnable subtracts. Without this step, both values would read 0.
            root.measure(
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(context), View.MeasureSpec.AT_MOST)
            )
            return root
        }
    }

    /**
     * Holds placement steps between addWaterMark and releasePendingRunnables. Each step stays here
     * until a release runs it.
     */
    private val pendingRunnables = ArrayList<Runnable>()

    /**
     * Returns fansPlayView unchanged unless the activity is non-null, the page type is "aigc" and
     * the source is non-empty. Otherwise it returns the new wrapper, which the caller must attach
     * in place of the player.
     */
    fun addWaterMark(
        activity: Activity?,
        pageType: String?,
        fansPlayView: View,
        aigcSource: String?
    ): View {
        if (activity == null || pageType.isNullOrEmpty() || pageType != "aigc") {
            return fansPlayView
        }
        if (aigcSource.isNullOrEmpty()) {
            return fansPlayView
        }

        // A view can have only one parent, so the player must be detached first. Without this, the
        // addView into the frame would throw.
        val originalParent = fansPlayView.parent as? ViewGroup
        originalParent?.removeView(fansPlayView)

        val context = fansPlayView.context
        val rootView = FrameLayout(context).apply {
            addView(fansPlayView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        val waterMarkView = createWaterMarkView(context, aigcSource)
        // Places the watermark at the bottom-right corner of the player once its bounds are known.
        val runnable = Runnable {
            if (activity.isFinishing || activity.isDestroyed) {
                return@Runnable
            }
            val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // A bottom of 0 means the player has not been laid out yet, so the screen height
                // is used instead.
                val parentBottom = if (fansPlayView.bottom == 0) { ScreenUtils.getScreenHeight(context) } else { fansPlayView.bottom }
                // With bottom 1920, a measured height of 60 and a 12 dp gap of 36 px at density 3,
                // finalY is 1824. Inside H5VideoScrollActivity it is lifted a further 216 px, to
                // 1608.
                var finalY = parentBottom - waterMarkView.measuredHeight -
                    (12 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt()
                if (activity is H5VideoScrollActivity) {
                    finalY -= (72 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt()
                }
                if (activity is FeedDetailActivity) {
                    finalY -= AUStatusBarUtil.getStatusBarHeight(context)
                }
                // The right edge falls back to the screen width for the same unlaid-out case. The
                // left margin then keeps a 12 dp gap from that edge.
                val parentRight = if (fansPlayView.right == 0) { ScreenUtils.getScreenWidth(context) } else { fansPlayView.right }
                setMargins(
                    parentRight - waterMarkView.measuredWidth -
                        (12 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt(),
                    finalY, 0, 0
                )
            }
            rootView.addView(waterMarkView, layoutParams)
        }
        // The step is only queued here; the watermark appears after releasePendingRunnables runs.
        pendingRunnables.add(runnable)
        return rootView
    }

    /**
     * Every queued step goes to the UI thread and the list is then emptied, so a later call runs
     * no step twice.
     */
    fun releasePendingRunnables() {
        pendingRunnables.forEach { ThreadUtils.runOnUiThread(it) }
        pendingRunnables.clear()
    }
}
