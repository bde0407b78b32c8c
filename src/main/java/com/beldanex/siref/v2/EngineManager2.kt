/*
 * Builds and drives one engine session through a bridge object chosen at construction. The Builder
 * gathers factories and options. init wraps the factories for EngineLoader2 and picks
 * EngineBridgeObserver when PermanentEngineManager.isUnityReady() is true, EngineBridge otherwise.
 * It then registers two MessageManager handlers, one forwarding to bridge.sendMessage and one to
 * engineLoader.onEngineMessage. Callers then attach a view for rendering and touch, call setPid to
 * load a package and use sendMessage. Pause, resume and destroy reach the bridge either from a
 * supplied Lifecycle or from direct calls.
 */
package com.beldanex.siref.v2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Process
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.beldanex.siref.ArConfig
import com.beldanex.siref.EngineDelegate
import com.beldanex.siref.EngineFactories
import com.beldanex.siref.LogHub
import com.beldanex.siref.PermanentEngineManager
import com.beldanex.siref.Reporter
import com.beldanex.siref.RemoteServiceFactoryProduct
import com.beldanex.siref.Unzipper
import com.beldanex.siref.internal.EngineBridge
import com.beldanex.siref.internal.SessionBridge
import com.beldanex.siref.internal.EngineBridgeObserver
import com.beldanex.siref.internal.ReporterImpl
import com.beldanex.siref.internal.ZipUnpacker
import com.beldanex.siref.mock.CopyAssets
import com.beldanex.siref.mock.MockRemoteService
import com.beldanex.siref.v3.DisposeStateListener
import com.beldanex.siref.v3.MessageManager
import com.beldanex.siref.v3.SirefState

/**
 * The primary constructor is private; instances are made through the Builder-taking constructor,
 * normally via Builder.build().
 */
