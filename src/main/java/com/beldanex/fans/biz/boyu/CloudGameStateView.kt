/*
 * Builds the overlay for a cloud game session: a looping loading video on a full-size TextureView,
 * an exit button with a confirm dialog, a bitrate chooser, queue-waiting and queue-finished
 * panels, and a network delay badge. The host drives it through showBitrateChoice, showQueueView,
 * showQueueFinished, finishLoading and showError. It hears back through bitrateChangedListener and
 * onExitGame. Click handlers live in the companion object and take the view as an argument. A
 * main-thread Runnable counts down the queue-finished panel until enter, quit or detach removes
 * it. The media player is released by finishLoading, by surface destruction or by detach.
 */
package com.beldanex.fans.biz.boyu

import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.GradientDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.beldanex.fans.R
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.uiwidget.dialog.FansSingleBtnDialog
import com.beldanex.kui.dp
import com.beldanex.kui.gone
import com.bumptech.glide.Glide

import databinding.BitChoiceBinding
import databinding.QueueFinishedBinding
import databinding.QueueWaitingBinding

/**
 * 云游戏 界面
 */
class CloudGameStateView(val host: Context) : FrameLayout(host) {

    companion object {
        /**
         * Opens a two-button confirm dialog. Confirm calls onExitGame and cancel only dismisses
         * the dialog, so the game is left only when the user confirms.
         */
        private fun onExitButtonClick(exitButton: ImageView, stateView: CloudGameStateView, it: View) {
            val dialog = FansDialog.Builder(FansConfirmDialog::class.java, exitButton.context).setPageName("CloudGameActivity")
                .setDialogName("gameExitConfirm")
                .setAboveFullScreen(true)
                .build() as FansConfirmDialog
            dialog.setShowCancel(true)
                .setTitleText("是否退出浏览？")
                .setCancelText("继续浏览")
                .setConfirmText("退出")
                .setConfirmListener { onExitConfirmClick(stateView, it) }
                .setCancelListener { onCancelExitClick(dialog, it) }
            dialog.showDialog()
        }

        private fun onExitConfirmClick(stateView: CloudGameStateView, it: View) {
            // The exit itself is left to the host; if no callback is set, confirming does nothing
            // beyond the dialog's own behaviour.
            stateView.onExitGame?.invoke()
        }

        private fun onCancelExitClick(dialog: FansConfirmDialog, it: View) {
            dialog.dismiss()
        }

        /**
         * Maps the checked radio button to a bitrate value passed as a Long, for example
         * bitrateMedium gives 6000. Any other id, such as the -1 RadioGroup reports when the check
         * is cleared, sends nothing.
         */
        private fun onBitrateRadioChecked(bind: BitChoiceBinding, stateView: CloudGameStateView, group: RadioGroup, checkedId: Int) {
            if (checkedId == bind.bitrateHigh.id) {
                stateView.bitrateChangedListener?.invoke(8000)
            } else if (checkedId == bind.bitrateMedium.id) {
                stateView.bitrateChangedListener?.invoke(6000)
            } else if (checkedId == bind.bitrateLow.id) {
                stateView.bitrateChangedListener?.invoke(3000)
            }
        }

        /**
         * Dismisses first, then exits, so the non-cancelable finished dialog is not left on
         * screen.
         */
        private fun onFinishedDialogConfirm(dialog: FansSingleBtnDialog, stateView: CloudGameStateView, it: View) {
            dialog.dismiss()
            stateView.onExitGame?.invoke()
        }

        private fun onQueueFinishedBack(stateView: CloudGameStateView, it: View) {
            stateView.onExitGame?.invoke()
            // Stops the pending auto-quit tick, so the timeout dialog does not appear after the
            // user has already chosen to leave.
            ThreadUtils.getMainHandler().removeCallbacks(stateView.queueLeftCountDown)
        }

        private fun onQueueFinishedEnter(
            stateView: CloudGameStateView,
            enterListener: Function0<Unit>,
            it: View
        ) {
            // Hides the finished panel before handing control to the host. The countdown is then
            // removed so the auto-quit dialog cannot fire during the game.
            stateView.queueFinishedBinding?.root.gone()
            enterListener.invoke()
            ThreadUtils.getMainHandler().removeCallbacks(stateView.queueLeftCountDown)
        }

        private fun onQueueWaitingCancel(stateView: CloudGameStateView, it: View) {
            stateView.onExitGame?.invoke()
        }
    }

    private var mediaPlayer: MediaPlayer? = null

    private var textureView: TextureView? = null

    private var bitrateChoiceView: View? = null

    private var queueFinishedBinding: QueueFinishedBinding? = null
    private var queueWaitingBinding: QueueWaitingBinding? = null

    private var networkDelayText: TextView? = null

