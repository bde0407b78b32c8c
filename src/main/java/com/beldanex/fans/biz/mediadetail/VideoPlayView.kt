/*
 * Wraps a FansPlayerManager in a FrameLayout, so a page only calls play with an activity and a
 * MediaSource to start playback. play stores the activity and listeners, shows the cover, starts
 * playback through the lazily built manager, and starts a delayed loading indicator. Player
 * callbacks then hide the cover, loading and error views once playback really starts, or show a
 * retryable error. Lifecycle events of the activity drive pause, resume and release. play should
 * run before pauseVideo, playVideo or seekTo, because the manager is built on first use with
 * whatever activity is set then.
 */
package com.beldanex.fans.biz.mediadetail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.activity.ComponentActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope

import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.biz.commonerror.ErrorType
import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import databinding.VideoPlayViewBinding

import player.PlayerListener

import media.MediaSource

/**
 * 视频播放view，起到转换的作用，负责view的初始化，并隐藏自己的FansPlayerManager，
 * 每个页面只要调用传入播放数据即可完成播放
 */
class VideoPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = 0, defStyleRes: Int? = 0
) : FrameLayout(context, attrs, defStyleAttr ?: 0, defStyleRes ?: 0) {

  /**
   * 实际player，主要处理播放相关能力，同时适配页面生命周期
   */
  private val playerManagerLazy = lazy { initPlayerManager() }

  /**
   * The first call builds the manager once, and later calls reuse it.
   */
  private fun getPlayerManager() = playerManagerLazy.value

  fun initPlayerManager(): FansPlayerManager {
    // If play has not set the activity yet, the top activity from the stack manager is used
    // instead, and no lifecycle observer is registered below.
    val playerManager = FansPlayerManager.Builder().setActivity(
      activity ?: (ActivityStackManager.getInstance().getTopActivity())
    ).setContainer(binding.playerContainer).setFillScreen(true).build()

    playerManager.setPlayerListener(object : PlayerListener {
      override fun onStart() {}

      override fun onRealStart() {
        // Hides the overlays 500 ms after real start, and cancels any loading indicator still
        // pending.
        binding.cover.postDelayed({
          loadingJob?.cancel()
          binding.loadingView.isVisible = false
          binding.errorView.visible(View.GONE)
          binding.cover.isVisible = false
        }, 500)
        activity?.let {
          // The listener runs on the activity's lifecycle scope, so it is skipped when the
          // activity is null.
          it.lifecycleScope.launch {
            realStartListener?.invoke()
          }

        }
      }

      override fun onProgressUpdate(position: Long, duration: Long) {
        binding.progressBar.progress = position.toInt()
        binding.progressBar.max = duration.toInt()
        progressListener?.invoke(position, duration)
      }

      override fun onPause() {}

      override fun onPrepared() {}

      override fun onComplete() {}

      // The UI changes run in a coroutine on the activity's lifecycle scope, so nothing is shown
      // when the activity is null.
      override fun onError(errCode: Int, errMsg: String?) {
        activity?.let {
          it.lifecycleScope.launch {
            loadingJob?.cancel()
            binding.loadingView.isVisible = false
            binding.errorView.showButton(true)
            binding.errorView.setStyle(ErrorType.Style.LOAD_FAILED)
            binding.errorView.visible(View.VISIBLE)
            // Retrying restarts the loading indicator and replays the manager's current media.
            binding.errorView.setButtonClickListener {
              // 重试按钮
              startVideoLoading()
              getPlayerManager().play(playerManager.currentMediaInfo())
              binding.errorView.isVisible = false
            }

          }

        }

      }
    })

    // 适配生命周期
    activity?.let {
      // Registered only once, when the manager is first built, and tied to that activity's
      // lifecycle.
      it.lifecycle.addObserver(LifecycleEventObserver { source, event ->
        when (event) {
          Lifecycle.Event.ON_PAUSE -> {
            getPlayerManager().pause()
          }

          Lifecycle.Event.ON_RESUME -> {
            if (!paused) {
              getPlayerManager().resume()
            }
          }

          // On destroy the player is stopped and released, so it cannot be reused afterwards.
          Lifecycle.Event.ON_DESTROY -> {
            getPlayerManager().stop()
            getPlayerManager().release()
          }

          else -> {}
        }
      })
    }
    return playerManager
  }

  var activity: ComponentActivity? = null

  var hasPlayableMedia = false

  private var progressListener: ((Long, Long) -> Unit)? = null

  private var realStartListener: (() -> Unit)? = null

  val binding: VideoPlayViewBinding

  var playMediaInfo: MediaSource? = null

  // 由 pauseVideo() 置为 true
  private var paused: Boolean = false

  /**
   * Shows the loading view only if playback has not started or failed within DEBOUNCE_DELAY. With
   * 2000 ms, a start at 800 ms plus the 500 ms post cancels this job at 1300 ms, so the view never
   * shows. No job is created when the activity is null.
   */
  private fun startVideoLoading() {
    loadingJob?.cancel()
    loadingJob = activity?.let {
      it.lifecycleScope.launch(Dispatchers.Main) {
        delay(DEBOUNCE_DELAY)
        if (isActive) {
          binding.loadingView.isVisible = true
        }
      }
    }
  }

  private var loadingJob: Job? = null

  init {
    // Inflates the layout and attaches it to this view, so the views exist before any other method
    // runs.
    binding = VideoPlayViewBinding.inflate(LayoutInflater.from(context), this, true)
  }

  fun pauseVideo() {
    paused = true
    getPlayerManager().pause()
  }

  fun playVideo() {
    paused = false
    getPlayerManager().resume()
  }

  fun seekTo(progress: Int) {
    getPlayerManager().seekTo(progress)
  }

  fun play(
    activity: ComponentActivity,
    playMediaInfo: MediaSource,
    showProgress: Boolean = false,
    realStartListener: (() -> Unit)? = null,
    progressListener: ((Long, Long) -> Unit)? = null
  ) {
    hasPlayableMedia =
      playMediaInfo.highQualityUrl
        .isNullOrEmpty() && playMediaInfo.middleQualityUrl
        .isNullOrEmpty() && !playMediaInfo.lowQualityUrl.isNullOrEmpty()
    this.playMediaInfo = playMediaInfo
    this.activity = activity
    this.realStartListener = realStartListener
    this.progressListener = progressListener

    if (showProgress) {
      binding.progressBar.isVisible = true
    }
    binding.progressBar.progress = 0;
    // The cover is loaded with Glide only when a cover URL is present and hasPlayableMedia is
    // false.
    if (!hasPlayableMedia && !playMediaInfo.coverUrl.isNullOrEmpty()) {
      binding.cover.isVisible = true
      Glide.with(binding.cover.context)
        .load(playMediaInfo.coverUrl)
        .into(binding.cover)
    }

    // The activity is assigned above first, so a manager built by this call uses it and observes
    // its lifecycle.
    getPlayerManager().play(this.playMediaInfo)
    startVideoLoading()
  }


  companion object {
    private val DEBOUNCE_DELAY = 2000L
  }

}
