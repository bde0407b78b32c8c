/*
 * Stores pre-download tasks in a local database and reads them back, through one lazily built
 * database helper. Every method first checks the shared companion `changeQuickRedirect`; if it is
 * set and the proxy call reports itself supported, the proxy's result is used and the normal work
 * is skipped. Otherwise the method gets a `PreDownloadTask` DAO from `DataHelper`, which builds
 * the helper from the app's base context on first access. The single-row operations are
 * synchronized on the instance, so calls on one helper run one at a time.
 */
package com.beldanex.fans.remas.preload

import android.text.TextUtils
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.basic.util.AppContextHolder

class PreloadDataHelper {

    @JvmField
    val dataHelper: Lazy<PreloadDBOpenHelper> = lazy(DataHelperProvider)

    /**
     * All DAO access goes through this getter rather than `dataHelper`, so a supported proxy
     * result can stand in for the helper.
     */
    val DataHelper: PreloadDBOpenHelper
        get() {
            val redirect = changeQuickRedirect
            if (redirect != null) {
                val result = PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "9261",
                    arrayOf<Class<*>>(), PreloadDBOpenHelper::class.java)
                if (result.isSupported) {
                    return result.result as PreloadDBOpenHelper
                }
            }
            return dataHelper.value
        }

    // Creates the database helper on first use of the lazy value.
    object DataHelperProvider : Function0<PreloadDBOpenHelper> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Reads this object's own `changeQuickRedirect`, which is separate from the companion's
         * field.
         */
        override fun invoke(): PreloadDBOpenHelper {
            val redirect = changeQuickRedirect
            if (redirect != null) {
                val result = PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "9267",
                    arrayOf<Class<*>>(), PreloadDBOpenHelper::class.java)
                if (result.isSupported) {
                    return result.result as PreloadDBOpenHelper
                }
            }
            val context = AppContextHolder.getBaseContext()
            return PreloadDBOpenHelper(context)
        }
    }

    @Synchronized
    fun insertTask(task: PreDownloadTask) {
        val redirect = changeQuickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(task), this, redirect, false, "9262",
                arrayOf<Class<*>>(PreDownloadTask::class.java), Void.TYPE).isSupported) {
            return
        }
        // Inserts only when no row with this task's id exists, so inserting the same task twice
        // leaves one row.
        DataHelper.getDao(PreDownloadTask::class.java).createIfNotExists(task)
    }

    fun insertTasks(taskList: List<PreDownloadTask>?) {
        val redirect = changeQuickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(taskList), this, redirect, false, "9263",
                arrayOf<Class<*>>(List::class.java), Void.TYPE).isSupported) {
            return
        }
        // A null list does nothing. Each element takes the lock separately, so other calls can run
        // between elements of one batch.
        if (taskList != null) {
            for (task in taskList) {
                insertTask(task)
            }
        }
    }

    @Synchronized
    fun deleteByResourceId(fileId: String): Int {
        val redirect = changeQuickRedirect
        if (redirect != null) {
            val result = PatchProxy.proxy(arrayOf<Any?>(fileId), this, redirect, false, "9265",
                arrayOf<Class<*>>(String::class.java), Int::class.javaPrimitiveType)
            if (result.isSupported) {
                return result.result as Int
            }
        }
        // An empty id returns 0 without touching the database, the same as a delete that matched
        // nothing.
        if (TextUtils.isEmpty(fileId)) return 0
        val deleteBuilder = DataHelper.getDao(PreDownloadTask::class.java).deleteBuilder()
        // Removes every task whose `resourceId` equals `fileId`. For example, two stored tasks
        // with resource id "a" make this return 2.
        deleteBuilder.where().eq("resourceId", fileId)
        return deleteBuilder.delete()
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun queryAllTasks(): List<PreDownloadTask>? {
        val redirect = changeQuickRedirect
        if (redirect != null) {
            val result = PatchProxy.proxy(arrayOf<Any?>(), this, redirect, false, "9266",
                arrayOf<Class<*>>(), List::class.java)
            if (result.isSupported) {
                return result.result as List<PreDownloadTask>?
            }
        }
        // Returns every stored task, unfiltered.
        return DataHelper.getDao(PreDownloadTask::class.java).queryForAll()
    }

    @Synchronized
    fun updateTask(task: PreDownloadTask) {
        val redirect = changeQuickRedirect
        if (redirect != null && PatchProxy.proxy(arrayOf<Any?>(task), this, redirect, false, "9264",
                arrayOf<Class<*>>(PreDownloadTask::class.java), Void.TYPE).isSupported) {
            return
        }
        // Matches the row by the task's id. The count of updated rows is discarded.
        DataHelper.getDao(PreDownloadTask::class.java).update(task)
    }

    companion object {
        // Hot-patch hook; when set and supported, calls are served by the patch instead.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
