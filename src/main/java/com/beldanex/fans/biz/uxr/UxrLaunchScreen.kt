/*
 * Renders a full-screen loading overlay with a background image, a bottom stack of license text,
 * logo, status text and progress bar, a tip view, a back button and a hidden degrade notice. The
 * child views are lazy and are only attached when show() runs, so loadPageModel and clickBackBtn
 * should be set before that call. Progress has two sources that share animator and
 * fakeProgressJob: fakeProgress() animates timed steps on a coroutine, while updateDownloadView(),
 * updateLoadView() and downloadError() push real states. Each real update cancels the job or the
 * animator so a running animation cannot overwrite the value it sets. The SCENE_READY state
 * removes the overlay from its parent.
 */
package com.beldanex.fans.biz.uxr

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import com.alipay.mobile.common.rpc.RpcException
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ActivityUtil
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.foundation.exception.BusinessLogicException
import com.beldanex.fans.util.logDebug
import com.beldanex.siref.EngineLoadStatus
import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File

/**
 * The JvmOverloads constructor lets the view be created from code with only a Context, or inflated
 * from XML with attributes.
 */
open class UxrLaunchScreen @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the coroutine started by fakeProgress(). It is cancelled on every real download, load
     * or error update so that timed steps stop.
     */
    private var fakeProgressJob: Job? = null
    /**
     * Holds the step animation currently running. It is cancelled before any direct progress write
     * so that its update listener cannot overwrite the new value.
     */
    private var animator: ValueAnimator? = null
    /**
     * Read when bgImage and tipView are first created. Later changes are not picked up once those
     * lazy views exist.
     */
    var loadPageModel: UxrLoadPageModel? = null
    /**
     * Invoked by backBtn's click listener. When it is null, a tap does nothing.
     */
    var clickBackBtn: (() -> Unit)? = null

    /**
     * The orientation is checked only on first access, so the chosen config stays fixed even if
     * the screen rotates later.
     */
    internal val uiConfig by lazy {
        if (ScreenUtils.isLandscape(context)) CompressCallback() else ActionRegistry()
    }

    private val backBtn by lazy {
        ImageView(context).apply {
            // This is 6dp of padding on every side around the icon, which enlarges the tap area
            // inside the 30dp square that show() gives the button.
            setPadding(
                this@UxrLaunchScreen.dpToPx(6f),
                this@UxrLaunchScreen.dpToPx(6f),
                this@UxrLaunchScreen.dpToPx(6f),
                this@UxrLaunchScreen.dpToPx(6f)
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ic_back_light_m)
            setOnClickListener {
                clickBackBtn?.invoke()
            }
        }
    }

    private val bgImage by lazy {
        ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Any failure falls through to the fallback image from uiConfig: a null model, an
            // empty path list, an empty path or a file missing on disk.
            try {
                val imagePath = if (ScreenUtils.isLandscape(context)) {
                    loadPageModel!!.landscapePathList[0]
                } else {
                    loadPageModel!!.pathList[0]
                }
                if (TextUtils.isEmpty(imagePath) || File(imagePath).exists().not()) {
                    throw Exception("load image error")
                }
                // Glide is only called while ActivityUtil reports the context as available, so no
                // image is loaded for a context that is no longer available.
                if (ActivityUtil.isAvailable(context))
                    Glide.with(context).load(imagePath).into(this)
            } catch (e: Throwable) {
                logDebug("show download image error $e")
                if (ActivityUtil.isAvailable(context))
                    Glide.with(context).load(uiConfig.fallbackImagePath()).into(this)
            }
        }
    }

    private val licenseTv by lazy {
        TextView(context).apply {
            id = generateViewId()
            textSize = 10.5F
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#66ffffff"))
            text = "Unity Runtime is © 2005-2025 Unity Technologies. All Rights Reserved."
        }
    }

    private val icon by lazy {
        ImageView(context).apply {
            setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.unity_logo, null
                )
            )
            id = generateViewId()
        }
    }

    private val loadingTv by lazy {
        AppCompatTextView(context).apply {
            // The 24 is subtracted in raw pixels, not dp, from the screen width.
            maxWidth = ScreenUtils.screenWidth(context) - 24
            maxLines = 1
            id = generateViewId()
            gravity = Gravity.CENTER_HORIZONTAL
            // Auto-size shrinks the single line uniformly from 14sp down to 6sp in 1sp steps, so
            // long status messages fit instead of wrapping.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this, 6, 14, 1, TypedValue.COMPLEX_UNIT_SP
            )
        }
    }

    internal val progressBar by lazy {
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            progressDrawable = ResourcesCompat.getDrawable(
                resources,
                R.drawable.engine_progressbar, null
            )
        }
    }

    private val tipView by lazy {
        UxrTipView(getContext()).apply {
            // The tips are only set when the model has a non-empty textList; otherwise the view
            // keeps its own defaults.
            loadPageModel?.textList?.takeIf { it.isNotEmpty() }?.let {
                setTips(it)
            }
        }
    }

    /**
     * The degrade image and text start as GONE and are only revealed by setDegrade(true).
     */
    private val degradeImage by lazy {
        ImageView(context).apply {
            id = generateViewId()
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setImageResource(R.drawable.ar_item_phone)
            visibility = View.GONE
        }
    }

    private val degradeText by lazy {
        TextView(context).apply {
            id = generateViewId()
            textSize = 14f
            gravity = Gravity.CENTER
            text = "空间暂未适配你的机型\n换个手机体验完整空间功能吧"
            visibility = View.GONE
        }
    }

    /**
     * No child is added during construction; show() builds the layout.
     */
    init {
        initView(context)
    }

    /**
     * Children are stacked upward from the bottom edge. bottomMargin grows by the space each row
     * needs: 57dp for the icon, 105dp for loadingTv and 133dp for progressBar. The tip view uses a
     * fixed 158dp.
     */
    fun show() {
        var lastView: View
        var bottomMargin = 50f
        LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ).apply {
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
        }.also {
            addView(bgImage, it)
        }

        // An empty Space pinned 50dp above the bottom acts as an anchor, and licenseTv aligns its
        // top to that anchor.
        lastView = Space(context).apply {
            id = generateViewId()
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                bottomToBottom = LayoutParams.PARENT_ID
                this.bottomMargin = dpToPx(50f)
            }.also {
                addView(this, it)
            }
        }

        bottomMargin += 7

        LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
            leftMargin = dpToPx(5f)
            rightMargin = dpToPx(5f)
            this.topToTop = lastView.id
        }.also {
            addView(licenseTv, it)
        }

        LayoutParams(
            dpToPx(64.5f),
            dpToPx(23f)
        ).apply {
            bottomToBottom = LayoutParams.PARENT_ID
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
            this.bottomMargin = dpToPx(bottomMargin)
        }.also {
            addView(icon, it)
        }

        bottomMargin += 48

        LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            bottomToBottom = LayoutParams.PARENT_ID
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
            this.bottomMargin = dpToPx(bottomMargin)
        }.also {
            addView(loadingTv, it)
        }

        bottomMargin += 28
        // The bar spans the full screen width in pixels, and the 36dp side padding insets the
        // drawn track. At density 3, that is 108px on each side.
        LayoutParams(
            ScreenUtils.screenWidth(context),
            dpToPx(8f)
        ).apply {
            bottomToBottom = LayoutParams.PARENT_ID
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
            this.bottomMargin = dpToPx(bottomMargin)
        }.also {
            progressBar.setPadding(dpToPx(36f), 0, dpToPx(36f), 0)
            addView(progressBar, it)
        }

        LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            bottomToBottom = LayoutParams.PARENT_ID
            leftToLeft = LayoutParams.PARENT_ID
            rightToRight = LayoutParams.PARENT_ID
            this.bottomMargin = dpToPx(158f)
        }.also {
            addView(tipView, it)
        }

        // This nested layout fills the parent with fitsSystemWindows set. Views added after it,
        // including the back button, are drawn above it.
        ConstraintLayout(context).apply {
            fitsSystemWindows = true
        }.also {
            addView(
                it,
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            )
        }

        LayoutParams(
            dpToPx(30f),
            dpToPx(45f)
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }.also { layoutParams ->
            addView(degradeImage, layoutParams)
        }

        LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToBottom = degradeImage.id
            topMargin = dpToPx(10f)
        }.also { layoutParams ->
            addView(degradeText, layoutParams)
        }

        LayoutParams(
            dpToPx(30f),
            dpToPx(30f)
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            // The top inset comes from uiConfig, so it differs between the landscape and portrait
            // configs.
            topMargin = uiConfig.topInset()
            leftMargin = dpToPx(16f)
        }.also { layoutParams ->
            addView(backBtn, layoutParams)
        }
    }

    // Advances the progress bar in animated steps until maxProgress is reached.
    fun fakeProgress(
        maxProgress: Int = 90,
        turnDuration: Long = 1000,
        turnAddProgress: Int = 20,
        tipText: String = "下载中"
    ) {
        // Example with the defaults: the bar moves 0, 20, 40, 60, 80 and then 90, where the last
        // step is capped. The job then cancels itself. Any remaining loop iterations only hit the
        // check and skip.
        fakeProgressJob?.cancel()
        fakeProgressJob = GlobalScope.launch {
            for (i in 0 until 100) {
                if (progressBar.progress >= maxProgress) {
                    cancel()
                    continue
                }
                // The animator and the views are touched on the main thread. With immediate, the
                // block runs inline when the coroutine is already on the main thread.
                withContext(Dispatchers.Main.immediate) {
                    animator?.cancel()
                    var toValue = progressBar.progress + turnAddProgress
                    if (toValue > maxProgress) {
                        toValue = maxProgress
                    }

                    animator = ValueAnimator.ofInt(progressBar.progress, toValue).apply {
                        duration = turnDuration
                        addUpdateListener {
                            val value = it.animatedValue as Int
                            setLoadingText("$tipText $value%")
                            progressBar.progress = value
                        }
                        start()
                    }
                }

                // The wait covers the full animation plus 10ms, so the next turn reads the
                // progress value after the previous step has finished.
                delay(10 + turnDuration)
            }
        }
    }

    /**
     * Cancelling the animator first stops a step that is in flight from pushing the bar back to an
     * older value. fakeProgressJob itself keeps running, so callers cancel it separately where
     * needed.
     */
    fun setProgress2(progress: Int) {
        animator?.cancel()
        progressBar.progress = progress
    }

    /**
     * The background image and the back button stay visible in both modes. Only the loading
     * widgets and the degrade pair are swapped.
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

    fun setLoadingText(text: String) {
        loadingTv.text = text
    }

    /**
     * The fake progress is stopped first so that the error text is not replaced by the next
     * percentage update.
     */
    fun downloadError(error: Throwable) {
        fakeProgressJob?.cancel()
        animator?.cancel()
        if (AppContextHolder.isDebug) {
            error.printStackTrace()
        }
        when (error) {
            is BusinessLogicException -> {
                // If the exception has no message, the method returns and the current text stays
                // unchanged.
                setLoadingText(error.message ?: return)
            }

            is RpcException -> {
                setLoadingText("获取资源信息失败，请重试")
            }

            is NoSpaceException -> {
                setLoadingText("存储空间不足，请清理后重试")
            }

            else -> {
                setLoadingText("下载失败，请重试")
            }
        }
    }

    fun updateDownloadView(
        state: State,
        progress: Int,
        message: Pair<String, String>?
    ) {
        when (state) {
            State.fetching -> {
                setLoadingText("资源下载中")
                setProgress2(0)
            }

            State.downloading -> {
                fakeProgressJob?.cancel()
                animator?.cancel()
                // If message.first is empty, the builder stays empty and the status text is
                // cleared. The estimate in message.second is appended only when first is present.
                if (message != null) {
                    val downloadText = StringBuilder().apply {
                        if (TextUtils.isEmpty(message.first).not()) {
                            append("资源下载中（${message.first}）")
                            if (TextUtils.isEmpty(message.second).not()) {
                                append("，预计需${message.second}")
                            }
                        }
                    }.toString()

                    setLoadingText(downloadText)
                }
                setProgress2(progress)
            }

            State.completed -> {
                if (message != null) {
                    // The whole pair is interpolated, so both parts appear in Pair's parenthesised
                    // "(first, second)" form.
                    setLoadingText("资源下载中（${message}）")
                }
                setProgress2(100)
            }

            else -> {}
        }
    }

    fun updateLoadView(state: EngineLoadStatus, msg: String? = null) {
        when (state) {
            EngineLoadStatus.LOAD_PACKAGE_START -> {
                setProgress2(0)
                // This gives steps of 5 about every 210ms: 0, 5, and so on up to 95, then 99. The
                // bar reaches 99 after 20 turns, roughly 4.2 seconds, and stops short of 100 until
                // SCENE_READY.
                fakeProgress(99, 200, 5, "加载中")
            }

            EngineLoadStatus.SCENE_READY -> {
                fakeProgressJob?.cancel()
                animator?.cancel()
                setLoadingText("加载中 100%")
                setProgress2(100)
                // The 200ms pause lets the full bar and the "100%" text be seen before the overlay
                // detaches itself. Removal happens on the main thread and only if the parent is a
                // ViewGroup.
                GlobalScope.launch {
                    delay(200)
                    withContext(Dispatchers.Main.immediate) {
                        (parent as? ViewGroup)?.removeView(this@UxrLaunchScreen)
                    }
                }
            }

            EngineLoadStatus.INIT_ENGINE_ERROR -> {
                fakeProgressJob?.cancel()
                animator?.cancel()
                setLoadingText("系统繁忙，请稍后重试")
            }

            EngineLoadStatus.VERIFY_LUA_ERROR -> {
                fakeProgressJob?.cancel()
                animator?.cancel()
                setLoadingText("资源验证失败")
            }

            EngineLoadStatus.LOAD_SCENE_TIME_OUT -> {
                fakeProgressJob?.cancel()
                animator?.cancel()
                setLoadingText("资源加载超时")
            }

            EngineLoadStatus.LOAD_SCENE_ERROR -> {
                fakeProgressJob?.cancel()
                animator?.cancel()
                // The caller's message takes priority, and the fixed text is used only when msg is
                // null or empty.
                setLoadingText(
                    if (msg.isNullOrEmpty()) "资源加载失败" else msg
                )
            }

            else -> {

            }
        }
    }

    fun initView(context: Context) {}

    /**
     * The density comes from the system display metrics, not from this view's context. The added
     * 0.5 rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5 = 138.
     */
    fun dpToPx(dp: Float): Int {
        val density = Resources.getSystem().displayMetrics.density
        val result = (dp * density + 0.5f).toInt()
        return result
    }

}
