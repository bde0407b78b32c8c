/*
 * Shows a guide popup above the home tab bar once the home page has loaded. initPopGuide watches
 * the load flag, tryShowPopConfig pulls one widget for the TOUCH_CODE booth over RPC on a
 * background dispatcher, and showPopup builds either a full-width banner or an arrowed bubble and
 * attaches it to the activity's decor view. While the guide is showing, a member logout listener
 * and a local broadcast receiver are registered, and dismiss releases both and removes the view.
 * Show, click and close events go through reportFatigue under one eventId per manager, each in its
 * own lifecycle-bound coroutine whose handler only logs failures.
 */
package com.beldanex.fans.biz.main.bottom

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Point
import android.graphics.Shader
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.coroutineScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.basic.util.ViewUtils
import com.beldanex.fans.biz.main.PageLoadFinishedWatcher
import com.beldanex.fans.foundation.exception.BusinessLogicException
import com.beldanex.fans.foundation.member.DefaultMemberService
import com.beldanex.fans.framework.service.member.User
import com.beldanex.fans.uiwidget.ArrowDrawable
import com.beldanex.fans.uiwidget.popup.IconTextButtonTipsBannerView
import com.beldanex.fans.uiwidget.popup.IconTextButtonTipsPopupView
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.logError
import com.beldanex.kui.DensityUtils
import com.beldanex.kui.PopupHelper
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.TouchService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.request.TouchPullRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.touch.request.TouchUserEventRecordRequest
import com.mpaas.mas.adapter.api.MPLogger
import com.beldanex.fans.util.ServiceLocator
import common.LoginState
import com.beldanex.fans.foundation.storage.KvStorage
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import member.MemberListener
import com.beldanex.fans.foundation.logger.SpmTracker
import com.beldanex.fans.framework.NativeResult
import java.util.UUID

/**
 * Every coroutine it starts runs in lifecycle.coroutineScope, so pending fetches and reports are
 * cancelled when the lifecycle is destroyed. referView supplies the context for the guide views
 * and the window position the popup is anchored to.
 */
class TabUgcGuideManager(val lifecycle: Lifecycle, private val referView: HomeTabBar) {

    /**
     * Generated once per manager, so the SHOW, CLICK and CLOSE records for a displayed guide all
     * carry the same id.
     */
    private val eventId = UUID.randomUUID().toString()
    private var guideView: View? = null
    /**
     * Set before the popup is shown and never cleared, so reportFatigue can still read the widget
     * code after dismiss has run.
     */
    private var popupConfig: PopupConfig? = null
    /**
     * Non-null only between registration and dismiss; dismiss nulls it so a second call does not
     * remove the listener again.
     */
    private var logoutListener: MemberListener? = null

    private var localReceiver: BroadcastReceiver? = null

