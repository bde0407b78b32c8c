/*
 * Runs an authorization request through a fixed chain of processors on a background coroutine and
 * suspends the caller until that run ends. start stores the request, cancels any earlier run and
 * launches the chain. Failures go to ExceptionHandler, which logs them, shows a toast for most
 * AuthException codes, and reports the code with the stored request's tenant. cancel reports an
 * abort and stops the current job.
 */
package com.beldanex.fans.authcenter.pipeline

import com.beldanex.fans.R
import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.fans.util.logDebug
import authresult.AuthReporter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class AuthPipeline {

    private var request: com.beldanex.fans.authcenter.meta.Request?=null

    private var job: Job?=null

    private val exceptionHandler = ExceptionHandler(this)

    /**
     * Any exception a processor throws ends the launched job and goes to ExceptionHandler, not to
     * the caller of start.
     */
    private val scope by lazy {
        CoroutineScope(Dispatchers.Default+ exceptionHandler)
    }

    private val processors by lazy{
        listOf<AuthProcessor>(
            RequestCheckProcessor(),
            LoginCheckProcessor(),
            AuthorizationProcessor()
        )
    }

    fun cancel(){
        AuthReporter.report(request?.tenantId, -10010, "abort")
        job?.cancel()
    }

    /**
     * Resumes with true on every path: a null request, a finished chain, a thrown exception or a
     * cancelled job, since invokeOnCompletion fires for each of these.
     */
    suspend fun start(request: com.beldanex.fans.authcenter.meta.Request?):Boolean = suspendCancellableCoroutine{ continuation->
        if (request==null){
            AuthReporter.report("", AuthException.CODE_REQUEST_ILLEGAL, "request is null")
            continuation.resume(true)
        }else{
            // Calling start while a run is still active cancels the earlier run, so each pipeline
            // runs only one chain at a time.
            job?.cancel()
            job = scope.launch {
                this@AuthPipeline.request = request
                // Processors run in order; a processor returning true stops the chain
                for(processor in processors) {
                    // Checked before each processor, so cancel() stops the chain before its next
                    // step.
                    if (!isActive){
                        break
                    }
                    if (processor.process(request))break
                }
            }
            job?.invokeOnCompletion {
                continuation.resume(true)
            }
        }

    }

    private class ExceptionHandler(private val pipeline: AuthPipeline): AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logDebug("AuthCenter", "error: ${exception.message}" + "," + exception.stackTraceToString())
            // The code -10006 is the login-cancel error from LoginCheckProcessor, so a user who
            // backs out of login sees no toast but is still reported.
            if (exception is AuthException && exception.code != AuthException.CODE_LOGIN_CANCEL) {
                ToastUtil2.show(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.error_tips))
            }

            if (exception is AuthException) {
                AuthReporter.report(pipeline.request?.tenantId, exception.code, exception.message)
            } else {
                AuthReporter.report(pipeline.request?.tenantId, AuthException.CODE_ERROR, exception.message)
            }
        }

    }
}
