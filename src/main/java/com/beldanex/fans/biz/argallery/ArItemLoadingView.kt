/*
 * Builds a full-screen loading overlay entirely in code: a background image, a horizontal progress
 * bar with a percentage label, a logo, a license line, a tip view, and a hidden unsupported-device
 * image and text. Loading stages arrive as string events through updateLoadingView, which moves to
 * the main thread and either sets a fixed percentage or starts fakeProgress to animate the bar
 * toward a ceiling in fixed steps. loadingAnimator and fakeProgressJob are the shared state: every
 * direct update cancels the running animator so a stale step cannot overwrite the bar, and error
 * or real-progress events also cancel the job.
 */
package com.beldanex.fans.biz.argallery

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.ScreenUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

class ArItemLoadingView : ConstraintLayout {

    /**
     * The single step animation currently driving the bar; each new step and each direct progress
     * update cancels it first, so two animators never write to the bar at once.
     */
    private var loadingAnimator: ValueAnimator? = null

    private val loadingTv: TextView by lazy {
        TextView(context).apply {
            textSize = 14f
            id = View.generateViewId()
        }
    }

    private val progressBar: ProgressBar by lazy {
        // The horizontal style gives a determinate bar with the default range 0..100, which every
        // percentage set below assumes.
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            progressDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.engine_progressbar, null)
        }
    }

    private val bg: ImageView by lazy {
        ImageView(context).apply {
            setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.ar_loading, null))
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    private val icon: ImageView by lazy {
        ImageView(context).apply {
            setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.unity_logo, null))
            id = View.generateViewId()
        }
    }

    private val licenseTv: TextView by lazy {
        TextView(context).apply {
            id = View.generateViewId()
            textSize = 10.5f
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#66ffffff"))
            text = "Unity Runtime is © 2005-2025 Unity Technologies. All Rights Reserved."
        }
    }

    private val tipView: ArTipView by lazy {
        ArTipView(context)
    }

    /**
     * Coroutine that schedules the fake steps; kept so error and real-progress events can stop it.
     */
    private var fakeProgressJob: Job? = null

    private val degradeImage: ImageView by lazy {
        ImageView(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ar_item_phone)
            visibility = View.GONE
        }
    }

    private val degradeText: TextView by lazy {
        TextView(context).apply {
            id = View.generateViewId()
            textSize = 14f
            gravity = Gravity.CENTER
            text = "场景藏品暂未适配你的机型\n换个手机体验完整空间功能吧"
            visibility = View.GONE
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Only this constructor does work; the shorter ones chain into it with null attributes and
     * style 0, so every creation path builds the child views.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    /**
     * Uses the system density and rounds to nearest by adding 0.5 before truncating; at density
     * 2.75, 9dp gives 24.75 + 0.5 = 25.25, so 25px.
     */
    fun dpToPx(dp: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * Raises the bar by turnAddProgress per turn, each turn animated over turnDuration, until it
     * reaches maxProgress, with at most 100 turns. With the defaults from 0: 0→20, 20→40, 40→60,
     * 60→80, 80→90 (clamped), then the next turn sees 90 ≥ 90 and stops.
     */
    fun fakeProgress(
        maxProgress: Int = 90,
        turnDuration: Long = 1000,
        turnAddProgress: Int = 20,
        tipText: String = "下载中"
    ) {
        fakeProgressJob?.cancel()
        fakeProgressJob = GlobalScope.launch {
            // Each turn waits turnDuration + 10 ms after starting its animation, so the previous
            // step has finished before the next one reads progress.
            repeat(100) {
                if (progressBar.progress >= maxProgress) {
                    // Cancelling its own job ends the coroutine: later iterations either land here
                    // again or throw at the next withContext or delay.
                    cancel()
                } else {
                    // GlobalScope.launch runs on the default dispatcher, so the animator and views
                    // are switched to the main thread for each turn.
                    withContext(Dispatchers.Main.immediate) {
                        loadingAnimator?.cancel()

                        // min makes the last step land exactly on the ceiling: progress 5, step
                        // 10, max 10 gives 10, not 15.
                        val endProgress = min(progressBar.progress + turnAddProgress, maxProgress)
                        val turnAnimator = ValueAnimator.ofInt(progressBar.progress, endProgress)
                        turnAnimator.duration = turnDuration
                        turnAnimator.addUpdateListener { animation ->
                            val progress = animation.getAnimatedValue() as Int
                            setLoadingText("$tipText $progress%")
                            progressBar.progress = progress
                        }
                        turnAnimator.start()
                        // Stored so the next turn or setLoadingProgress can cancel this step.
                        loadingAnimator = turnAnimator
                    }
                    delay(turnDuration + 10)
                }
            }
        }
    }

    /**
     * Children are stacked up from the bottom by growing bottom margins: license below a 50dp
     * anchor, logo at 57dp, label at 99dp, bar at 123dp, tip at 156dp. Add order sets z-order, so
     * the background goes first and stays behind everything.
     */
    fun initViews(context: Context) {
        var layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        addView(bg, layoutParams)

        // A zero-size Space serves as an anchor 50dp above the bottom; the license's top is tied
        // to it, so the license text hangs below that line.
        val guideline = Space(context)
        guideline.id = View.generateViewId()
        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomMargin = dpToPx(50f)
        addView(guideline, layoutParams)

        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.leftMargin = dpToPx(5f)
        layoutParams.rightMargin = dpToPx(5f)
        layoutParams.topToTop = guideline.id
        addView(licenseTv, layoutParams)

        layoutParams = ConstraintLayout.LayoutParams(dpToPx(64.5f), dpToPx(23f))
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomMargin = dpToPx(50f + 7f)
        addView(icon, layoutParams)

        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomMargin = dpToPx(50f + 7f + 42f)
        addView(loadingTv, layoutParams)

        // The bar spans the full screen width; the 36dp padding on each side narrows the drawn
        // track.
        layoutParams = ConstraintLayout.LayoutParams(ScreenUtils.getScreenWidth(context), dpToPx(9f))
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomMargin = dpToPx(50f + 7f + 42f + 24f)
        progressBar.setPadding(dpToPx(36f), 0, dpToPx(36f), 0)
        addView(progressBar, layoutParams)

        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomMargin = dpToPx(156f)
        addView(tipView, layoutParams)

        val spaceView = ConstraintLayout(context)
        spaceView.fitsSystemWindows = true
        addView(spaceView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))

        // The image is centered on both axes, and degradeText is placed 10dp below it through
        // degradeImage's generated id.
        layoutParams = ConstraintLayout.LayoutParams(dpToPx(30f), dpToPx(45f))
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        addView(degradeImage, layoutParams)

        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToBottom = degradeImage.id
        layoutParams.topMargin = dpToPx(10f)
        addView(degradeText, layoutParams)
    }

    /**
     * Cancels the in-flight step first so it cannot overwrite this value afterwards;
     * fakeProgressJob keeps running, so its next turn continues from here.
     */
    fun setLoadingProgress(progress: Int) {
        loadingAnimator?.cancel()
        progressBar.progress = progress
    }

    fun setLoadingText(text: String) {
        loadingTv.text = text
    }

    /**
     * Toggles the two groups in opposite directions; the background stays visible either way and
     * the progress job is not touched.
     */
    fun setDegrade(degrade: Boolean) {
        if (degrade) {
            degradeImage.visibility = View.VISIBLE
            degradeText.visibility = View.VISIBLE

            loadingTv.visibility = View.GONE
            progressBar.visibility = View.GONE
            icon.visibility = View.GONE
            licenseTv.visibility = View.GONE
            tipView.visibility = View.GONE
        } else {
            degradeImage.visibility = View.GONE
            degradeText.visibility = View.GONE

            loadingTv.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE
            icon.visibility = View.VISIBLE
            licenseTv.visibility = View.VISIBLE
            tipView.visibility = View.VISIBLE
        }
    }

    /**
     * Posts to the main thread so events may be reported from any thread; names are matched
     * exactly and case-sensitively, and unknown names do nothing.
     */
    fun updateLoadingView(what: String, obj: String? = null) {
        GlobalScope.launch(Dispatchers.Main.immediate) {
            when (what) {
                "LOAD_RESOURCE_START" -> {
                    setLoadingText("加载中 0%")
                    setLoadingProgress(0)
                    // From 0 with step 10 and ceiling 10 this is a single 500 ms step, leaving the
                    // 10..90 band for downloadProgress.
                    fakeProgress(10, 500, 10, "加载中")
                }

                "LUA_INIT" -> {
                    setLoadingText("加载中 91%")
                    setLoadingProgress(91)
                    // From 91 one step is clamped from 101 to 99, then the climb stops.
                    fakeProgress(99, 500, 10, "加载中")
                }

                "INSTALL_ERROR",
                "FETCH_PACKAGE_INFO_ERROR",
                "DOWNLOAD_ERROR" -> {
                    // Stopping both the job and the animator freezes the bar at its current value
                    // while the failure text is shown.
                    fakeProgressJob?.cancel()
                    loadingAnimator?.cancel()
                    setLoadingText("下载失败，退出重进试试")
                }

                "LOAD_RESOURCE_ERROR", "VERIFY_LUA_ERROR" -> {
                    fakeProgressJob?.cancel()
                    loadingAnimator?.cancel()
                    setLoadingText("加载失败，退出重进试试")
                }

                "SCENE_READY" -> {
                    // Shows 100% and then detaches this view; if the parent is not a ViewGroup
                    // nothing is removed.
                    setLoadingText("加载中 100%")
                    setLoadingProgress(100)
                    (parent as? ViewGroup)?.removeView(this@ArItemLoadingView)
                }

                "INSTALL_FINISHED" -> {
                    setLoadingText("下载中 100%")
                    setLoadingProgress(100)
                }

                "INSTALL_START" -> {
                    // Installation is fixed at 99% so only INSTALL_FINISHED shows 100%.
                    setLoadingText("下载中 99%")
                    setLoadingProgress(99)
                }

                "FETCH_PACKAGE_INFO_START" -> {
                    // Resets the bar to 0 with the version-fetch label and starts no fake climb.
                    setLoadingText("获取版本信息")
                    setLoadingProgress(0)
                }

                "DOWNLOADING" -> {
                    // obj is a 0..100 percent string scaled to 0..99, so 100 stays reserved for
                    // the finished state: "50" gives 49.5, truncated to 49; a null obj leaves 0.
                    var progress = 0
                    obj?.let {
                        progress = (it.toDouble() / 100 * 99).toInt()
                    }
                    setLoadingText("下载中 ${progress}%")
                    setLoadingProgress(progress)
                }

                "downloadProgress" -> {
                    // The real value replaces any fake climb; "50" gives 50 / 100 × 80 = 40, plus
                    // 10 = 50, while null gives 10 and "100" gives 90.
                    fakeProgressJob?.cancel()
                    loadingAnimator?.cancel()
                    // download progress is mapped into the 10%..90% range
                    val progress = ((obj?.toDouble() ?: 0.0) / 100 * 80).toInt() + 10

                    setLoadingText("加载中 ${progress}%")
                    setLoadingProgress(progress)
                }
            }
        }
    }

}
