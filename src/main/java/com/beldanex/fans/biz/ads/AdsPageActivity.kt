/*
 * Shows a full-screen splash ad for an AdsItem passed in the launching Intent, with a countdown, a
 * skip control and an optional action button, then returns to the home page. onCreate reads the
 * item and builds tracking parameters, then setupViews checks the resource type, wires the buttons
 * and calls loadResource. The resource is downloaded through the session and its local path goes
 * to showResource, which picks an image, Lottie or video view and starts countdownRunnable on the
 * main handler. Every exit path, whether a timeout, skip, action, failed download or render error,
 * ends in gotoHome, which finishes the activity.
 */
package com.beldanex.fans.biz.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieImageAsset
import com.beldanex.fans.R
import com.beldanex.fans.biz.mediadetail.FansPlayerManager
import com.beldanex.fans.monitor.Monitor
import com.beldanex.fans.monitor.PageMonitor
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.util.FileUtils2
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.logError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.mpaas.mas.adapter.api.MPLogger
import download.DownloadFile
import download.DownloadProgress
import download.DownloadResult
import callback.DownloadCallback
import report.ArEventReporter
import player.PlayerListener
import media.MediaSource
import com.beldanex.fans.foundation.logger.SpmTracker
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class AdsPageActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * The item travels as a Serializable extra under the key "adsItem", which onCreate reads
         * back with the same key.
         */
        fun start(activity: Activity, adsItem: AdsItem) {
            val intent = Intent(activity, AdsPageActivity::class.java)
            intent.putExtra("adsItem", adsItem)
            activity.startActivity(intent)
        }
    }

    /**
     * Assigned in setupViews before any resource loads, so countdownRunnable, posted only from
     * showResource, never reads it uninitialised.
     */
    lateinit var secondTv: TextView
    private var imageView: ImageView? = null
    private var lottieView: LottieAnimationView? = null
    private var videoContainer: ViewGroup? = null
    private var player: FansPlayerManager? = null
    /**
     * Reassigned to the stub of whichever resource type is being shown.
     */
    private lateinit var viewStub: ViewStub

    private val tag = "AdsPageActivity"

    private var adsItem: AdsItem? = null
    /**
     * Main-thread handler that drives the countdown; the same Runnable instance is posted and
     * removed, so removeCallbacks cancels the whole chain.
     */
    private var handler: Handler = ThreadUtils.getMainHandler()
    /**
     * Seconds still to show; set from the item's duration in setupViews and decremented once per
     * tick.
     */
    private var countdownSeconds: Int = 0
    /**
     * Same map attached to every pause, click and exposure event; missing item fields become empty
     * strings.
     */
    private var trackParams: Map<String, String>? = null

    private val pageSpmCode = "a2811.b60314"

    /**
     * Must match the branches of showResource; any other type sends the page home before anything
     * is downloaded.
     */
    private val supportedResTypes = setOf(
        "png",
        "jpg",
        "gif",
        "webp",
        "lottie",
        "mp4"
    )

    // Ticks once per second; when the countdown runs out the page leaves for home.
    private val countdownRunnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            // Trace for a duration of 3: the ticks show "3s", "2s" and "1s" one second apart, and
            // the fourth tick, about three seconds after the first, shows "0s" and leaves.
            if (countdownSeconds <= 0) {
                secondTv.text = "0s"
                gotoHome()
            } else {
                val seconds = countdownSeconds
                val sb = StringBuilder()
                sb.append(seconds)
                sb.append('s')
                secondTv.text = sb.toString()
                countdownSeconds--
                handler.postDelayed(this, 1000)
            }
        }
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout extend over the whole screen, including areas normally held by system
        // bars.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setContentView(R.layout.activity_ads_layout)
        // A missing or mistyped extra leaves adsItem null, and setupViews then goes straight home.
        adsItem = intent.getSerializableExtra("adsItem") as? AdsItem
        trackParams = mapOf(
            "open_screen_id" to (adsItem?.id ?: ""),
            "solution_id" to (adsItem?.solutionId ?: ""),
            "unit_id" to (adsItem?.unitId ?: "")
        )
        SpmTracker.trackPageCreate(this, pageSpmCode)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so the countdown cannot call gotoHome on a destroyed activity.
        handler.removeCallbacks(countdownRunnable)
        // Any exception from stopping or releasing the player is swallowed so teardown and the
        // destroy tracking still run.
        runCatching {
            player?.stop()
            player?.release()
            player = null
        }
        SpmTracker.trackPageDestroy(this)
    }

    override fun onPause() {
        super.onPause()
        runCatching { player?.pause() }
        PageMonitor.pagePaused()
        SpmTracker.trackPagePause(
            this,
            pageSpmCode,
            trackParams
        )
    }

    override fun onResume() {
        super.onResume()
        PageMonitor.pageResumed(AdsPageActivity::class.java.simpleName)
        runCatching { player?.resume() }
        SpmTracker.trackPageResume(this, pageSpmCode)
    }

    private fun setupViews() {
        // Without an item there is nothing to show, so the page leaves at once.
        val item = adsItem ?: return gotoHome()
        if (item.resType !in supportedResTypes) {
            ArEventReporter.report(
                tag,
                mapOf(
                    "error" to "unknown resource type: ${item.resType}"
                ),
                code = "resType_error"
            )
            return gotoHome()
        }
        // A null duration falls back to a 3-second countdown.
        countdownSeconds = item.duration ?: 3

        secondTv = findViewById(R.id.tv_second)

        findViewById<View>(R.id.ll_skip).apply {
            // Cancelling the countdown first keeps the timer from triggering a second gotoHome
            // after the skip.
            setOnClickListener { v ->
                handler.removeCallbacks(countdownRunnable)
                SpmTracker.trackClick(
                    v,
                    "$pageSpmCode.c312978.d330025",
                    trackParams
                )
                gotoHome()
            }
            SpmTracker.trackExposure(this, "$pageSpmCode.c312978.d330025", trackParams)
        }

        loadResource(item)

        val btn = findViewById<Button>(R.id.btn_label)
        // The action button exists only when there is somewhere to go; an empty label gets a fixed
        // default prompt.
        if (item.actionUrl.isNullOrEmpty()) {
            btn.visibility = View.GONE
        } else {
            btn.visibility = View.VISIBLE
            btn.text = item.label
            if (item.label.isNullOrEmpty()) {
                btn.text = "点击了解活动详情"
            }
            // Cancels the countdown before running the action so the timer cannot also navigate.
            btn.setOnClickListener { v ->
                handler.removeCallbacks(countdownRunnable)
                SpmTracker.trackClick(
                    v,
                    "$pageSpmCode.c312978.d330026",
                    trackParams
                )
                handleAdsAction(item)
            }

            SpmTracker.trackExposure(btn, "$pageSpmCode.c312978.d330026", trackParams)
        }

        SpmTracker.trackExposure(this, "$pageSpmCode.c312978", trackParams)
    }

    @SuppressLint("ResourceType")
    private fun handleAdsAction(item: AdsItem) {
        if (item.actionUrl.isNullOrEmpty()) {
            return
        }
        // Reports the action, then opens home and finishes this page before routing, so the target
        // page is opened after the home page.
        AdsManager().trackAdClicked(item, true)
        gotoHome()
        // A route the router can resolve opens as an in-app page; otherwise the raw URL is handed
        // to openUrl.
        val uri = PageRouteManager.checkShareUri(Uri.parse(item.actionUrl))
        if (uri != null) {
            PageRouteManager.gotoPage(this, uri)
        } else {
            PageRouteManager.gotoPage(this, Uri.parse(item.actionUrl))
        }
    }

    private fun loadResource(item: AdsItem) {
        val resUrl = item.resUrl
        // An empty resource URL means nothing can be shown, so no download is started.
        if (resUrl.isNullOrEmpty()) {
            return gotoHome()
        }

        val session = DefaultSessionHolder.getSession()

        val url = item.resUrl!!
        val downloadRequester = session.download(
            DownloadFile(url),
            object : DownloadCallback {
                override fun onStart() {
                }

                override fun onProgress(progress: DownloadProgress) {
                }

                override fun onComplete(result: DownloadResult?) {
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    val resPath = result?.localPath
                    // A failed or empty download result sends the page home; only a non-empty
                    // local path reaches showResource.
                    if (resPath == null || resPath.isEmpty()) {
                        gotoHome()
                        return
                    }
                    showResource(resPath, item)
                }
            }
        )
        downloadRequester.start()
    }

    private fun showResource(resPath: String, item: AdsItem) {
        logDebug(tag, "resourceType-- ${item.resType}")
        // Each branch inflates its own ViewStub once and keeps the inflated view in a field, so a
        // later call reuses that view instead of inflating again.
        when (item.resType) {
            "png", "jpg", "gif", "webp" -> {
                viewStub = findViewById(R.id.vs_stub_ads_iv)

                if (imageView == null) {
                    imageView = viewStub.inflate() as ImageView
                }

                Glide.with(this)
                    .load(resPath)
                    .listener(object : RequestListener<Drawable> {
                        // Returning true tells Glide the failure is handled here, so it does not
                        // apply its own error handling to the target.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            logError(
                                tag,
                                "onLoadFailed-- glide加载失败"
                            )
                            ArEventReporter.report(
                                tag,
                                mapOf(
                                    "error" to (e?.message ?: "")
                                ),
                                code = "glide_error"
                            )
                            gotoHome()
                            return true
                        }


                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            logDebug(tag, "OnResourceReady-- glide加载成功")
                            // Returning false lets Glide set the loaded drawable into the image
                            // view as usual.
                            return false
                        }

                    })
                    .into(imageView!!)
            }

            "lottie" -> {
                // Errors raised while setting up the animation, such as a missing JSON file, land
                // here; errors while parsing the composition go to the failure listener in
                // playLottie.
                try {
                    playLottie(resPath, item)
                } catch (t: Throwable) {
                    MPLogger.error(
                        tag, "lottie_error", t
                    )
                    ArEventReporter.report(
                        tag,
                        mapOf(
                            "error" to (t.message ?: "")
                        ),
                        code = "lottie_error"
                    )
                    gotoHome()
                }
            }

            "mp4" -> {
                try {
                    playVideo(resPath)
                } catch (t: Throwable) {
                    ArEventReporter.report(
                        tag,
                        mapOf(
                            "error" to (t.message ?: "")
                        ),
                        code = "mp4_error"
                    )
                    gotoHome()
                }
            }
        }
        if (isFinishing) {
            return
        }
        // Removing before posting keeps a repeated call from running two countdown chains at once.
        handler.removeCallbacks(countdownRunnable)
        handler.post(countdownRunnable)
        AdsManager().trackAdShown(adsItem = item, isReport = true)
    }

    /**
     * Builds the image path from the asset's fields: for resPath "/ad", dirName "images/" and
     * fileName "img_0.png" it resolves to "/ad/images/img_0.png", and with no dirName to
     * "/ad/img_0.png". BitmapFactory returns null when the file cannot be decoded.
     */
    private fun loadLottieBitmap(resPath: String, lavBitmap: LottieImageAsset): Bitmap? {
        val fileName = lavBitmap.fileName
        val folder = lavBitmap.dirName
        val file = File(resPath, fileName)
        var bitmapPath = file.path
        if (!folder.isNullOrEmpty()) {
            val folderFile = File(
                File(resPath, lavBitmap.dirName),
                lavBitmap.fileName
            )
            bitmapPath = folderFile.path
        }

        val options: BitmapFactory.Options = BitmapFactory.Options()
        options.inScaled = true

        return BitmapFactory.decodeFile(bitmapPath, options)
    }

    /**
     * Used when the resource is a single JSON file, so image assets have no source and resolve to
     * null.
     */
    private fun noLottieBitmap(lavBitmap: LottieImageAsset): Bitmap? {
        return null
    }

    private fun isLottieJsonFile(file: File): Boolean {
        return file.isFile && file.name.endsWith(
            ".json"
        )
    }

    @Throws(FileNotFoundException::class)
    private fun playLottie(resPath: String, item: AdsItem) {
        viewStub = findViewById(
            R.id.vs_stub_ads_lav
        )

        if (lottieView == null) {
            lottieView = viewStub.inflate() as LottieAnimationView
        }

        // Makes the animation play even when system animations are turned off in the device
        // settings.
        lottieView?.setIgnoreDisabledSystemAnimations(true)
        var lottieFilePath = resPath
        // A directory holds the animation JSON plus its image assets; a plain file is taken to be
        // the JSON itself.
        if (FileUtils2.isDir(
                resPath
            )
        ) {
            lottieView?.setImageAssetDelegate { loadLottieBitmap(resPath, it) }
            val lottieFile = FileUtils2.listFilesInDirWithFilter(
                resPath
            ) { isLottieJsonFile(it) }
                .getOrNull(0)
            // If the directory has no .json file the path becomes empty, FileInputStream throws
            // FileNotFoundException, and showResource reports it and goes home.
            lottieFilePath = lottieFile?.path ?: ""
        } else {
            lottieView?.setImageAssetDelegate { noLottieBitmap(it) }
        }


        // The item id serves as Lottie's cache key for the parsed composition; parsing runs
        // asynchronously and reports back through the listeners below.
        LottieCompositionFactory.fromJsonInputStream(
            FileInputStream(
                lottieFilePath
            ), item.id
        )
            .addFailureListener { throwable ->
                logError(
                    tag,
                    "lottie load error-- $throwable"
                )
                ArEventReporter.report(
                    tag,
                    mapOf(
                        "error" to (throwable.message ?: "")
                    ),
                    code = "lottie_failed"
                )
                gotoHome()
            }
            .addListener { composition ->
                lottieView?.setComposition(composition)
                lottieView?.playAnimation()
            }
    }

    /**
     * Builds a new non-looping player into the inflated container; playback errors go home, while
     * finishing playback only logs, so the countdown alone decides when a completed video leaves.
     */
    private fun playVideo(resPath: String) {
        viewStub = findViewById(R.id.vs_stub_ads_yk)

        if (videoContainer == null) {
            videoContainer = viewStub.inflate() as ViewGroup
        }
        videoContainer?.visibility = (View.VISIBLE)


        // 初始化 FansPlayerManager
        player = FansPlayerManager.Builder()
            .setActivity(this)
            .setContainer(videoContainer)
            .setParentView(videoContainer)
            .setLooping(false)
            .setScaleMode(1)
            .build()

        player?.setPlayerListener(object : PlayerListener {
            override fun onBufferingEnd() {
            }

            override fun onStart() {
                logDebug(tag, "Player started!")
            }

            override fun onPause() {
                logDebug(tag, "Player paused!")
            }

            override fun onBufferingStart() {
            }

            override fun onError(errCode: Int, errMsg: String?) {
                logError(tag, "onError: $errMsg")
                ArEventReporter.report(
                    tag,
                    mapOf("error" to errMsg),
                    code = "player_failed"
                )
                gotoHome()
            }

            override fun onComplete() {
                logDebug(tag, "Player completed!")
            }

            override fun onProgress(position: Long, duration: Long) {
            }

        })

        // Plays the downloaded local file directly.
        val source = MediaSource.create(path = resPath, isPreview = true)
        player?.play(source)
    }

    /**
     * Common exit for every path: ends the ads-page monitoring stage, opens home, finishes this
     * activity and turns off the transition animation.
     */
    fun gotoHome() {
        logDebug(tag, "finalGotoHome")
        Monitor.endStage(
            Monitor.Stage.ADS_PAGE,
            null
        )
        PageRouteManager.goHome(this)
        finish()
        overridePendingTransition(0, 0)
    }

}
