/*
 * Shows a closable scrolling strip of bulletin messages. The messages are loaded through a
 * listener inside a ThreadUtils task and fed to a MarqueeView. start schedules the first fetch.
 * Each non-empty result is appended to messages and restarts scrolling, and while fetchStart is
 * set it schedules the next fetch after refreshInterval. stop only clears fetchStart. Marquee end
 * events, passed tags and close clicks are forwarded to the BulletinListener.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.R
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.kui.MarqueeView
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BulletinView @JvmOverloads constructor(context: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {
    interface BulletinListener {
        fun onFirstMessage()

        /**
         * Called from the fetch task's doInBackground. An empty list returned here ends the
         * polling loop.
         */
        fun loadMessages(): List<String>

        fun onClose()

        fun onHide()

        fun onTipShown(tip: String?)
    }

    var bulletinListener: BulletinListener? = null
    val refreshInterval: Long = 3000
    val scrollSpeed = .2f
    /**
     * Fetched batches are only ever appended and never cleared. A size of 0 marks that no batch
     * has arrived yet.
     */
    var messages: MutableList<String> = arrayListOf()
        set(value) {
            if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "3798", arrayOf<Class<*>>(MutableList::class.java), Void.TYPE).isSupported) {
                return
            }
            field = value
        }
    /**
     * Decides whether a successful fetch schedules another one. start sets it and stop clears it.
     */
    var fetchStart = AtomicBoolean(false)
        set(value) {
            if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "3799", arrayOf<Class<*>>(AtomicBoolean::class.java), Void.TYPE).isSupported) {
                return
            }
            field = value
        }
    /**
     * start sets it once and nothing in this class clears it. It blocks a second start and gates
     * pause and resume.
     */
    var start = AtomicBoolean(false)
        set(value) {
            if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "3800", arrayOf<Class<*>>(AtomicBoolean::class.java), Void.TYPE).isSupported) {
                return
            }
            field = value
        }
    var marqueeView: MarqueeView? = null

    init {
        val view: View = View.inflate(context, R.layout.gallery_bulletin_tips, this)
        marqueeView = view.findViewById(R.id.bulletin_tips)
        marqueeView?.setListener(object : MarqueeView.MarqueeListener {
            override fun onEnd() {
                if (changeQuickRedirect != null && PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, "3808", arrayOf<Class<*>>(), Void.TYPE).isSupported) {
                    return
                }
                bulletinListener?.onHide()
            }

            override fun onStart() {}

            override fun onTagPassed(tag: String?) {
                if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(tag), this, changeQuickRedirect, false, "3807", arrayOf<Class<*>>(String::class.java), Void.TYPE).isSupported) {
                    return
                }
                bulletinListener?.onTipShown(tag)
            }
        })
        view.findViewById<View>(R.id.close).setOnClickListener { handleCloseClick(this, it) }
        // The view starts hidden, and this class never changes its visibility afterwards.
        visibility = GONE
    }

    fun scheduleFetch(delay: Long) {
        if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(delay), this, changeQuickRedirect, false, "3805", arrayOf<Class<*>>(java.lang.Long.TYPE), Void.TYPE).isSupported) {
            return
        }
        // Each call runs one fetch after delay milliseconds. The success handler may call
        // scheduleFetch again, and that forms the polling loop.
        ThreadUtils.postDelayed({ ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<List<String>>() {
            override fun doInBackground(): List<String> {
                if (changeQuickRedirect != null) {
                    val result = PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, "3809", arrayOf<Class<*>>(), MutableList::class.java)
                    if (result.isSupported) {
                        return result.result as List<String>
                    }
                }
                // With no listener, the fetch yields an empty list, which onSuccess drops.
                return bulletinListener?.loadMessages() ?: arrayListOf()
            }

            override fun onSuccess(result: List<String>?) {
                // A patched call, a null result or an empty result all return before any
                // rescheduling, so one empty fetch ends polling.
                if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(result), this, changeQuickRedirect, false, "3810", arrayOf<Class<*>>(MutableList::class.java), Void.TYPE).isSupported || result == null || result.size == 0) {
                    return
                }
                if (messages.size == 0) {
                    bulletinListener?.onFirstMessage()
                }
                messages.addAll(result)
                // The whole accumulated list is passed, with text size 14 in white. For example,
                // after batches of 2 and 3 messages the marquee gets all 5.
                marqueeView?.addTips(messages, 14, Color.WHITE)
                marqueeView?.startScroll()
                // The flag is read only after the batch is shown. So a stop during a fetch still
                // lets that batch appear, but no further fetch is scheduled.
                if (fetchStart.get()) {
                    scheduleFetch(refreshInterval)
                }
            }
        }) }, TimeUnit.MILLISECONDS.toMillis(delay))
    }

    fun pause() {
        // Ignored until start has run.
        if (changeQuickRedirect != null && PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, "3803", arrayOf<Class<*>>(), Void.TYPE).isSupported || !start.get()) {
            return
        }
        marqueeView?.pauseScroll()
    }

    fun resume() {
        if (changeQuickRedirect != null && PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, "3804", arrayOf<Class<*>>(), Void.TYPE).isSupported || !start.get()) {
            return
        }
        marqueeView?.resumeScroll()
    }

    fun start() {
        // A second call returns at once. Both flags are set before scheduling, so the first
        // onSuccess sees fetchStart as true and keeps polling. The first fetch waits 2000 ms, and
        // later ones wait refreshInterval, which is 3000 ms.
        if (changeQuickRedirect != null && PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, "3801", arrayOf<Class<*>>(), Void.TYPE).isSupported || start.get()) {
            return
        }
        start.set(true)
        fetchStart.set(true)
        scheduleFetch(2000)
    }

    fun stop() {
        if (changeQuickRedirect != null && PatchProxy.proxy(emptyArray<Any>(), this, changeQuickRedirect, false, "3802", arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // The marquee keeps scrolling and start stays true. An already scheduled fetch still runs
        // and shows its batch.
        fetchStart.set(false)
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun handleCloseClick(bulletinView: BulletinView, closeView: View?) {
            if (changeQuickRedirect != null && PatchProxy.proxy(arrayOf<Any?>(bulletinView, closeView), null, changeQuickRedirect, true, "3806", arrayOf<Class<*>>(BulletinView::class.java, View::class.java), Void.TYPE).isSupported) {
                return
            }
            bulletinView.marqueeView?.stopScroll()
            bulletinView.bulletinListener?.onClose()
        }
    }
}
