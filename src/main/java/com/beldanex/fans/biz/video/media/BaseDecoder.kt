/*
 * Decodes the first track of a media file whose mime type the subclass accepts. run feeds the
 * extractor's samples to a MediaCodec and hands every output frame to the listener, then reports
 * the end of decoding and releases the codec. Unless withoutSync was called, each frame waits for
 * its presentation time measured from the first frame. goOn and stop control the loop.
 */
package com.beldanex.fans.biz.video.media

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import com.beldanex.fans.util.logDebug

abstract class BaseDecoder(protected val filePath: String) : IDecoder {

    /**
     * run releases the extractor on every exit path, so an instance cannot decode again after run
     * returns.
     */
    private val extractor = MediaExtractor()
    /**
     * Stays -1 when opening fails or no track's mime is accepted, which makes run finish at once.
     */
    private var track = -1
    protected var format: MediaFormat? = null
    private var listener: DecoderStateListener? = null
    private val lock = Object()

    /**
     * Starts true, so run blocks before its first sample until goOn or stop is called.
     */
    @Volatile
    private var paused = true

    @Volatile
    private var running = true
    /**
     * Read by run on each output frame; withoutSync clears it.
     */
    private var sync = true

    override var duration: Long = 0
        protected set

    /**
     * acceptsMime runs inside the base constructor, before subclass properties are set, so it must
     * not depend on them; duration goes from microseconds to milliseconds, e.g. 5_000_000 becomes
     * 5000.
     */
    init {
        try {
            extractor.setDataSource(filePath)
            for (i in 0 until extractor.trackCount) {
                val trackFormat = extractor.getTrackFormat(i)
                if (acceptsMime(trackFormat.getString(MediaFormat.KEY_MIME) ?: "")) {
                    track = i
                    format = trackFormat
                    if (trackFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = trackFormat.getLong(MediaFormat.KEY_DURATION) / 1000
                    }
                    break
                }
            }
        } catch (e: Exception) {
            logDebug(TAG, "open $filePath failed: $e")
        }
    }

    abstract fun acceptsMime(mime: String): Boolean

    /**
     * Configures the codec for the track's format, with the output surface where there is one.
     */
    abstract fun configure(codec: MediaCodec, format: MediaFormat)

    /**
     * Whether output buffers are rendered to the surface when released.
     */
    open val renders: Boolean = false

    override fun setStateListener(listener: DecoderStateListener?) {
        this.listener = listener
    }

    override fun withoutSync(): IDecoder {
        sync = false
        return this
    }

    /**
     * Nothing sets paused back to true, so once resumed the loop never waits again.
     */
    override fun goOn() {
        synchronized(lock) {
            paused = false
            lock.notifyAll()
        }
    }

    /**
     * goOn wakes a run blocked in wait, so it sees running false and leaves the loop.
     */
    override fun stop() {
        running = false
        goOn()
    }

    override fun run() {
        val trackFormat = format
        // decoderFinish is still reported, so a listener is not left waiting for a decoder with
        // nothing to decode.
        if (track < 0 || trackFormat == null) {
            logDebug(TAG, "no track to decode in $filePath")
            extractor.release()
            listener?.decoderFinish(this)
            return
        }
        extractor.selectTrack(track)
        val codec = MediaCodec.createDecoderByType(trackFormat.getString(MediaFormat.KEY_MIME)!!)
        try {
            configure(codec, trackFormat)
            codec.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var startNanos = -1L
            // Feeding and draining share one loop; each dequeue waits at most TIMEOUT_US (10 ms).
            while (running) {
                synchronized(lock) {
                    while (paused && running) lock.wait()
                }
                if (!inputDone) {
                    val inIndex = codec.dequeueInputBuffer(TIMEOUT_US)
                    if (inIndex >= 0) {
                        val size = extractor.readSampleData(codec.getInputBuffer(inIndex)!!, 0)
                        // A negative size means no samples remain: one empty end-of-stream buffer
                        // is queued, then only output is drained.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputDone = true
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outIndex < 0) continue
                if (sync) {
                    // The first frame anchors its presentation time to now: if it has pts 0, a
                    // frame at 40_000 µs is released 40 ms later.
                    if (startNanos < 0) startNanos = System.nanoTime() - info.presentationTimeUs * 1000
                    val waitMs = (startNanos + info.presentationTimeUs * 1000 - System.nanoTime()) / 1_000_000
                    if (waitMs > 0) Thread.sleep(waitMs)
                }
                // The empty end-of-stream buffer is never rendered.
                codec.releaseOutputBuffer(outIndex, renders && info.size > 0)
                // info is reused by the next dequeue, so the listener gets a copy.
                val frameInfo = MediaCodec.BufferInfo()
                frameInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags)
                listener?.decodeOneFrame(this, DecodedFrame(frameInfo), info.presentationTimeUs)
                // The end-of-stream frame is still reported before the loop ends.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
            }
        } finally {
            // stop can throw when configure failed before start; release must still run.
            runCatching { codec.stop() }
            codec.release()
            extractor.release()
        }
        // Reached only when the loop ends normally; an exception from it skips decoderFinish and
        // reaches the caller.
        listener?.decoderFinish(this)
    }

    companion object {
        private const val TAG = "BaseDecoder"
        private const val TIMEOUT_US = 10_000L
    }
}
