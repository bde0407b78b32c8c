/*
 * Runs one background polling task per business type and reports how it is going. startPolling
 * resets the shared pollingResult, starts a one-second progress ticker, attaches statusObserver to
 * curStatus and then lets the subclass's fetch report failure, loading or success. Each outcome
 * updates pollingResult, hands it to curStatus, and is usually copied to a per-user memory store
 * and the user KV store, which getStatusInfo later reads. statusObserver turns a result into a
 * local "notifyPollingStatus" broadcast. A task ends on final success or failure, on an uncaught
 * exception, on logout or login expiry, or through stopPolling, all of which cancel the current
 * scope.
 */
package com.beldanex.fans.nebula.jsapi.polling

import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.foundation.member.DefaultMemberService
import com.beldanex.fans.framework.service.member.User
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult
import com.beldanex.fans.nebula.NativeStore
import com.beldanex.fans.util.ConfigUtil
import com.beldanex.fans.util.KvStore
import com.beldanex.fans.util.Resource2
import com.beldanex.fans.util.invokeSafely
import com.beldanex.fans.util.logDebug
import com.beldanex.fans.util.trackEventVarargs
import account.AccountHolder
import member.UserStateListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * T is the response type that subclasses fetch and classify. bizType keys the disk cache and is
 * sent with every tracking event.
 */
abstract class BasePollingService<T : MobileBaseResult>(open val bizType: String) : PollingService {

    companion object Tracker {

        /**
         * Extra map entries come after id and stage in the map sum, so a duplicate "id" or "stage"
         * key in map wins. A null map adds nothing.
         */
        fun track(
            tag: String,
            id: String? = "",
            stage: String,
            map: Map<String, Any?>? = mapOf()
        ) {
            trackEventVarargs(
                tag,
                (mapOf(
                    "id" to id,
                    "stage" to stage
                ) + (map ?: mapOf())) as Map<String, Any>
            )
        }
    }

    /**
     * Only setScene2 writes this field, and it also copies the value into pollingResult so the
     * broadcast and the cache carry the same scene.
     */
    var scene: String? = null
        private set
    private var params: JSONObject? = null

    // 轮询时间
    private var startTime: Long = 0L

    /**
     * One handler is built for the service's lifetime and added to every new scope in resetScope,
     * so exceptions from any run reach it.
     */
    private val errorHandler = ErrorHandler(this)

    /**
     * MainScope gives a SupervisorJob on the Main dispatcher. The launches below switch to
     * Dispatchers.Default.
     */
    private var scope: CoroutineScope =
        MainScope() + CoroutineName("BasePollingService") + errorHandler

    /**
     * Holds the fetch job of the latest startPolling; isPolling reads only this job.
     */
    private var pollingJob: Job? = null
    private var userListener: UserStateListener? = null

    private var removeUserInfoDegrade: Boolean? = null
    /**
     * Reads the config once and keeps it for the life of this instance. Only the exact string
     * "true" turns degrade on.
     */
    fun isRemoveUserInfoDegrade(): Boolean {
        if (removeUserInfoDegrade == null) {
            removeUserInfoDegrade = TextUtils.equals(ConfigUtil.getConfig("ai_avatar_remove_user_info_from_disk_degrade", "false"), "true")
        }
        return removeUserInfoDegrade == true
    }

    /**
     * 当前轮询结果状态
     */
    private val pollingResult: PollingResult<T> by lazy {
        // A single instance that every callback, the ticker and reset or clean mutate in place
        // rather than replace.
        PollingResult<T>().apply {
            this.bizType = this@BasePollingService.bizType
        }
    }

    /**
     * 当前轮询结果状态流
     */
    private val curStatus: MutableLiveData<PollingResult<T>> by lazy {
        MutableLiveData<PollingResult<T>>()
    }

