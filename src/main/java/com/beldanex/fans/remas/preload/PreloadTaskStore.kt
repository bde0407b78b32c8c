/*
 * Keeps preload download tasks in an in-memory concurrent map keyed by cache key, and mirrors
 * every add and remove into a database through PreloadDataHelper on the IO dispatcher.
 * loadAllFromDB restores persisted tasks, clears out expired ones and passes the rest through
 * addAll. Lookups and filtering read only the map.
 */
package com.beldanex.fans.remas.preload

import com.alipay.mobile.common.utils.MD5Util
import com.beldanex.fans.remas.DefaultSessionHolder
import com.beldanex.fans.remas.gltf.DependenceKit
import com.beldanex.fans.util.logDebug
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PreloadTaskStore(private val dataHelper: PreloadDataHelper) {


    /**
     * ConcurrentHashMap lets filterTasks iterate while coroutines add or remove entries without a
     * ConcurrentModificationException; a later task with the same cache key replaces the earlier
     * one.
     */
    private val tasks: MutableMap<String, PreDownloadTask> = ConcurrentHashMap()

    suspend fun add(task: PreDownloadTask) {
        // The map is updated before the database write, so lookups see the task while the insert
        // is still running.
        tasks[task.cacheKey()] = task
        withContext(Dispatchers.IO) {
            dataHelper.insertTask(task)
        }
    }


    suspend fun addAll(list: List<PreDownloadTask>) {
        // An empty list returns without touching the map or the database.
        if (list == null || list.isEmpty()) {
            return
        }
        list.forEach {
            tasks[it.cacheKey()] = it
        }

        withContext(Dispatchers.IO) {
            dataHelper.insertTasks(list)
        }
    }

    fun filterTasks(predicate: (PreDownloadTask) -> Boolean): List<PreDownloadTask> {
        val list = ArrayList<PreDownloadTask>()

        for (entry in tasks) {
            if (predicate(entry.value)) {
                list.add(entry.value)
            }
        }

        return list
    }

    fun findTask(resourceId: String): PreDownloadTask? {
        return tasks[resourceId]
    }

    suspend fun loadAllFromDB() {
        var allStorageTask: List<PreDownloadTask>? = withContext(Dispatchers.IO) {
            // If the query gives null, the whole block yields null and loading stops with nothing
            // added.
            val allStorageTasks = dataHelper.queryAllTasks() ?: return@withContext null
            val retList = arrayListOf<PreDownloadTask>()
            for (task in allStorageTasks) {
                //判断是否过期，是否存在
                //如果过期
                if (task.isExpired) {
                    // Expired glTF tasks are passed to DependenceKit.prefetchGltf with the URL's
                    // MD5, which is null when the URL is null; other expired tasks have their uxr
                    // file deleted.
                    if (task.isGltf) {
                        val md5 = task.resourceUrl?.let { MD5Util.getMD5String(it) }
                        DependenceKit.prefetchGltf(task.resourceUrl, md5)
                    } else {
                        DefaultSessionHolder.session.deleteUxrFile(task.uxrFile())
                    }
                    //从数据库删除
                    dataHelper.deleteByResourceId(task.resourceId ?: "")
                } else {
                    retList.add(task)
                }
            }
            retList.forEach {
                // The done flag is recomputed from checkUxrFile rather than taken from the stored
                // row.
                it.isDone = DefaultSessionHolder.session.checkUxrFile(it.uxrFile())
            }
            return@withContext retList
        }
        logDebug("PreDownload", "allStorageTask = $allStorageTask")
        if (allStorageTask == null || allStorageTask.isEmpty()) {
            return
        }
        // Surviving tasks go through addAll, so they are written to the database again through
        // insertTasks.
        addAll(allStorageTask)
    }

    suspend fun remove(resourceId: String): PreDownloadTask? {
        // The database row is deleted only if the map held this id; an id missing from the map
        // leaves its row in place.
        val ret = tasks.remove(resourceId)
        if (ret != null) {
            withContext(Dispatchers.IO) {
                dataHelper.deleteByResourceId(resourceId)
            }
        }
        return ret
    }
}
