/*
 * Computes a device performance score and level once in the background, and only when a remote
 * flag is on. tryCalculate launches a single-threaded job that parses the config, runs
 * ScoreCalculator and records the result. publishResult then stores that result on the main
 * dispatcher, and ErrorHandler also reaches it when the job fails. evaluate triggers this work,
 * falls back to stored values through ensureLoaded, and may regrade the level for a business
 * scene.
 */
package com.beldanex.devicescore

import config.RemoteConfig
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class DeviceScoreManager {
    /**
     * Only tryCalculate moves this from 0 to 1, so the calculation job starts at most once per
     * instance.
     */
    @Volatile
    private var calcState = 0  // 0 未开始，1 计算中，2 已完成；使用 @Volatile 保证可见性
    /**
     * Null until the first isEnabled call, which reads the remote flag once and caches it.
     */
    private var scoreEnabled: Boolean? = null
    /**
     * -1 and UNINITIALIZED mean nothing has been computed or loaded yet; ensureLoaded fills them
     * from stored values.
     */
    private var score = -1
    private var level = DeviceLevel.UNINITIALIZED
    private var listeners = mutableListOf<ScoreListener>()

    /**
     * Parallelism of 1 runs recording and calculation jobs one at a time.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))
    /**
     * The scene strategy is read from remote config and parsed only on the first scene-specific
     * evaluate.
     */
    private val bizSceneGradingLazy = lazy {
        SceneGrading(RemoteConfig.getString("device_score_scene_strategy", null))
    }
    private val bizSceneGrading: SceneGrading
        get() = bizSceneGradingLazy.value

    /**
     * Returns immediately after starting the calculation, so the first call usually sees persisted
     * values rather than a fresh score.
     */
    fun evaluate(bizScene: String?, extra: String?): Pair<Int, DeviceLevel> {
        if (!isEnabled()) return Pair(score, level)
        tryCalculate()
        ensureLoaded()
        val finalLevel = if (bizScene.isNullOrEmpty()) {
            level
        } else {
            // A null grade means the scene has no matching rule, so the device-wide level is kept.
            bizSceneGrading.grade(score, bizScene, extra)
                ?: level
        }
        return Pair(score, finalLevel)
    }

    private fun isEnabled(): Boolean {
        if (scoreEnabled == null) {
            scoreEnabled = RemoteConfig.getString("device_score_enable", "false") == "true"
        }
        return scoreEnabled ?: false
    }

    /**
     * Runs on success, on config failure and on exceptions, so calcState always reaches 2 and
     * waiting listeners are notified once and then cleared.
     */
    private fun publishResult(newScore: Int, newLevel: DeviceLevel) {
        calcState = 2  // @Volatile 保证对其他线程可见
        score = newScore
        level = newLevel
        listeners.forEach {
            it.onScoreReady(newScore, newLevel)
        }
        listeners.clear()
    }

    /**
     * Returns null on a missing or unparsable config, after reporting the cause.
     */
    private fun parseConfig(): DeviceScoreConfig? {
        val configJsonStr = Logger.readConfig()
        if (configJsonStr.isNullOrEmpty()) {
            NighthawkLogger.reportError("device_score_error", mapOf("msg" to "configJsonStr_isNullOrEmpty"))
            return null
        }
        val configResult = runCatching {
            Json.decodeFromString<DeviceScoreConfig>(configJsonStr)
        }
        configResult.exceptionOrNull()?.let { e ->
            Logger.log("DeviceScoreManager config parse error: $e")
            NighthawkLogger.reportError("device_score_error", mapOf("msg" to "cfgParseError:${e.message}"))
        }
        return configResult.getOrNull()
    }

    private fun ensureLoaded() {
        if (score < 0) {
            score = NighthawkLogger.readScore() ?: -1
        }
        if (level == DeviceLevel.UNINITIALIZED) {
            level = NighthawkLogger.readLevel()
        }
    }

    /**
     * Records a metric asynchronously; for example, a launch_tc_ms of 6000 is dropped while 1200
     * is stored.
     */
    fun setPerformance(name: String, numericalValue: Long) {
        if (!isEnabled()) return
        scope.launch {
            if (name == "launch_tc_ms") {
                // 启动耗时为零或超过 5 秒时不记录
                if (numericalValue == 0L || numericalValue > 5000L) return@launch
            }
            NighthawkLogger.recordValue(name, numericalValue)
        }
    }

    fun tryCalculate() {
        if (!isEnabled()) return
        synchronized(this) {
            if (calcState != 0) return
            calcState = 1
        }
        val exceptionHandler = ErrorHandler(this)
        scope.launch(exceptionHandler) {
            val config = parseConfig()
            if (config == null) {
                // Without a config, the current values are republished so the state still
                // completes.
                withContext(Dispatchers.Main) {
                    publishResult(score, level)
                }
                return@launch
            }
            val calculator = ScoreCalculator(config)
            val newScore = calculator.calculate()
            val newLevel = calculator.levelOf(newScore)
            NighthawkLogger.recordLevel(newScore, newLevel)
            NighthawkLogger.recordDetails(
                newScore, newLevel,
                calculator.scoreDetail(), calculator.valueDetail()
            )
            // The result is published on the main dispatcher, where listeners are invoked.
            withContext(Dispatchers.Main) {
                publishResult(newScore, newLevel)
            }
        }
    }


    /**
     * Catches failures from the calculation job, reports them, and republishes the current values
     * on the main dispatcher.
     */
    private class ErrorHandler(private val manager: DeviceScoreManager) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger.log("DeviceScoreManager init error: $exception")
            NighthawkLogger.reportError(
                "device_score_error",
                mapOf("msg" to "tryCalculateError:${exception.message}")
            )
            manager.scope.launch(Dispatchers.Main) {
                manager.publishResult(manager.score, manager.level)
            }
        }
    }

    companion object {
        val instance: DeviceScoreManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DeviceScoreManager()
        }
    }
}
