/*
 * Runs a full-screen cloud game session. The activity builds a game surface with a status overlay
 * on top, starts the session from the launching intent's data, and reacts to LiveData events from
 * CloudGameViewModel. SDK codes drive display setup, stream start and the end of loading, while
 * game events drive the queue display and exit. The SDK core manager is paused and resumed with
 * the activity, and every exit goes through finishGame.
 */
package com.beldanex.fans.biz.boyu

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.cloudgame.ACGGamePaaSService
import com.alibaba.cloudgame.service.model.CGHid
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.ViewUtils
import report.ArEventReporter

class CloudGameActivity : AppCompatActivity() {
    private var contentLayout: FrameLayout? = null
    private val viewModel: CloudGameViewModel by viewModels()
    private var stateView: CloudGameStateView? = null


    /**
     * Every exit path ends here; the caller gets RESULT_OK even after an error, with the bundle's
     * extras attached only when one is given.
     */
    private fun finishGame(bundle: Bundle? = null) {
        runCatching {
            // An error code takes priority over the last game state code; if both are absent, an
            // empty string is logged.
            val code = viewModel.errorEvents.value?.code ?: viewModel.stateEvents.value?.code
            ArEventReporter.logEvent("boyu_native_cg_exit", mapOf("code" to (code ?: "")))
        }
        // Both the report and the SDK stop are wrapped in runCatching so that a failure in either
        // still lets the result be set and the activity finish.
        runCatching {
            val coreManager = ACGGamePaaSService.getCoreManager()
            coreManager.stop()
        }
        if (bundle != null) {
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_OK)
        }
        finish()
        // Zero means no enter animation for the screen being returned to; only the exit animation
        // plays.
        overridePendingTransition(0, R.anim.activity_land_back_exit)
    }

    private fun observeViewModel() {
        viewModel.stateEvents.observe(this) { event ->
            // Numeric codes come from the cloud game SDK, the others are game events
            when (event.code) {
                "103010" -> {
                    val cgCoreManager = ACGGamePaaSService.getCoreManager()
                    cgCoreManager.initDisplayInfo(this@CloudGameActivity)
                    stateView?.showBitrateChoice()
                }

                "201010" -> {
                    val cgCoreManager = ACGGamePaaSService.getCoreManager()
                    // The stream is rendered into contentLayout, and touch HID input is enabled
                    // only after the start call.
                    cgCoreManager.start(this@CloudGameActivity, contentLayout)
                    val cgControllerManager = ACGGamePaaSService.getControllerManager()
                    cgControllerManager.setHidConfig(CGHid.HID_TOUCH.desc, true)
                }

                "2701040" -> {
                    stateView?.finishLoading()
                }

                "game_scene_loaded" -> {
                    stateView?.finishLoading()
                }
                "game_exit" -> {
                    finishGame(event.extras)
                }

                "game_queue" -> {
                    stateView?.showQueueView(
                        event.extras?.getString(
                            "usersBefore").orEmpty(), event.msg.orEmpty()
                    )
                }

                "game_queue_finished" -> {
                    // The view's callback tells the view model that the queue is done, so the next
                    // step stays with the view model.
                    stateView?.showQueueFinished {
                        viewModel.prepareGame()
                    }
                }
            }
        }
        viewModel.errorEvents.observe(this) { event ->
            stateView?.let {
                // Falls back to a generic string resource when the error event or its message is
                // null.
                val tips = event?.msg ?: getString(R.string.fans_common_error_tips)
                it.showError(tips)
            }
        }
        viewModel.networkQuality.observe(this) {
            // Relies on the delay value having at least two elements: index 0 is the state and
            // index 1 is the value shown.
            stateView?.networkDelayState = it[0]
            stateView?.networkDelayValue = it[1]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootLayout = FrameLayout(this)
        setContentView(rootLayout)
        contentLayout = FrameLayout(this)
        // -1 equals MATCH_PARENT, so the game surface fills the root.
        rootLayout.addView(contentLayout, FrameLayout.LayoutParams(-1, -1))
        // Added after contentLayout, so FrameLayout draws the overlay above the game surface.
        stateView = CloudGameStateView(this).apply {
            bitrateChangedListener = {
                viewModel.setBitrate(it)
            }
            onExitGame = {
                val errorEvent = viewModel.errorEvents.value
                // With no current error, the extras stay null and finishGame sets a plain result.
                val extras = errorEvent?.let {
                    Bundle().apply {
                        putString("cgCode", it.code)
                        putString("cgMsg", it.msg)
                    }
                }
                finishGame(extras)
            }
        }
        stateView?.let {
            rootLayout.addView(
                it, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
        ViewUtils.setupWindow(this)
        observeViewModel()
        viewModel.prepare(intent?.data)
    }

    override fun onPause() {
        super<AppCompatActivity>.onPause()
        val coreManager = ACGGamePaaSService.getCoreManager()
        coreManager.pause()
    }

    override fun onResume() {
        super<AppCompatActivity>.onResume()
        hideSystemUi()
        val coreManager = ACGGamePaaSService.getCoreManager()
        coreManager.resume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super<AppCompatActivity>.onWindowFocusChanged(hasFocus)
        hideSystemUi()
    }

    private fun hideSystemUi() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets content extend into the display cutout area on API 28 and above.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Reassigning the same attributes object makes the window apply the changed cutout
            // mode.
            window.attributes = window.attributes
        }
    }

    override fun onBackPressed() {
        finishGame()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val controllerManager = ACGGamePaaSService.getControllerManager()
        controllerManager.defaultTouchEvent(event)
        // The touch goes to the cloud game controller first, and then normal activity handling
        // still runs.
        return super.onTouchEvent(event)
    }
}
