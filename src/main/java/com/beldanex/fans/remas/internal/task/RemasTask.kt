/*
 * Downloads one DownloadFile over the session's OkHttpClient. A run first asks the filter (the
 * session's cache) unless the cache policy ignores it; a cached copy is used as is, or, under
 * VerifyLocalCache once maxAge has passed, revalidated with its ETag (304 keeps it). Otherwise
 * the body streams into a temporary file with an MD5 digest, under the speed limit, with
 * progress reported; the digest is checked against the file's md5, the validator is asked, and
 * the filter moves the file into the cache. Runs are queued by priority; callbacks hear the
 * outcome on the main thread, once per run.
 */
package com.beldanex.fans.remas.internal.task

import callback.DownloadCallback
import com.beldanex.fans.remas.internal.AppCacheDirs
import com.beldanex.fans.remas.internal.TaskPriority
import com.beldanex.fans.remas.util.PriorityRunner
import com.beldanex.fans.remas.util.RemasPriorityBlockingQueue
import com.beldanex.fans.remas.util.ThreadUtils
import com.jaltenia.remas.meta.CachePolicy
import download.DownloadFile
import download.DownloadResult
import okhttp3.Call
import okhttp3.Request
import okio.buffer
import okio.GzipSource
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import store.DownloadCache

/**
 * start queues one run on the shared executor, and execute chooses between the cached copy, a
 * conditional or plain fetch, and retries. Every exit goes through finish. Each run has its own
 * AtomicBoolean, which cancel and the worker race on, so only the first finish of a run reports.
 * State changes and callbacks happen in the block finish posts to the main thread, and the session
 * lists the task from start until that block runs.
 */
