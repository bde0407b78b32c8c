/*
 * Keeps one lazily built, process-wide wrapper around the MPSync client in step with app lifecycle
 * and login state. The constructor runs setup with the application context. Setup initializes
 * MPSync, subscribes to foreground and background events and to member login and logout, and marks
 * the object ready. It then reads a session id on a background coroutine and logs in on the main
 * thread. Every public method does nothing until ready is set, and business handlers are
 * registered per id, with a message acknowledged only if some handler returns true.
 */
package com.beldanex.fans.foundation.sync

import android.app.Application
import android.text.TextUtils
import com.alipay.mobile.common.logging.api.LoggerFactory
import com.alipay.mobile.rome.longlinkservice.ISyncCallback
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage
import com.beldanex.fans.basic.event.AppEvent
import com.beldanex.fans.basic.event.AppEventListener
import com.beldanex.fans.basic.event.AppEventManager
import com.beldanex.fans.basic.http.DefaultHttpBizCodeHandler
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.member.DefaultMemberService
import com.beldanex.fans.framework.service.member.User
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.logDebug
import com.mpaas.mas.adapter.api.MPLogger
import com.mpaas.mss.adapter.api.MPSync
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import member.MemberStateListener

class FansSync {

    companion object {
        // Singleton
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FansSync()
        }

        val instance by instanceLazy

        @JvmStatic
        @JvmName("getSyncInstance")
        fun getInstance() = instance

        private fun registerAppEvents(self: FansSync) {
            AppEventManager.getInstance().addListener(
                arrayOf(
                    AppEvent.Kind.enterBackground,
                    AppEvent.Kind.becomeActive
                ),
                self.appEventListener
            )
        }

        private fun loginWithSession(self: FansSync, sessionId: String) {
            self.login(sessionId)
        }

        private fun logoutSync(self: FansSync) {
            self.logout()
        }

        // Every part is passed to the callback; the message is reported once any part was handled.
        private fun onSyncMessage(
            block: Function1<SyncMessage2, Boolean>,
            message: SyncMessage
        ) {
            logDebug(Tag, "receive msg: $message, thread: ${Thread.currentThread().name}")
            val parts = SyncMessageParser.parse(message)
            // A null parse result skips the report, so the message is never acknowledged.
            if (parts != null) {
                // The flag latches at the first true. A part whose block throws counts as false
                // and does not stop later parts, so parts returning false, throwing, then true
                // still report the message exactly once.
                var handled = false
                for (part in parts) {
                    val result = kotlin.runCatching { block(part) }
                    if (!handled) {
                        handled = result.getOrNull() ?: false
                    }
                }
                if (handled) {
                    logDebug(Tag, "reportMsgReceived: ${message.id}")
                    MPSync.reportMsgReceived(message)
                }
            }
        }

        private fun onAppEvent(self: FansSync, event: AppEvent) {
            when (event.kind) {
                AppEvent.Kind.enterBackground -> {
                    self.setForeground(false)
                }
                AppEvent.Kind.becomeActive -> {
                    self.setForeground(true)
                }
                else -> {
                }
            }
        }

        private const val Tag = "FansSync"
    }

    /**
     * Volatile so the ready flag written in setup is seen by threads calling the public methods.
     */
    @Volatile
    private var ready = false

    /**
     * Keeps the callback per bizId; registering the same id again replaces the stored callback,
     * and unregisterBiz drops it.
     */
    private val bizCallbacks = ConcurrentHashMap<String, Any>()

    /**
     * Held in a field so the listener registered later in registerAppEvents is this one instance.
     */
    private val appEventListener = AppEventListener {
        onAppEvent(this@FansSync, it)
    }

    private val userListener = object : MemberStateListener {
        override fun onLogout(user: User?) {
            // Logout work is handed to ThreadUtils.post rather than run on the listener's calling
            // thread.
            ThreadUtils.post {
                logoutSync(this@FansSync)
            }
        }

        override fun onUserInvalid(user: User?) {
            ThreadUtils.post {
                logoutSync(this@FansSync)
            }
        }

        override fun onLogin(user: User?) {
            ThreadUtils.post {
                // With no session id available, login is skipped and the sync user stays as it
                // was.
                val sessionId = DefaultHttpBizCodeHandler.getValueFromMTop(key = "sessionId")
                if (sessionId != null) {
                    loginWithSession(this@FansSync, sessionId)
                }
            }
        }
    }

    init {
        setup(AppContextHolder.getApplication())
    }

    fun setup(application: Application?) {
        // A null application leaves ready false, so every later public call is a no-op.
        if (application == null) return
        if (ready) {
            return
        }
        MPSync.setup(application)
        MPSync.initialize(application)
        ThreadUtils.post { registerAppEvents(this) }
        DefaultMemberService.getInstance().registerListener(userListener)
        // Ready must be set before setForeground, or that call would return early on its own
        // guard.
        ready = true
        setForeground(true)
        // The session lookup runs off the main thread, and any exception it throws goes to
        // SetupErrorHandler instead of crashing.
        CoroutineScope(Dispatchers.Default).launch(SetupErrorHandler) {
            val sessionId = DefaultHttpBizCodeHandler.getValueFromMTop(key = "sessionId")
            withContext(Dispatchers.Main) {
                if (sessionId != null) {
                    loginWithSession(this@FansSync, sessionId)
                }
            }
        }
    }

    fun registerBiz(bizId: String, block: (SyncMessage2) -> Boolean) {
        // Calls made before setup are dropped, not queued, so the biz never receives messages.
        if (!ready) return
        val callback = ISyncCallback {
            onSyncMessage(block, it)
        }
        MPSync.registerBiz(bizId, callback)
        bizCallbacks.put(bizId, callback)
    }

    fun unregisterBiz(bizId: String) {
        if (!ready) return
        MPSync.unregisterBiz(bizId)
        bizCallbacks.remove(bizId)
    }

    fun login(sessionId: String) {
        if (!ready) return
        logDebug(
            Tag,
            "loginIn , userId: ${LoggerFactory.getLogContext().userId}"
        )
        // The session id is passed on only when the log context already holds a non-empty userId;
        // otherwise the login is ignored.
        if (!TextUtils.isEmpty(LoggerFactory.getLogContext().userId)) {
            MPSync.updateUserInfo(sessionId)
        }
    }

    fun logout() {
        if (!ready) return
        logDebug(
            Tag,
            "loginOut"
        )
        MPSync.clearUserInfo()
    }

    fun setForeground(foreground: Boolean) {
        if (!ready) return
        if (foreground) {
            MPSync.appToForeground()
        } else {
            MPSync.appToBackground()
        }
    }

    /**
     * Turns an uncaught setup failure into an "exception" event holding the full stack trace, the
     * message (empty when null), result "-1" and the setup note.
     */
    private object SetupErrorHandler : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            exception.printStackTrace(printWriter)
            printWriter.flush()
            val params = mutableMapOf(
                "errorTrace" to stringWriter.toString(),
                "msg" to (exception.message ?: "")
            )
            params["result"] = "-1"
            params["note"] = "FansSync.setup"
            MPLogger.event(
                "exception",
                "exception",
                params
            )
            // The writer is closed only after the trace string was copied into params.
            printWriter.close()
        }
    }
}