    // Waits for the home page to finish loading before fetching the guide
    fun initPopGuide() {
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss(false)
        })
        // Every true emission starts a new fetch; false values are ignored.
        lifecycle.coroutineScope.launch {
            PageLoadFinishedWatcher.getHomeLoaded().collect {
                if (it) tryShowPopConfig()
            }
        }
    }

    private fun tryShowPopConfig() {
        // Runs off the main thread because fetchPopupConfig makes a blocking RPC. A
        // BusinessLogicException or any other failure is caught by PopConfigErrorHandler and only
        // logged, so nothing is shown.
        lifecycle.coroutineScope.launch(Dispatchers.Default + PopConfigErrorHandler()) {
            // Users who are not logged in or not real-name verified never reach the RPC.
            if (!LoginState.isLogin()) return@launch
            if (!LoginState.getCurrentUser().isRealNameVerified) return@launch
            val config = fetchPopupConfig()
            popupConfig = config
            // View creation and registration happen on the main thread, and the listener and
            // receiver are added only when a config exists, so otherwise dismiss has nothing to
            // release.
            withContext(Dispatchers.Main.immediate) {
                if (config != null) {
                    dismiss(false)
                    showPopup(config)
                    addLogoutListener()
                    addLocalBroadcastReceiver()
                }
            }
        }
    }

    private fun addLocalBroadcastReceiver() {
        localReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Any intent matching ACTION closes the guide with fromClose false, so no CLOSE
                // event is reported; the intent contents are ignored.
                lifecycle.coroutineScope.launch(Dispatchers.Main.immediate + ReceiverErrorHandler()) {
                    dismiss(false)
                }
            }
        }
        // Registered with the application context, so it stays registered until dismiss
        // unregisters it.
        LocalBroadcastManager.getInstance(AppContextHolder.context).registerReceiver(localReceiver!!, IntentFilter(ACTION))
    }

    private fun addLogoutListener() {
        val listener: MemberListener = object : MemberListener {
            override fun onLogout(user: User?) {
                super.onLogout(user)
                // Logout also closes the guide without a CLOSE report.
                lifecycle.coroutineScope.launch(Dispatchers.Main.immediate + LogoutErrorHandler()) {
                    dismiss(false)
                }
            }
        }
        logoutListener = listener
        DefaultMemberService.getInstance().registerListener(listener)
    }

    /**
     * fromClose separates the user's close button, which reports CLOSE, from dismissal by
     * click-through, logout or broadcast. The listener and receiver are released before the view
     * is removed, and each is nulled so a repeated call skips them.
     */
    private fun dismiss(fromClose: Boolean) {
        if (fromClose) reportFatigue("CLOSE")
        logoutListener?.let {
            DefaultMemberService.getInstance().unregisterListener(it)
            logoutListener = null
        }
        localReceiver?.let {
            LocalBroadcastManager.getInstance(AppContextHolder.context).unregisterReceiver(localReceiver!!)
            localReceiver = null
        }
        DensityUtils.removeFromParent(guideView)
    }

    /**
     * Called after dismiss; that leaves popupConfig intact, so the CLICK report still has a widget
     * code.
     */
    private fun openJumpUrl(view: View, url: String) {
        reportFatigue("CLICK")
        val activity = ViewUtils.getActivity(view)
        PopUpWebViewActivity.start(activity, url)
    }

    // Reports a guide event (SHOW / CLICK / CLOSE) to the touch service
    private fun reportFatigue(fatigueType: String) {
        // Nothing is reported when no config has been loaded.
        popupConfig?.widgetCode ?: return
        // The caller does not wait: the result is only logged and failures go to
        // FatigueErrorHandler.
        lifecycle.coroutineScope.launch(Dispatchers.Default + FatigueErrorHandler()) {
            val touchService = ServiceLocator.getInstance().getService(TouchService::class.java)
            val recordRequest = TouchUserEventRecordRequest()
            recordRequest.boothCode = TOUCH_CODE
            recordRequest.widgetCode = popupConfig?.widgetCode ?: ""
            recordRequest.eventType = fatigueType
            recordRequest.eventId = eventId
            val begin = System.currentTimeMillis()
            val recordResponse = touchService.recordUserEvent(recordRequest)
            logDebug(TAG, "$fatigueType fatigueRpc 耗时 ${System.currentTimeMillis() - begin} ms")
            if (recordResponse.recordResult) {
                logDebug(TAG, "uuid-- $eventId  $fatigueType 的疲劳度上报成功！")
            } else {
                logError(TAG, "uuid-- $eventId  $fatigueType 的疲劳度上报失败！")
            }
        }
    }

    /**
     * Blocking, so callers must run it off the main thread. A status other than 10000 throws
     * BusinessLogicException with the server's code and message; a success with no widget or no
     * widgetDefine returns null, and then nothing is shown.
     */
    private fun fetchPopupConfig(): PopupConfig? {
        val rpcService = ServiceLocator.getInstance().getService(TouchService::class.java)
        val touchPullRequest = TouchPullRequest()
        touchPullRequest.booths = listOf(TOUCH_CODE)
        touchPullRequest.screenWidth = ScreenUtils.getScreenWidth(AppContextHolder.context)
        touchPullRequest.screenHeight = ScreenUtils.getScreenHeight(AppContextHolder.context)
        val begin = System.currentTimeMillis()
        val pullResponse = rpcService.pull(touchPullRequest)
        logDebug(TAG, "Rpc 耗时 ${System.currentTimeMillis() - begin} ms")
        if (pullResponse.bizStatusCode == NativeResult.BIZ_STATUS_CODE_SUCCESS) {
            val widgets = pullResponse.booths[TOUCH_CODE]?.widgets
            // Only the first widget of the booth is used.
            val widget = widgets?.firstOrNull() ?: return null
            val widgetDefine = widget.widgetDefine ?: return null
            // Missing text fields become empty strings, so the config built here carries no nulls
            // from the widget.
            val widgetCode = widget.widgetCode ?: ""
            val solutionId = widget.solutionId ?: ""
            val unitId=widget.unitId ?: ""
            // Any widgetType other than BANNER, including null, selects the bubble layout; a
            // widget of type BUBBLE without renderConfig gives isBanner false and bubbleType TEXT.
            val isBanner=widget.widgetType=="BANNER"
            val title = widgetDefine.title ?: ""
            val tips = widgetDefine.subTitle ?: ""
            val iconUrl = widgetDefine.mediaList?.firstOrNull()?.mediaUrl ?: ""
            val link = widgetDefine.linkList?.firstOrNull()
            // Only the first link is used; without one the button gets a fixed default label and
            // an empty URL.
            val btnLabel = link?.linkLabel ?: "去看看"
            val btnUrl = link?.linkUrl ?: ""
            val bubbleType = widget.renderConfig?.bubbleType ?: "TEXT"
            val config = PopupConfig(
                widgetCode,
                solutionId,
                unitId,
                isBanner,
                title,
                tips,
                iconUrl,
                btnLabel,
                btnUrl,
                bubbleType,
                "top"
            )
            logDebug(TAG, "PopupConfig-- $config")
            return config
        } else {
            throw BusinessLogicException(pullResponse.bizStatusCode.toInt(), pullResponse.bizStatusMessage)
        }
    }

    @SuppressLint("ResourceType")
    private fun showPopup(popupConfig: PopupConfig) {
        // Skips showing when the lifecycle is destroyed or not yet created, such as when the RPC
        // returns after the screen has closed.
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) return
        if (lifecycle.currentState == Lifecycle.State.INITIALIZED) return
        // The banner takes a button label and URL, while the bubble takes the bubble type instead.
        // In both, the jump path dismisses without CLOSE and then reports CLICK through
        // openJumpUrl, and the close path reports CLOSE.
        if (popupConfig.isBanner) {
            guideView = IconTextButtonTipsBannerView(referView.context).also {
                it.setTitle(popupConfig.title)
                it.setTips(popupConfig.tips)
                it.setIconUrl(popupConfig.iconUrl)
                it.setBtnLabel(popupConfig.btnLabel)
                it.setBtnUrl(popupConfig.btnUrl)
                it.jumpListener = View.OnClickListener { view ->
                    dismiss(false)
                    SpmTracker.click(view, CLICK_RELATE, buildTrackParams(popupConfig))
                    openJumpUrl(view,popupConfig.btnUrl)
                }
                it.closeListener = View.OnClickListener { view ->
                    dismiss(true)
                    SpmTracker.click(view, CLICK_CLOSE, buildTrackParams(popupConfig))
                }
            }
        } else {
            guideView = IconTextButtonTipsPopupView(referView.context).also {
                it.setTitle(popupConfig.title)
                it.setTips(popupConfig.tips)
                it.setIconUrl(popupConfig.iconUrl)
                it.setBubbleType(popupConfig.bubbleType)
                it.jumpListener = View.OnClickListener { view ->
                    dismiss(false)
                    SpmTracker.click(view, CLICK_RELATE, buildTrackParams(popupConfig))
                    openJumpUrl(view,popupConfig.btnUrl)
                }
                it.closeListener = View.OnClickListener { view ->
                    dismiss(true)
                    SpmTracker.click(view, CLICK_CLOSE, buildTrackParams(popupConfig))
                }
            }
        }
        val activity = ViewUtils.getActivity(referView)
        // The popup is attached only when the decor view is a FrameLayout.
        val content = activity?.window?.decorView as? FrameLayout
        if (content != null) {
            val screenWidth = ScreenUtils.getScreenWidth(AppContextHolder.context)
            val startColor = if (popupConfig.isBanner) "#333333" else "#FFFFEAC2"
            val endColor = if (popupConfig.isBanner) "#333333" else "#FFFFD891"
            // The gradient runs horizontally across half the screen width in pixels and is clamped
            // beyond it; on a 1080 px screen it spans x from 0 to 540. For a banner the start and
            // end colours are equal, so the fill is flat.
            val gradient = LinearGradient(0f, 0f, screenWidth / 2f, 0f, Color.parseColor(startColor), Color.parseColor(endColor), Shader.TileMode.CLAMP)
            // A banner has no arrow and sits dp(10) above the tab bar; a bubble has a dp(12) arrow
            // and sits at the tab bar's top edge. The arrow height is also used as bottom padding
            // so the content clears the arrow.
            val arrowHeight = if (popupConfig.isBanner) 0 else DensityUtils.dp(12)
            val yDistance = if (popupConfig.isBanner) DensityUtils.dp(10) else 0
            val arrowDrawable = ArrowDrawable().also {
                it.setShader(gradient)
                it.curved = true
                it.direction = ArrowDrawable.ArrowDirection.DOWN
                it.arrowHeight = arrowHeight.toFloat()
                it.arrowWidth = DensityUtils.dp(12).toFloat()
                it.radius = DensityUtils.dp(8).toFloat()
            }
            // Posted so the tab bar has been laid out and getLocationInWindow returns its real
            // position.
            referView.post {
                val tabBarLocation = IntArray(2)
                referView.getLocationInWindow(tabBarLocation)
                // On a 1080 px screen with the tab bar top at 2000, x is 540 and y is 2000 for a
                // bubble, or 2000 minus dp(10) for a banner.
                val showPoint = Point(screenWidth / 2, tabBarLocation[1] - yDistance)
                guideView!!.setPadding(0, 0, 0, arrowHeight)
                // The banner fills the width inside dp(10) side margins; the bubble wraps its
                // content and is centred.
                val layoutParams = FrameLayout.LayoutParams(if (popupConfig.isBanner) MATCH_PARENT else WRAP_CONTENT, WRAP_CONTENT)
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL
                layoutParams.setMarginStart(if (popupConfig.isBanner) DensityUtils.dp(10) else 0)
                layoutParams.setMarginEnd(if (popupConfig.isBanner) DensityUtils.dp(10) else 0)
                PopupHelper.show(content, guideView!!, layoutParams, referView.context, showPoint, arrowDrawable)
                // Exposure is tracked separately for the container, close and relate targets, all
                // with the same parameters.
                SpmTracker.expose(content, EXPOSE_CONTAINER, buildTrackParams(popupConfig))
                SpmTracker.expose(content, EXPOSE_CLOSE, buildTrackParams(popupConfig))
                SpmTracker.expose(content, EXPOSE_RELATE, buildTrackParams(popupConfig))
            }
        }
        // Records this widget code as shown. This write and the SHOW report run at once, before
        // the posted block attaches the view.
        val store = KvStorage.getStore("ugc_guide_status")
        store.put(popupConfig.widgetCode, "1")
        reportFatigue("SHOW")
    }

    /**
     * Shared by exposure and click tracking, so every event for one popup carries the same booth,
     * widget code, guide type, solution id and unit id.
     */
    private fun buildTrackParams(popupConfig: PopupConfig): Map<String, String> {
       return mapOf(
            "booth_code" to TOUCH_CODE,
            "activtiy_id" to popupConfig.widgetCode,
            "guide_type" to (if (popupConfig.isBanner) BANNER else BUBBLE),
            "solution_id" to popupConfig.solutionId,
            "unit_id" to popupConfig.unitId
        )
    }

    /**
     * Each of these handlers only logs the exception message. Installed on a launch in
     * lifecycle.coroutineScope, it keeps an uncaught exception from crashing the app.
     */
    private class PopConfigErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            MPLogger.error("ugcGuide", exception.message)
        }
    }

    private class FatigueErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            MPLogger.error("ugcGuide", exception.message)
        }
    }

    private class ReceiverErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            MPLogger.error("ugcGuide", exception.message)
        }
    }

    private class LogoutErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            MPLogger.error("ugcGuide", exception.message)
        }
    }

    /**
     * The close and relate codes are the same strings for exposure and click, so each target
     * reports both events under one code. TOUCH_CODE is the booth used both for pulling the widget
     * and for recording events.
     */
    companion object {
        private const val EXPOSE_CONTAINER = "a2811.b60313.c315392"
        private const val EXPOSE_CLOSE = "a2811.b60313.c315392.d334787"
        private const val EXPOSE_RELATE = "a2811.b60313.c315392.d341905"
        private const val CLICK_CLOSE = "a2811.b60313.c315392.d334787"
        private const val CLICK_RELATE = "a2811.b60313.c315392.d341905"
        private const val TOUCH_CODE = "TAB_UGC_ENTRANCE"
        private const val TAG = "UGC"
        private const val ACTION = "NEBULANOTIFY_show_tab_space_settle_guide"
        private const val BANNER = "BANNER"
        private const val BUBBLE = "BUBBLE"
    }
}
