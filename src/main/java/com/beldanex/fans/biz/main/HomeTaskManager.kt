/*
 * Runs a one-time batch of post-launch work once the home screen is ready. Two triggers feed
 * postHomeTasks: a local broadcast receiver that waits for the page-finished notification of the
 * index URI, and triggerHomeTasks called with a non-zero tab. postHomeTasks moves the call onto
 * the main thread, and runHomeTasks uses the finished flag so that only the first trigger does any
 * work. That work records monitor stages, starts an IO coroutine whose failures become tracked
 * events, and then runs the remaining steps on main. registerReceiver must be called before
 * runHomeTasks, because runHomeTasks unregisters the receiver through a non-null assertion.
 */
package com.beldanex.fans.biz.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.annotation.MainThread
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.beldanex.base.dyso.DynamicSo
import com.beldanex.base.dyso.DynamicSoDownloader
import com.beldanex.fans.basic.device.DeviceScore
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.login.LoginUtils
import com.beldanex.fans.foundation.attribute.Attribute
import com.beldanex.fans.foundation.security.ApdidManager
import com.beldanex.fans.monitor.Monitor
import com.beldanex.fans.preload.LaunchOptimization
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.H5OnlineManager
import com.beldanex.fans.util.MpaasConfigManager
import com.beldanex.fans.util.trackEventVarargs

import startup.PushStarter

import java.net.URI

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object HomeTaskManager {

    /**
     * Set on the first runHomeTasks call and never reset, so the home tasks run at most once per
     * process.
     */
    private var finished = false
    /**
     * Stops repeated registerReceiver calls from registering a second receiver.
     */
    private var registered = false
    private var receiver: BroadcastReceiver? = null

    @MainThread
    fun registerReceiver() {
        if (registered) {
            return
        }
        registered = true
        receiver = PageFinishedReceiver()
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).registerReceiver(receiver!!, IntentFilter("NEBULANOTIFY_page_finished"))
    }

    /**
     * Can be called from any thread; the work always ends up on main, so the finished flag is only
     * read and written there.
     */
    fun postHomeTasks(pageName: String) {
        if (!ThreadUtils.isMainThread()) {
            ThreadUtils.getMainHandler().post {
                runHomeTasks(pageName)
            }
            return
        }
        runHomeTasks(pageName)
    }

    @MainThread
    private fun runHomeTasks(pageName: String) {
        if (finished) {
            return
        }

        // Set before any work starts, so a broadcast and a tab trigger that arrive together still
        // run the tasks only once.
        finished = true
        LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(receiver!!)

        Monitor.recordStage(Monitor.Stage.PAGE_LOAD, pageName)
        Monitor.recordStage(Monitor.Stage.H5_ON_LOAD, pageName)
        Monitor.finishPage(pageName)

        // The CoroutineExceptionHandler companion key makes this element the context's exception
        // handler, so an exception in the IO block is reported as a tracked event.
        val handler = HomeTaskErrorHandler(CoroutineExceptionHandler)
        // A fresh MainScope is created here and not kept, so nothing cancels this job; the block
        // runs on IO while the steps below carry on at once on main.
        MainScope().launch(Dispatchers.IO + handler) {
            if (LaunchOptimization.isStartupPushDelayEnabled()) {
                PushStarter.initialize(AppContextHolder.getContext())
            }
            ApdidManager.requestAllTokens()
            Attribute.report()
        }

        DynamicSo.updateEnableStatus()
        DynamicSoDownloader.ensureSoExist()
        DeviceScore.reportLaunchTime()
        if (LoginUtils.isLoginEnabled()) {
            LoginUtils.loadLoginConfig()
        }
        MpaasConfigManager.tryChangeGatewayConfig(AppContextHolder.getContext())
    }

    private class HomeTaskErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            trackEventVarargs("HomeTaskManager", mapOf("error" to exception.toString()))
        }
    }

    @JvmStatic
    fun triggerHomeTasks(currentTab: Int) {
        // Tab 0 is left to the page-finished broadcast; any other tab starts the tasks at once
        // with an empty page name.
        if (currentTab == 0) {
            return
        }
        postHomeTasks("")
    }

    private class PageFinishedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val urlStr = intent.getStringExtra("url")
            if (urlStr.isNullOrEmpty()) {
                return
            }
            val uri = try {
                URI(urlStr)
            } catch (e: Exception) {
                return
            }

            // Only the index page triggers the tasks; after posting, the receiver removes itself
            // so later page broadcasts are ignored.
            if (H5OnlineManager.isIndexUri(uri)) {
                HomeTaskManager.postHomeTasks(urlStr)
                LocalBroadcastManager.getInstance(AppContextHolder.getContext()).unregisterReceiver(this)
            }
        }
    }
}