class RemasTask(val file: DownloadFile) : URLSessionTask<DownloadResult>() {
    companion object {
        const val ERROR_IO = -1
        const val ERROR_CANCELLED = -2
        const val ERROR_VERIFY_CANCEL = -13
        const val ERROR_DIGEST = -15
        const val ERROR_NO_SPACE = 28

        /**
         * Core and maximum are both 4, so at most four downloads run at once; the rest wait in the
         * queue in PriorityRunner order.
         */
        private val EXECUTOR = ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, RemasPriorityBlockingQueue())
    }

    private var filter: DownloadCache<String, DownloadFile, DownloadResult>? = null
    private val callbacks = CopyOnWriteArrayList<DownloadCallback>()
    /**
     * Any value of zero or below turns throttling off.
     */
    private var speedLimitKb = -1
    private var validator: ((DownloadFile, String) -> Boolean)? = null

    var priority: TaskPriority = TaskPriority.NORM

    /**
     * Who asked for this task; a task nobody owns can be taken over by a background job, which
     * marks it owned and runs it after the others.
     */
    var owner: Any? = null
    /**
     * An owned task is queued at LOW whatever its priority says.
     */
    var owned = false

    @Volatile
    private var call: Call? = null
    @Volatile
    private var cancelled = false
    private var finished = AtomicBoolean(false)

    fun setFilter(filter: DownloadCache<String, DownloadFile, DownloadResult>?) {
        this.filter = filter
    }

    fun setCallback(callback: DownloadCallback) {
        // Drops every earlier listener, unlike addCallback, which skips only equal ones.
        callbacks.clear()
        callbacks.add(callback)
    }

    fun addCallback(callback: DownloadCallback) {
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    fun setSpeedLimitKb(kb: Int) {
        speedLimitKb = kb
    }

    /**
     * Asked with the new file's MD5 before it replaces the cached copy; false keeps the cached
     * copy.
     */
    fun setValidator(validator: (DownloadFile, String) -> Boolean) {
        this.validator = validator
    }

    override fun getKey(): String = file.getKey()

    override fun start() {
        // A second start while running is ignored, so a run is queued only once.
        if (state == State.RUNNING) return
        state = State.RUNNING
        cancelled = false
        // A fresh flag per run means a late finish from an earlier, cancelled run meets that run's
        // already set flag and reports nothing.
        val run = AtomicBoolean(false)
        finished = run
        getSession()?.addTask(this)
        ThreadUtils.runOnUiThread { callbacks.forEach { it.onStart() } }
        // The smaller value runs first: NORM 5 before LOW 10.
        val order = if (owned) TaskPriority.LOW.priority else priority.priority
        EXECUTOR.execute(PriorityRunner(order, Runnable { execute(run) }))
    }

    override fun cancel() {
        // The flag stops the read loop at its next chunk and ends the retry loop; cancelling the
        // call aborts a connect or read that is blocked.
        cancelled = true
        call?.cancel()
        // The run's flag makes this a no-op when the worker has already finished.
        if (state == State.RUNNING) {
            finish(finished, null, ERROR_CANCELLED, "cancelled")
        }
    }

    private fun execute(run: AtomicBoolean) {
        // A task cancelled while still queued stops here without a second report, since cancel
        // already finished it.
        if (cancelled) return
        val cache = filter
        val policy = file.cachePolicy
        // With the cache off or under IgnoreLocalCache nothing is looked up, so the fetch is
        // unconditional.
        val cached = if (file.isCacheEnabled && policy != CachePolicy.IgnoreLocalCache) cache?.get(file) else null
        // LocalCacheIfExist takes any hit; other policies take it only while fresh, and otherwise
        // pass it to fetch for revalidation.
        if (cached != null && (policy == CachePolicy.LocalCacheIfExist || isFresh(cached))) {
            cached.isCached = true
            finish(run, cached, 0, "")
            return
        }
        // retryCount 2 gives 3 attempts, and a negative count gives 1. Only plain I/O errors use
        // up attempts.
        var attempts = file.retryCount.coerceAtLeast(0) + 1
        while (true) {
            try {
                val result = fetch(cache, cached)
                // fetch returns null only when the validator refused and there was no cached copy
                // to fall back to.
                finish(run, result, if (result == null) ERROR_VERIFY_CANCEL else 0,
                    if (result == null) "download file verify cancel" else "")
                return
            } catch (e: HttpException) {
                finish(run, null, e.code, e.message ?: "")
                return
            } catch (e: DigestException) {
                finish(run, null, ERROR_DIGEST, "file digest verify failed")
                return
            } catch (e: IOException) {
                attempts--
                if (cancelled || attempts <= 0) {
                    // A full disk is recognised by ENOSPC in the message; a cancel takes
                    // precedence over both codes.
                    val code = if (e.message?.contains("ENOSPC") == true) ERROR_NO_SPACE else ERROR_IO
                    finish(run, null, if (cancelled) ERROR_CANCELLED else code, e.message ?: "download error")
                    return
                }
            } catch (e: Exception) {
                // Anything that isn't an IOException ends the run at once as ERROR_IO.
                finish(run, null, ERROR_IO, e.message ?: "download error")
                return
            }
        }
    }

    /**
     * A cached copy needs no revalidation while it is younger than maxAge.
     */
    private fun isFresh(cached: DownloadResult): Boolean {
        // maxAge is in seconds: 60 gives 60000 ms, so a file touched 30 s ago is fresh. A maxAge
        // of 0 or less is never fresh.
        val maxAgeMs = file.maxAge * 1000
        val modified = File(cached.filePath).lastModified()
        return maxAgeMs > 0 && System.currentTimeMillis() - modified < maxAgeMs
    }

    private fun fetch(cache: DownloadCache<String, DownloadFile, DownloadResult>?, cached: DownloadResult?): DownloadResult? {
        // A task without a session fails here as an IOException, so it is retried like a network
        // error.
        val client = getSession()?.client ?: throw IOException("task has no session")
        val builder = Request.Builder().url(file.url)
        file.acceptEncoding?.let { builder.header("Accept-Encoding", it) }
        val eTag = cached?.eTag
        if (cached != null && !eTag.isNullOrEmpty()) {
            // Sent only for a cached copy with a non-empty ETag; without one the server has no
            // validator and sends the full body.
            builder.header("If-None-Match", eTag)
        }
        val newCall = client.newCall(builder.build())
        call = newCall
        newCall.execute().use { response ->
            if (response.code == 304 && cached != null) {
                // Touching the file restarts the maxAge window that isFresh measures.
                File(cached.filePath).setLastModified(System.currentTimeMillis())
                cached.isCached = true
                return cached
            }
            if (!response.isSuccessful) throw HttpException(response.code, response.message)
            val body = response.body ?: throw IOException("empty body")
            val total = body.contentLength()
            var source = body.source()
            // Decoded here only when the request set Accept-Encoding itself; when OkHttp adds that
            // header, it unzips gzip and removes Content-Encoding.
            if ("gzip".equals(response.header("Content-Encoding"), ignoreCase = true) && file.acceptEncoding != null) {
                source = GzipSource(source).buffer()
            }
            val dir = File(AppCacheDirs.getCachePath())
            dir.mkdirs()
            // The key prefixes a unique name in the temp dir; Java rejects a prefix shorter than
            // three characters, which ends the run as ERROR_IO.
            val temp = File.createTempFile(file.getKey(), ".tmp", dir)
            val digest = MessageDigest.getInstance("MD5")
            // True only when the temporary file itself becomes the result, so that finally keeps
            // it.
            var kept = false
            try {
                val started = System.currentTimeMillis()
                var written = 0L
                var lastPercent = -1
                val buffer = ByteArray(8192)
                FileOutputStream(temp).use { out ->
                    val input = source.inputStream()
                    while (true) {
                        if (cancelled) throw IOException("cancelled")
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        digest.update(buffer, 0, n)
                        written += n
                        throttle(written, started)
                        progress.update(written, total)
                        // Listeners are posted only when the percent changes, not on every 8 KiB
                        // chunk.
                        if (progress.percent != lastPercent) {
                            lastPercent = progress.percent
                            ThreadUtils.runOnUiThread { callbacks.forEach { it.onProgress(progress) } }
                        }
                    }
                }
                // 32 lowercase hex characters; the formatter prints a negative byte unsigned, so
                // -1 becomes ff.
                val md5 = digest.digest().joinToString("") { "%02x".format(it) }
                val expected = file.md5
                // Checked only when verification is on and an md5 was given, ignoring case. A
                // mismatch is not retried.
                if (file.isVerifyMd5 && !expected.isNullOrEmpty() && !expected.equals(md5, ignoreCase = true)) {
                    throw DigestException()
                }
                val check = validator
                if (check != null && !check(file, md5)) {
                    // The refused temporary file is deleted in finally, and the cached copy, if
                    // any, stands.
                    return cached?.apply { isCached = true }
                }
                // With a cache, put moves the temporary file into place; without one, the
                // temporary file itself is the result.
                return cache?.put(file, temp, response.header("ETag"), md5)
                    ?: DownloadResult(temp.path, file.url).apply { setDigest(md5); kept = true }
            } finally {
                // Removes what is left at the temporary path: nothing after a move, and the
                // partial or refused file after an error or a refusal.
                if (temp.exists() && (cache != null || !kept)) temp.delete()
            }
        }
    }

    /**
     * Sleeps as long as the bytes so far are ahead of the speed limit.
     */
    private fun throttle(written: Long, started: Long) {
        if (speedLimitKb <= 0) return
        // Bytes times 1000 over the limit in bytes per second gives the time they are due. With a
        // 100 KB limit (102400 B/s), 204800 bytes are due at 2000 ms, so at 1500 ms elapsed the
        // thread sleeps 500 ms.
        val dueMs = written * 1000 / (speedLimitKb * 1024L)
        val aheadMs = dueMs - (System.currentTimeMillis() - started)
        if (aheadMs > 0) Thread.sleep(aheadMs)
    }

    private fun finish(run: AtomicBoolean, result: DownloadResult?, code: Int, message: String) {
        // The first finish of a run wins; later calls from cancel or the worker return here.
        if (!run.compareAndSet(false, true)) return
        // The error is set on the calling thread, before the state change posted below.
        setError(code, message)
        // A cache hit gets the task's file id too.
        if (result != null) result.fileId = file.fileId
        ThreadUtils.runOnUiThread {
            // State is set inside the posted block, so listeners already see it updated.
            state = when {
                result != null -> State.SUCCEEDED
                code == ERROR_CANCELLED -> State.CANCELLED
                else -> State.FAILED
            }
            // The task leaves the session before the listeners hear the outcome.
            getSession()?.removeTask(this)
            callbacks.forEach { it.onComplete(result) }
        }
    }

    /**
     * The HTTP status, such as 404, becomes the reported error code.
     */
    private class HttpException(val code: Int, message: String) : IOException(message)

    private class DigestException : IOException("digest mismatch")
}