    private var networkDelayIcon: ImageView? = null
    /**
     * The value is stored even before the delay badge exists. The text shows only values set after
     * finishLoading has created it, since the badge is created empty.
     */
    var networkDelayValue = 0
        set(value) {
            field = value
            networkDelayText?.text = "${value}ms"
        }
    /**
     * Starts at -1 so the first real state always passes the equality check. States 1 and 2 pick
     * their own icon and anything else uses the default one.
     */
    var networkDelayState = -1
        set(value) {
            // Skips a repeat of the current state, so Glide does not reload the same image on
            // every update.
            if (field == value) return
            val urlIcon = when {
                value == 1 -> "https://media.example/img/network-delay-1"
                value == 2 -> "https://media.example/img/network-delay-2"
                else -> "https://media.example/img/network-delay-default"
            }
            // The field is assigned only when the icon view exists. A state set before
            // finishLoading is dropped and stays pending, so setting it again later still loads
            // the icon.
            networkDelayIcon?.let {
                field = value
                Glide.with(context).load(urlIcon).into(it)
            }
        }

    var bitrateChangedListener: Function1<Long, Unit>? = null
    var onExitGame: Function0<Unit>? = null

    /**
     * Seconds left before the queue-finished panel auto-quits. It is only decremented here, never
     * reset.
     */
    private var queueLeftSeconds = 15
    private val queueLeftCountDown = object : Runnable {
        override fun run() {
            // Decrements before checking. Starting at 15, the first tick one second after
            // showQueueFinished shows 14. The fifteenth tick reaches 0 and shows the finished
            // dialog instead of reposting.
            queueLeftSeconds--
            if (queueLeftSeconds > 0) {
                queueFinishedBinding?.countDownText?.text = context.getString(R.string.auto_quit_after_few_seconds, queueLeftSeconds)
                ThreadUtils.getMainHandler().postDelayed(this, 1000)
            } else {
                showFinishedDialog("你已经自动放弃进入")
            }
        }
    }

    private fun addExitButton() {
        val exitButton = ImageView(context)
        exitButton.setImageResource(R.drawable.ic_exit_boyu)
        exitButton.scaleType = ImageView.ScaleType.FIT_CENTER
        exitButton.setBackgroundColor(Color.parseColor("#60000000"))
        exitButton.setOnClickListener { onExitButtonClick(exitButton, this, it) }

        // The same 8 dp padding on all sides keeps the icon inset inside the 68 x 45 dp button.
        val boder = 8.dp()
        exitButton.setPadding(boder, boder, boder, boder)

        val lp = FrameLayout.LayoutParams(68.dp(), 45.dp())
        lp.gravity = Gravity.RIGHT or Gravity.TOP
        addView(exitButton, lp)
    }

    private fun addTextureView() {
        // The loading video is set up only once the surface exists, because MediaPlayer needs a
        // Surface to render into.
        textureView = TextureView(host).also {
            it.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                    mediaPlayer = MediaPlayer()
                    // runCatching swallows any failure from setting the data source or preparing,
                    // so a broken loading video leaves a blank view rather than a crash.
                    runCatching {
                        mediaPlayer?.run {
                            setDataSource(host, Uri.parse("https://media.example/video/loading"))
                            isLooping = true
                            setSurface(Surface(surface))
                            setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            prepareAsync()
                            setOnPreparedListener {
                                it.start()
                            }
                        }
                    }
                }

                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                }

