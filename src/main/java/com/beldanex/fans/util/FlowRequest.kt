/*
 * Wraps a blocking RPC call on a service into a Flow of Resource2 states, either once (request) or
 * repeatedly (requestPolling). Both paths check network availability, run the call, and turn its
 * outcome or any thrown exception into a NativeResult. They emit Success when that result reports
 * success and Failure with its code and message otherwise. Each returned flow emits Loading first,
 * turns any exception escaping the body into a failure with code 3, prints failure throwables, and
 * runs on Dispatchers.IO.
 */
package com.beldanex.fans.util

import com.alipay.mobile.common.rpc.RpcException
import com.alipay.mobile.common.transport.utils.NetworkUtils
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.framework.NativeResult
import com.beldanex.fans.framework.service.network.facade.base.MobileBaseResult
import com.beldanex.fans.util.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

object FlowRequest {
    suspend fun <Service, Response : MobileBaseResult> request(
        serviceCls: Class<Service>?,
        call: Service.() -> Response,
    ): Flow<Resource2<out Response>> {
        // The flow is cold, so each collection looks up the service and runs the call once,
        // emitting a single Success or Failure after Loading.
        return flow {
            val service =
                ServiceLocator.getInstance().getService(serviceCls)
            var response: Response? = null
            val result: NativeResult? = try {
                if (NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                    response = service.call()
                    // A null response still builds a result, with the status code falling back to
                    // 10000; success is then decided only by NativeResult.isSuccess.
                    NativeResult(
                        NativeResult.Type.BIZ_STATUS_CODE,
                        response?.bizStatusCode ?: 10000,
                        response?.bizStatusMessage,
                        response?.bizStatusMessage
                    )
                } else {
                    response = null
                    NativeResult.buildNetworkUnavailableResult()
                }
            } catch (e: RpcException) {
                // Catch order matters: RPC failures keep their own code, IllegalStateException is
                // reported as network unavailable, and any other Exception becomes an
                // unknown-error result carrying its text.
                NativeResult(e)
            } catch (e: IllegalStateException) {
                NativeResult.buildNetworkUnavailableResult()
            } catch (e: Exception) {
                NativeResult.buildUnknownErrorResult(e.toString())
            }
            // On failure the NativeResult is attached so callers can inspect it; a null result
            // gives code 0 and an empty message.
            if (result != null && result.isSuccess()) {
                emit(Resource2.Success(response as Response))
            } else {
                emit(
                    Resource2.Failure(
                        result?.code ?: 0,
                        result?.message ?: "",
                        Exception(result?.customMessage),
                        result
                    )
                )
            }
        }.catch { e ->
            emit(Resource2.Failure(3, "发生未知错误", e))
        }.onStart {
            // Loading always comes before the body's single emission, because onStart runs ahead
            // of the upstream flow.
            emit(Resource2.Loading)
        }.onEach {
            if (it is Resource2.Failure) {
                it.exception?.printStackTrace()
            }
        }.onCompletion { exception ->
            exception?.printStackTrace()
        }.flowOn(Dispatchers.IO)
    }

    suspend fun <Service, Response : MobileBaseResult> requestPolling(
        serviceCls: Class<Service>?,
        call: Service.() -> Response,
        close: Resource2<out Response>.() -> Boolean,
        intervalTime: Long,
        updateIntervalTime: (Long, Resource2<out Response>) -> Long,
        updateTimeOut: (Long, Resource2<out Response>) -> Long,
    ): Flow<Resource2<out Response>> {

        // startTime, needClose and timeOut are created when requestPolling is called, not per
        // collection, so the timeout clock starts then and every collection of the returned flow
        // shares these values.
        val startTime = System.currentTimeMillis()
        var needClose = false
        // default overall polling timeout: 10 minutes
        var timeOut = 1000L * 60 * 10

        return channelFlow {

            var itime = intervalTime
            // Each pass makes one call. A failure stops the loop after it is sent, and a success
            // sends its data and then waits itime before the next pass, unless a stop check fires
            // first.
            while (!needClose) {
                if (System.currentTimeMillis() - startTime > timeOut) {
                    break
                }
                // A fresh service is fetched from the service locator on every pass.
                val service = ServiceLocator.getInstance().getService(serviceCls)
                var response: Response? = null
                val result: NativeResult? = try {
                    if (NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                        response = service.call()
                        NativeResult(
                            NativeResult.Type.BIZ_STATUS_CODE,
                            response?.bizStatusCode ?: 10000,
                            response?.bizStatusMessage,
                            response?.bizStatusMessage
                        )
                    } else {
                        response = null
                        NativeResult.buildNetworkUnavailableResult()
                    }
                } catch (e: RpcException) {
                    NativeResult(e)
                } catch (e: IllegalStateException) {
                    NativeResult.buildNetworkUnavailableResult()
                } catch (e: Exception) {
                    NativeResult.buildUnknownErrorResult(e.toString())
                }
                if (result != null && result.isSuccess()) {
                    val emitData = Resource2.Success(response as Response)
                    this.send(emitData)
                    // close decides from the latest success whether polling ends; once it does,
                    // the timeout check and delay below are skipped.
                    needClose = close.invoke(emitData)

                    timeOut = updateTimeOut(timeOut, emitData)

                    // updateIntervalTime always receives the original intervalTime, not the
                    // previous itime, so adjusted intervals do not build on each other.
                    itime = updateIntervalTime(intervalTime, emitData)
                    if (needClose) {
                        break
                    }
                    // Stops when the next wait would reach the timeout. With timeOut 600000,
                    // 599000 ms elapsed and itime 2000, 601000 >= 600000, so a timeout failure is
                    // sent instead of waiting.
                    if (System.currentTimeMillis() - startTime + itime >= timeOut) {
                        this.send(
                            Resource2.Failure(
                                3,
                                "发生未知错误",
                                Exception("timeout")
                            )
                        )
                        needClose = true
                        break
                    }
                    delay(itime)
                } else {
                    this.send(
                        Resource2.Failure(
                            result?.code ?: 0,
                            result?.message ?: "",
                            Exception(result?.customMessage)
                        )
                    )
                    // Any non-success result ends polling once its failure is sent; unlike
                    // request, the NativeResult itself is not attached.
                    needClose = true
                }
            }
        }.catch { e ->
            emit(Resource2.Failure(3, "发生未知错误", e))
        }.onStart {
            emit(Resource2.Loading)
        }.onEach {
            // Failures are only logged here and still pass through to the collector.
            if (it is Resource2.Failure) {
                it.exception?.printStackTrace()
            }
        }.onCompletion { exception ->
            exception?.printStackTrace()
        }.flowOn(Dispatchers.IO)
    }
}
