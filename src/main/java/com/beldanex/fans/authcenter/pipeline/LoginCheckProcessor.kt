/*
 * Requires a logged-in member before the pipeline goes on. If no one is logged in, it opens the
 * login page and suspends until the user logs in or cancels. It never stops the chain itself: the
 * already-logged-in and login-done paths both resume with false. A cancel fails the step with
 * AuthException -10006.
 */
package com.beldanex.fans.authcenter.pipeline

import android.content.Intent
import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.authcenter.meta.Request
import com.beldanex.fans.biz.login.ILogin
import com.beldanex.fans.biz.login.LoginManager
import com.beldanex.fans.framework.service.MicroContextFactory
import com.beldanex.fans.framework.service.MicroServiceType
import com.beldanex.fans.framework.service.member.MemberService
import com.beldanex.fans.uicontroller.LoginActivity
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class LoginCheckProcessor: AuthProcessor {

    override suspend fun process(request: Request): Boolean = suspendCancellableCoroutine {
        val memberService = MicroContextFactory.getInstance().findService(MicroServiceType.MEMBER) as? MemberService
        if (memberService!=null && memberService.isLogin){
            it.resume(false)
        }else{
            // The listener is registered before the activity starts, so a completed login cannot
            // be missed. invokeOnCancellation unregisters it if the pipeline job is cancelled
            // while waiting.
            val listener = LoginListener(it)
            LoginManager.instance.addListener(listener)
            it.invokeOnCancellation {
                LoginManager.instance.removeListener(listener)
            }
            val context = request.context
            // Without a context the login page cannot be shown, so treat it as cancelled
            if (context!=null) {
                context?.startActivity(Intent(context, LoginActivity::class.java))
            } else {
                listener.onCancel()
            }
        }
    }

    /**
     * Passes LoginManager callbacks on to the suspended continuation and unregisters itself once
     * either callback fires.
     */
    class LoginListener(val continuation: CancellableContinuation<Boolean>): ILogin.Listener{
        override fun onCancel() {
            LoginManager.instance.removeListener(this)
            continuation.resumeWithException(AuthException(AuthException.CODE_LOGIN_CANCEL, "login cancel"))
        }

        override fun onLoginDone() {
            continuation.resume(false)
            LoginManager.instance.removeListener(this)

        }
    }

}