                // Releases the player with the surface. Returning true tells the TextureView to
                // release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    mediaPlayer?.release()
                    mediaPlayer = null
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                }
            }
        }
        // Added first and sized to match the parent. Because FrameLayout draws later children on
        // top, the exit button and panels stay above the video.
        addView(textureView, LayoutParams(-1, -1).also { it.gravity = Gravity.CENTER })
    }

    private fun addNetworkDelayView() {
        // Guards against a second finishLoading adding a duplicate badge.
        if (networkDelayText != null) return
        addView(
            LinearLayout(context).also { container ->
                container.orientation = LinearLayout.HORIZONTAL
                container.gravity = Gravity.CENTER_VERTICAL
                container.setPadding(12.dp(), 2.dp(), 12.dp(), 2.dp())
                ImageView(context).also {
                    it.scaleType = ImageView.ScaleType.FIT_CENTER
                    networkDelayIcon = it
                    container.addView(it, LinearLayout.LayoutParams(14.dp(), 14.dp()))
                }
                TextView(context).also {
                    it.setTextColor(Color.WHITE)
                    it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
                    it.gravity = Gravity.LEFT
                    it.ellipsize = TextUtils.TruncateAt.END
                    networkDelayText = it
                    container.addView(it, LinearLayout.LayoutParams(-2, -2).also { it.leftMargin = 2.dp() })
                }
                // The badge sits at the bottom left with a 40 dp left margin, on a left-to-right
                // gradient.
                container.background = createGradientBackground(FeatureSwitch.gradientColors())
            },
            LayoutParams(-2, -2)
                .also { it.gravity = Gravity.LEFT or Gravity.BOTTOM; it.leftMargin = 40.dp() }
        )
    }

    private fun releasePlayer() {
        // Stops, releases and clears the player, then hides the texture view. Exceptions are
        // swallowed, so calling this when no video is playing is harmless.
        runCatching {
            runCatching { mediaPlayer?.stop() }
            mediaPlayer?.release()
            mediaPlayer = null
            textureView.gone()
        }
    }

    init {
        addTextureView()
        // The exit button is added after the texture view, so it is drawn over the video.
        addExitButton()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Releases the player and cancels any queued countdown tick, so neither outlives the view.
        releasePlayer()
        ThreadUtils.getMainHandler().removeCallbacks(queueLeftCountDown)
    }

    fun showError(msg: String) {
        showFinishedDialog(msg)
    }

    fun finishLoading() {
        // Ends the loading phase in order: stop the video, hide the bitrate chooser, then show the
        // delay badge that networkDelayValue and networkDelayState write into.
        releasePlayer()
        bitrateChoiceView.gone()
        addNetworkDelayView()
    }

    fun showBitrateChoice() {
        // Each call inflates and adds a new panel. bitrateChoiceView keeps only the latest one,
        // and that is the panel finishLoading hides.
        val view = LayoutInflater.from(context).inflate(R.layout.view_boyu_game_bit_choice, this, false)
        bitrateChoiceView = view
        val lp = FrameLayout.LayoutParams(-2, -2)
        lp.topMargin = 18.dp()
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        addView(view, lp)
        val bind = BitChoiceBinding.bind(view)
        bind.choiceContainer.background = createGradientBackground(FeatureSwitch.bitrateGradientColors())
        bind.bitrateGroup.setOnCheckedChangeListener { group, checkedId -> onBitrateRadioChecked(bind, this, group, checkedId) }
    }

    fun showQueueView(countBefore: String, tips: String) {
        // The waiting panel is inflated once. Later calls only update its two texts, so the queue
        // position can be refreshed repeatedly.
        if (queueWaitingBinding == null) {
            val view = LayoutInflater.from(context).inflate(R.layout.view_boyu_game_queue_waiting, this, false)
            val lp = LayoutParams(-2, -2)
            lp.bottomMargin = 18.dp()
            lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            addView(view, lp)
            val bind = QueueWaitingBinding.bind(view)
            bind.cancelButton.setOnClickListener { onQueueWaitingCancel(this, it) }
            bind.cancelButton.background = createGradientBackground(FeatureSwitch.gradientColors())
            bind.tipsText.background = createGradientBackground(FeatureSwitch.gradientColors())
            queueWaitingBinding = bind
        }
        queueWaitingBinding?.countBeforeText?.text = countBefore
        queueWaitingBinding?.tipsText?.text = tips
    }

    fun showQueueFinished(enterListener: Function0<Unit>) {
        // Replaces the waiting panel with the finished panel at the same bottom-centre position.
        queueWaitingBinding?.root.gone()
        val view = LayoutInflater.from(context).inflate(R.layout.view_boyu_game_queue_finished, this, false)
        view.background = createGradientBackground(FeatureSwitch.gradientColors())
        val lp = LayoutParams(-2, -2)
        lp.bottomMargin = 18.dp()
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        addView(view, lp)
        val bind = QueueFinishedBinding.bind(view)
        bind.quitButton.setOnClickListener { onQueueFinishedBack(this, it) }
        bind.enterButton.setOnClickListener { onQueueFinishedEnter(this, enterListener, it) }
        queueFinishedBinding = bind
        // Shows the current seconds left straight away. The first decrement happens when the
        // posted Runnable runs one second later.
        bind.countDownText?.text = context.getString(R.string.auto_quit_after_few_seconds, queueLeftSeconds)
        ThreadUtils.getMainHandler().postDelayed(queueLeftCountDown, 1000)
    }

    private fun showFinishedDialog(message: String) {
        val dialog = FansDialog.Builder(FansSingleBtnDialog::class.java, context).setPageName("CloudGameActivity")
            .setDialogName("finishedDialog")
            .build() as FansSingleBtnDialog
        // Not cancelable, so the only way out is the button, which dismisses the dialog and calls
        // onExitGame. The countdown timeout and showError both end here.
        dialog.setCancelable(false)
        dialog.setContentText(message).setButtonListener { onFinishedDialogConfirm(dialog, this, it) }.showDialog()
    }

    private fun createGradientBackground(colors: IntArray): GradientDrawable {
        // Paints the colours in array order from left to right. It is used for every panel
        // background taken from FeatureSwitch.
        return GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
    }
}
