/*
 * Runs pre-download tasks one at a time. enqueueIfAbsent fills pendingTasks, and scheduleDownloads
 * copies them into waitingTasks when nothing is running. triggerNext then pops waiting tasks until
 * one passes the environment and storage checks, and starts it. Every completion callback clears
 * downloading and calls triggerNext again, so a pass drains in sequence. Finished downloads are
 * reported as an event, and non-cached ones get a repeat time that is saved through dataHelper on
 * a background executor.
 */
package com.beldanex.fans.remas.preload

import callback.DownloadCallback
import com.beldanex.fans.remas.URLSession
import com.beldanex.fans.remas.gltf.DependenceKit
import com.beldanex.fans.remas.util.ThreadUtils
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.logDebug
import download.DownloadProgress
import download.DownloadResult
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.concurrent.TimeUnit

class SinglePreDownloadTask(
    private val session: URLSession,
    private val dataHelper: PreloadDataHelper?,
) {

    /**
     * A task leaves this list only in reportFinished, or when its gltf URL is empty.
     */
    private val pendingTasks: LinkedList<PreDownloadTask> = LinkedList()

    /**
     * Holds the current pass. Entries are polled as they are tried, so a task rejected by the
     * checks waits for the next scheduleDownloads.
     */
    private val waitingTasks: LinkedList<PreDownloadTask> = LinkedList()

    private var downloading = false

    private val scope = MainScope()

    /**
     * Checked before each start; by default it always allows.
     */
    var storageAllowed: () -> Boolean = { true }

    private fun deliverTask(task: PreDownloadTask) {
        dataHelper?.updateTask(task)
    }

    fun enqueueIfAbsent(task: PreDownloadTask) {
        // Deduplicates by resourceId, so re-enqueuing the same resource is a no-op.
        val exist = pendingTasks.any { t -> t.resourceId == task.resourceId }
        if (!exist) {
            pendingTasks.add(task)
        }
    }

    private fun startGltfDownload(task: PreDownloadTask) {
        val isEmpty = task.resourceUrl.isNullOrEmpty()
        // An empty URL drops the task and moves straight to the next one, without setting
        // downloading.
        if (isEmpty) {
            pendingTasks.remove(task)
            triggerNext()
            return
        }
        downloading = true
        scope.launch {
            val startTime = System.currentTimeMillis()
            // The third parameter keeps its default value.
            DependenceKit.downloadGltf(task.resourceUrl!!, 4) { res: DownloadResult? ->
                res?.let {
                    reportFinished(task, res, startTime)
                }
                // This is cleared even when res is null; the task then stays pending and is
                // retried in a later pass.
                downloading = false
                triggerNext()
            }
        }
    }

    private fun downloadFile(task: PreDownloadTask) {
        val remasTask = session.createFileTask(task.uxrFile(), priority = 4)
        remasTask.addCallback(object : DownloadCallback {

            var startTime = System.currentTimeMillis()

            override fun onComplete(res: DownloadResult?) {
                PreDownloadManager.log("onCompleted:" + res)
                res?.let {
                    reportFinished(task, res, startTime)
                }
                downloading = false
                triggerNext()
            }

            override fun onProgress(progress: DownloadProgress) {
            }

            override fun onStart() {
                PreDownloadManager.log("onStart")
                downloading = true
                // The timer restarts here, so tc measures from the actual start rather than from
                // when the callback was created.
                startTime = System.currentTimeMillis()
            }
        })
        if (remasTask.owner == null) {
            remasTask.owned = true
        }
        remasTask.start()
    }

    private fun startDownload(task: PreDownloadTask) {
        if (task.isGltf) {
            startGltfDownload(task)
        } else {
            downloadFile(task)
        }
    }

    private fun wasDownloaded(task: PreDownloadTask): Boolean {
        return task.lastDownloadTime > 0
    }

    private fun isBusy(): Boolean {
        // Busy while a download runs or a pass still has entries, so scheduleDownloads never
        // starts a second pass on top.
        return downloading || waitingTasks.isNotEmpty()
    }

    private fun reportFinished(task: PreDownloadTask, res: DownloadResult, startTime: Long) {
        task.isDone = true
        pendingTasks.remove(task)
        // For example, a start at 1000 and a finish at 3500 give a tc of 2500 ms.
        val tc = System.currentTimeMillis() - startTime
        val fromCache = if (res.isCached) "1" else "0"
        PreDownloadManager.instance.reportEvent("pre_file_tc", mapOf(
            "cache" to fromCache,
            "tc" to tc.toString(),
            "fileId" to res.fileId,
            "ruleId" to (task.ruleId ?: ""),
            "has_preload" to if (wasDownloaded(task)) "1" else "0"
        ))
        // Cached results leave lastDownloadTime and the repeat window untouched.
        if (!res.isCached) {
            scheduleAfterDownload(task)
        }
        logDebug("PreDownload", "reportPreDownloadFinished res fromCache:$fromCache, "
            + "size:" + res.size
            +", tc: $tc")
    }

    private fun triggerNext() {
        PreDownloadManager.log("SinglePreDownloadTask.trigger")
        while (waitingTasks.isNotEmpty()) {
            val next = waitingTasks.pollFirst()
            // A rejected task is discarded from this pass only; the loop stops after starting
            // exactly one task.
            if (next != null && next.envAllowed() && storageAllowed()) {
                startDownload(next)
                break
            }
        }
    }

    fun scheduleDownloads() {
        if (pendingTasks.isEmpty()) {
            return
        }
        if (isBusy()) {
            return
        }
        waitingTasks.addAll(pendingTasks)
        triggerNext()
    }

    fun scheduleAfterDownload(task: PreDownloadTask) {
        task.lastDownloadTime = System.currentTimeMillis()
        // Falls back to 7 when the value is missing or not numeric; "3" puts canRepeatDownloadTime
        // at lastDownloadTime + 259,200,000 ms.
        val day = (ConfigUtil.getString("preload_repeat_allowed_day", "7")?.toLongOrNull()) ?: 7
        task.canRepeatDownloadTime = task.lastDownloadTime + TimeUnit.DAYS.toMillis(day)

        // Persists the updated times off the calling thread.
        ThreadUtils.getExecutor().submit {
            deliverTask(task)
        }
    }

}