class EngineManager2 private constructor(
    val context: Context,
    private val useUnityProcess: Boolean,
    val unZipperFactory: () -> Unzipper,
    val remoteServiceFactory: () -> RemoteServiceFactoryProduct,
    val fileDownloaderFactory: () -> EngineDelegate,
    val reporterFactory: () -> Reporter,
    private val arConfig: ArConfig?,
    private val delegate: EngineCallback?,
    private val type: String,
    private val timeoutMs: Long,
    private val lifecycle: Lifecycle?
) {
    private var pid: String = ""
    /**
     * Shared by the loader and the bridge; init gives it one handler toward each of them.
     */
    private val messageHub = MessageManager()
    /**
     * Assigned once in init, before any handler or observer that uses it is registered.
     */
    private var engineLoader: EngineLoader2
    /**
     * True when the engine was already marked ready at construction; it also changes the pause
     * reason sent in onPause.
     */
    private var permanent: Boolean
    private var bridge: SessionBridge

    constructor(builder: Builder) : this(
        builder.context,
        builder.useUnityProcess,
        builder.unZipperFactory,
        builder.remoteServiceFactory,
        builder.fileDownloaderFactory,
        builder.reporterFactory,
        builder.arConfig,
        builder.delegate,
        builder.type,
        builder.timeoutMs,
        builder.lifecycle
    )


    init {
        LogHub.log(TAG, "EngineManager2 init, main processId=${Process.myPid()}, useUnityProcess=$useUnityProcess")
        // Each method calls its factory on every use, so with the Builder's default lambdas every
        // call yields a new object.
        val factories = object : EngineFactories {
            override fun unzipper(): Unzipper {
                return unZipperFactory()
            }

            override fun remoteService(): RemoteServiceFactoryProduct {
                return remoteServiceFactory()
            }

            override fun fileDownloader(): EngineDelegate {
                return fileDownloaderFactory()
            }

            override fun reporter(): Reporter {
                return reporterFactory()
            }
        }

        engineLoader = EngineLoader2(context, factories, delegate, timeoutMs, messageHub)

        // The readiness check runs only once, and the chosen bridge is kept for this manager's
        // whole life.
        permanent = PermanentEngineManager.isUnityReady()
        if (permanent) {
            LogHub.log(TAG, "常驻模式, Unity 进程不销毁")
            val state = SirefState(context, "EngineManager2-unity")
            // When the listener reports state 1, the loader is handed an Engine/onUnityReady
            // message directly; the same SirefState is passed to the observer bridge.
            state.addListener(object : DisposeStateListener {
                override fun onStateChanged(state: Int) {
                    if (state == 1) {
                        engineLoader.onEngineMessage("Engine", "onUnityReady", "")
                    }
                }
            })
            bridge = EngineBridgeObserver(context, type, messageHub, null, state)
        } else {
            LogHub.log(TAG, "普通模式，退出页面销毁 Unity 进程")
            bridge = EngineBridge(context, type, messageHub, null, true)
        }
        // Handlers are registered only after both bridge and engineLoader exist, since each lambda
        // calls into one of them.
        messageHub.setNativeForwarder { type, method, data ->
            bridge.sendMessage(type, method, data)
        }
        messageHub.setIncomingHandler { type, method, data ->
            engineLoader.onEngineMessage(type, method, data)
        }
        // Insight credentials are sent right after the bridge is built, and only when an ArConfig
        // was set.
        if (null != arConfig) {
            bridge.initInsight(arConfig.key, arConfig.name, arConfig.id)
        }
        // Without a Lifecycle, the owner must call onResume, onPause and destroy itself.
        if (null != lifecycle) {
            lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_RESUME -> onResume()
                        Lifecycle.Event.ON_PAUSE -> onPause()
                        // Destroy uses the manager's own context, not the lifecycle owner.
                        Lifecycle.Event.ON_DESTROY -> destroy(context)
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * 当生命周期依赖的 Activity 被销毁时，调用此方法销毁引擎
     */
    fun destroy(context: Context?) {
        LogHub.log(TAG, "EngineManager destroy")
        // The bridge is released before the loader's reporter is stopped.
        bridge.release(context)
        engineLoader.stopReporter()
    }

    /**
     * 向引擎发送信息
     */
    fun sendMessage(type: String, method: String, data: String) {
        // Routed through the loader rather than to the bridge directly.
        engineLoader.sendNativeMessage(type, method, data)
    }

    /**
     * 加载pid对应的引擎包
     */
    fun setPid(pid: String) {
        this.pid = pid
        // Each call starts a new package load, and the value is also kept in pid.
        engineLoader.loadPackage(pid)
    }

    fun onPause() {
        val activity = context as? Activity
        // The reason is non-empty only when the context is an Activity that is finishing:
        // "finishing_keep_alive" in permanent mode, "finishing" otherwise. An ordinary pause sends
        // an empty string.
        val reason = if (activity != null && activity.isFinishing) {
            if (permanent) {
                "finishing_keep_alive"
            } else {
                "finishing"
            }
        } else {
            ""
        }
        LogHub.log(TAG, "EngineManager2 bridge.sendMsgToEngine INNER_EVENT_ON_PAUSE $reason")
        bridge.sendMessage("LifeCycle", "ON_PAUSE", reason)
    }

    fun onResume() {
        bridge.sendMessage("LifeCycle", "ON_RESUME", "")
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachSurfaceView(container: FrameLayout) {
        // Each call adds another TextureView and replaces the container's touch listener.
        val textureView = TextureView(container.context)
        textureView.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                // A new Surface wraps the texture on every availability or size change and is
                // handed to the bridge; on destruction the bridge gets null instead.
                val surface = Surface(surfaceTexture)
                applySurface(surface)
            }

            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                val surface = Surface(surfaceTexture)
                applySurface(surface)
            }

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                applySurface(null)
                return true
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}
        })
        container.addView(textureView)
        // Every touch on the container is forwarded to the engine and consumed.
        container.setOnTouchListener { view: View?, motionEvent: MotionEvent -> dispatchMotionEvent(motionEvent) }
    }

    fun dispatchMotionEvent(event: MotionEvent): Boolean {
        bridge.sendTouchEvent(event)
        // Returning true consumes the event, so the container keeps receiving the rest of each
        // gesture.
        return true
    }

    private fun applySurface(surface: Surface?) {
        bridge.updateSurface(surface)
    }

    /**
     * Without any setter, build() uses ZipUnpacker, MockRemoteService, CopyAssets over the app's
     * assets and ReporterImpl. It has no ArConfig, callback or Lifecycle and uses an empty type.
     */
    class Builder(val context: Context) {
        internal var useUnityProcess = true
        internal var unZipperFactory: () -> Unzipper = { ZipUnpacker() }
        internal var remoteServiceFactory: () -> RemoteServiceFactoryProduct = { MockRemoteService() }
        internal var fileDownloaderFactory: () -> EngineDelegate = { CopyAssets(context) }
        internal var reporterFactory: () -> Reporter = { ReporterImpl() }
        internal var arConfig: ArConfig? = null
        internal var delegate: EngineCallback? = null
        internal var type = ""
        /**
         * 180_000 ms is three minutes, passed to EngineLoader2.
         */
        internal var timeoutMs = 180_000L
        internal var lifecycle: Lifecycle? = null

        fun setArConfig(arConfig: ArConfig): Builder {
            this.arConfig = arConfig
            return this
        }

        fun setDelegate(delegate: EngineCallback): Builder {
            this.delegate = delegate
            return this
        }

        fun setFileDownloaderFactory(fileDownloaderFactory: () -> EngineDelegate): Builder {
            this.fileDownloaderFactory = fileDownloaderFactory
            return this
        }

        fun setLifecycle(lifecycle: Lifecycle): Builder {
            this.lifecycle = lifecycle
            return this
        }

        fun setRemoteServiceFactory(remoteServiceFactory: () -> RemoteServiceFactoryProduct): Builder {
            this.remoteServiceFactory = remoteServiceFactory
            return this
        }

        fun setReporterFactory(reporterFactory: () -> Reporter): Builder {
            this.reporterFactory = reporterFactory
            return this
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        /**
         * 构建EngineManager对象
         */
        fun build(): EngineManager2 {
            // Each call constructs a new manager and runs its full init, including bridge creation
            // and lifecycle registration.
            return EngineManager2(this)
        }

    }


    companion object {
        const val TAG = "UnityEngineTag"
    }
}