    private val statusObserver: Observer<PollingResult<T>> by lazy {
        // data is serialized to a JSON string because the intent carries it as a plain extra.
        Observer<PollingResult<T>> { value ->
            val intent = Intent()
            intent.action = "notifyPollingStatus"
            intent.putExtra("bizType", value.bizType)
            intent.putExtra("scene", value.scene)
            intent.putExtra("status", value.status)
            intent.putExtra("progress", value.progress)
            intent.putExtra("data", JSON.toJSONString(value.data))
            logDebug("BasePollingService", "nativePolling notifyPollingStatus: ${value.toJsonString()}")
            LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent)
        }
    }

    /**
     * The subclass decides from a successful response which callback to run. fail and success end
     * the task through finishTask, while loading keeps polling. All three save to both stores.
     */
    abstract suspend fun handleResult(
        result: T,
        fail: suspend (t: T) -> Unit,
        success: suspend (t: T) -> Unit,
        loading: suspend (t: T) -> Unit
    )

    /**
     * The subclass issues the requests and may call receive many times. A Failure ends the task.
     */
    abstract suspend fun fetch(params: JSONObject?, receive: suspend ((response: Resource2<out T>) -> Unit))

    abstract fun getCacheKey(): String

    /**
     * Needed because T is erased at runtime, so fastjson must have a TypeReference to parse cached
     * JSON back into PollingResult<T>.
     */
    abstract fun getResultType(): TypeReference<PollingResult<T>>

    /**
     * Supplies a blank T that carries an error code and message when no server data exists.
     */
    abstract fun createResult(): T

    /**
     * Memory is never cleared here. Status "none", progress 0 and null data are then handed to
     * curStatus before any fetch result arrives.
     */
    private fun reset() {
        // 降级时不清除缓存，否则只清除磁盘缓存
        if (isRemoveUserInfoDegrade()) {
            remove()
        } else {
            remove(cleanDisk = true)
        }
        pollingResult.updateStatus("none")
        pollingResult.setProgress(0)
        pollingResult.updateData(null)
        curStatus.postValue(pollingResult)
    }

    /**
     * Both flags default to false, so remove() with no arguments does nothing. The memory bucket
     * is "store_" plus the current user id, giving each account its own entry.
     */
    protected fun remove(cleanMemory: Boolean = false, cleanDisk: Boolean = false) {
        if (cleanMemory) {
            val uid = "store_" + AccountHolder.getUserId()
            NativeStore.remove(uid, getCacheKey())
        }
        if (cleanDisk) {
            invokeSafely {
                KvStore.remove("user", bizType, getCacheKey())
            }
        }
    }

    private fun store(saveMemory: Boolean, saveDisk: Boolean) {
        if (saveMemory) {
            val uid = "store_" + AccountHolder.getUserId()
            NativeStore.put2(uid, getCacheKey(), pollingResult)
        }
        if (saveDisk) {
            invokeSafely {
                KvStore.put("user", bizType, getCacheKey(), JSON.toJSONString(pollingResult))
            }
        }
    }

    fun setScene2(scene: String?) {
        this.scene = scene
        pollingResult.scene = scene
    }

    fun setParams2(params: JSONObject?) {
        this.params = params
        pollingResult.params = params
    }

    /**
     * Cancelling the old scope stops any earlier fetch and ticker, so a second startPolling never
     * leaves two loops running.
     */
    private fun resetScope() {
        scope.cancel()
        scope =
            MainScope() + CoroutineName("BasePollingService") + errorHandler
    }

    // 每秒更新一次进度
    private fun timer() {
        // The loop stops when the scope is cancelled. Either the isActive check fails or delay
        // throws a CancellationException.
        scope.launch(Dispatchers.Default) {
            loop@ while (true) {
                if (!scope.isActive) {
                    break@loop
                }
                delay(1000)
                pollingResult.updateProgress()
                curStatus.postValue(pollingResult)

            }
        }
    }

    /**
     * i is called with statusObserver from the Main dispatcher, after the ticker is launched.
     */
    private suspend fun timerAndObserve() {
        timer()
        withContext(Dispatchers.Main) {
            curStatus.observeForever(statusObserver)
        }
    }

    /**
     * 开始轮询
     */
    override fun startPolling(scene: String?, params: JSONObject?) {
        // Base for every "tc" value. With a start at 10000 ms and a result at 13500 ms, tc is
        // 3500.
        startTime = System.currentTimeMillis()
        resetScope()
        addLogoutListener()
        setScene2(scene)
        setParams2(params)
        // The order matters: reset clears the old state and caches first, then the ticker and
        // observer start, then fetch begins reporting.
        pollingJob = scope.launch(Dispatchers.Default) {
            reset()
            timerAndObserve()
            fetch(params) {
                when (it) {
                    is Resource2.Failure -> {
                        // A transport failure has no server body, so a blank T carries the failure
                        // code and message.
                        pollingResult.updateStatus("failure")
                        pollingResult.updateData(createResult().apply {
                            this.bizStatusCode = it.code
                            this.bizStatusMessage = it.message
                        })
                        curStatus.postValue(pollingResult)
                        track(
                            "nativePolling",
                            stage = "polling",
                            map = mapOf(
                                "code" to it.code,
                                "message" to it.message,
                                "tc" to (System.currentTimeMillis() - startTime),
                                "bizType" to bizType,
                                "scene" to scene
                            )
                        )
                        // finishTask cancels the scope that runs this coroutine, so nothing runs
                        // after it.
                        finishTask()
                    }
                    // Loading clears data and keeps the task running, saving the state so
                    // getStatusInfo sees "loading".
                    Resource2.Loading -> {
                        pollingResult.updateStatus("loading")
                        pollingResult.updateData(null)
                        curStatus.postValue(pollingResult)
                        store(saveMemory = true, saveDisk = true)
                    }
                    is Resource2.Success -> {
                        // On server failure, tracking reports code -10001. On success, progress is
                        // forced to 100 before the result is handed to curStatus and saved.
                        handleResult(
                            result = it.data,
                            fail = { data ->
                                pollingResult.updateStatus("failure")
                                pollingResult.updateData(data)
                                curStatus.postValue(pollingResult)
                                track(
                                    "nativePolling",
                                    stage = "polling",
                                    map = mapOf(
                                        "code" to -10001,
                                        "message" to "server status failed",
                                        "tc" to (System.currentTimeMillis() - startTime),
                                        "bizType" to bizType,
                                        "scene" to scene
                                    )
                                )
                                store(saveMemory = true, saveDisk = true)
                                finishTask()
                            },
                            success = { data ->
                                pollingResult.updateStatus("success")
                                pollingResult.updateData(data)
                                pollingResult.setProgress(100)
                                curStatus.postValue(pollingResult)
                                track(
                                    "nativePolling",
                                    stage = "polling",
                                    map = mapOf(
                                        "code" to 0,
                                        "message" to "success",
                                        "tc" to (System.currentTimeMillis() - startTime),
                                        "bizType" to bizType,
                                        "scene" to scene
                                    )
                                )
                                store(saveMemory = true, saveDisk = true)
                                finishTask()
                            },
                            loading = { data ->
                                pollingResult.updateStatus("loading")
                                pollingResult.updateData(data)
                                curStatus.postValue(pollingResult)
                                store(saveMemory = true, saveDisk = true)
                            }
                        )
                    }
                }
            }
        }
    }

    // 结束流程，成功、失败、登陆过期、登出
    private suspend fun finishTask() {
        // m is called with statusObserver on Main. The scope is then cancelled, stopping the
        // ticker and fetch, and the user listener is unregistered.
        withContext(Dispatchers.Main) {
            curStatus.removeObserver(statusObserver)
        }
        scope.cancel()
        DefaultMemberService.getInstance().unregisterListener(userListener)
    }

    override fun isPolling(): Boolean {
        // False after any finish path, because cancelling the scope also cancels pollingJob.
        return pollingJob != null && pollingJob!!.isActive
    }

    override fun getStatusInfo(): JSONObject {
        // Reads the cache rather than the live pollingResult, so status survives after the task
        // has ended.
        val result = getPollingResultFromCache()
        return if (result != null) {
            JSONObject().apply {
                put("bizType", result.bizType)
                put("scene", result.scene)
                put("status", result.status)
                put("progress", result.progress)
                // Absent params or data are reported as an empty string rather than null.
                put("params", if (result.params.isNullOrEmpty()) "" else JSON.toJSONString(result.params))
                put("data", if (result.data != null) JSON.toJSONString(result.data) else "")
            }
        } else {
            JSONObject().apply {
                put("bizType", bizType)
                put("scene", scene)
                put("status", "none")
                put("progress", 0)
                put("params", "")
                put("data", "")
            }
        }
    }

    /**
     * The m call is queued on a new MainScope and runs later, while reset and cancellation happen
     * at once. Listeners therefore still see the "none" state that reset hands to curStatus.
     */
    override fun stopPolling() {
        MainScope().launch {
            curStatus.removeObserver(statusObserver)
        }
        reset()
        scope.cancel()
        DefaultMemberService.getInstance().unregisterListener(userListener)
    }

    /**
     * Clears memory, disk and the live result, but does not cancel a running task.
     */
    override fun clean() {
        setScene2(null)
        setParams2(null)
        pollingResult.clean()
        remove(true, true)
    }

    private fun addLogoutListener() {
        // Each startPolling replaces this field with a new listener, and finishTask removes
        // whichever one is current.
        userListener?.let { DefaultMemberService.getInstance().unregisterListener(it) }
        userListener = object : UserStateListener {

            override fun onLoginExpired(user: User?) {
                super.onLoginExpired(user)
                track(
                    "nativePolling",
                    stage = "loginExpired",
                    map = mapOf(
                        "code" to -10004,
                        "message" to "loginExpired",
                        "tc" to (System.currentTimeMillis() - startTime),
                        "bizType" to bizType,
                        "scene" to scene
                    )
                )
                // finishTask suspends and cancels the service scope, so it runs in a separate
                // scope.
                MainScope().launch(Dispatchers.Default) {
                    finishTask()
                }
            }

            override fun onLogout(user: User?) {
                super.onLogout(user)
                track(
                    "nativePolling",
                    stage = "logout",
                    map = mapOf(
                        "code" to -10003,
                        "message" to "logout",
                        "tc" to (System.currentTimeMillis() - startTime),
                        "bizType" to bizType,
                        "scene" to scene
                    )
                )
                MainScope().launch(Dispatchers.Default) {
                    finishTask()
                }
            }
        }
        DefaultMemberService.getInstance().registerListener(userListener)
    }

    private fun getPollingResultFromCache(): PollingResult<T>? {
        val uid = "store_" + AccountHolder.getUserId()
        // Memory is checked first, then disk. An empty disk entry yields a fresh "none" result. A
        // disk hit also copies its fields into pollingResult, so the next run continues from the
        // cached state.
        return NativeStore.get2(uid, getCacheKey()) as PollingResult<T>? ?: invokeSafely {
            val cache = KvStore.get("user", bizType, getCacheKey())
            if (cache.isNullOrEmpty()) {
                PollingResult<T>().apply {
                    this.bizType = this@BasePollingService.bizType
                    this.scene = this@BasePollingService.scene
                    this.status = "none"
                }
            } else {
                val result = JSON.parseObject(cache, getResultType())
                pollingResult.bizType = result.bizType
                pollingResult.scene = result.scene
                pollingResult.status = result.status
                pollingResult.progress = result.progress
                pollingResult.data = result.data
                result
            }
        }
    }

    /**
     * Catches exceptions thrown from launches in the service scope and turns them into a "failure"
     * result. That result is tracked with code -10002 and carries bizStatusCode 3 with the
     * exception message.
     */
    private class ErrorHandler<T : MobileBaseResult>(private val service: BasePollingService<T>) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logDebug("BasePollingService", "errorHandler: $exception")
            track(
                "nativePolling",
                stage = "polling",
                map = mapOf(
                    "code" to -10002,
                    "message" to exception.message,
                    "tc" to (System.currentTimeMillis() - service.startTime),
                    "bizType" to service.bizType,
                    "scene" to service.scene
                )
            )
            service.pollingResult.updateStatus("failure")
            service.pollingResult.updateData(service.createResult().apply {
                this.bizStatusCode = 3
                this.bizStatusMessage = exception.message
            })
            service.curStatus.postValue(service.pollingResult)
            // m is queued on Main. The scope is then cancelled and the user listener unregistered.
            MainScope().launch {
                service.curStatus.removeObserver(service.statusObserver)
            }
            service.scope.cancel()
            DefaultMemberService.getInstance().unregisterListener(service.userListener)
        }
    }
}
