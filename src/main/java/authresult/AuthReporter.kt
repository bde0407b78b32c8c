/*
 * Outcome of a third-party authorization request. Every outcome is logged as the "auth_result"
 * event with the tenant, code (0 for success, else an AuthException code) and message. A success
 * also hands the auth code back to the tenant: its redirect URL opens with "authCode" added, in
 * the browser the request named when it named one.
 */
package authresult

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.authcenter.meta.Request
import com.mpaas.mas.adapter.api.MPLogger

object AuthReporter {

    @JvmStatic
    fun report(tenantId: String?, code: Int, message: String?) {
        MPLogger.event(
            "auth_result",
            mapOf("tenantId" to (tenantId ?: ""), "code" to code.toString(), "message" to (message ?: ""))
        )
    }

    @JvmStatic
    fun notifyFailure(tenantId: String?, code: Int, message: String?) {
        report(tenantId, code, message)
    }

    @JvmStatic
    fun notifySuccess(activity: Activity, authCode: String?, request: Request?) {
        report(request?.tenantId, AuthException.CODE_AUTH_SUC, "success")
        if (request == null || request.redirectUrl.isEmpty()) {
            return
        }
        val uri = Uri.parse(request.redirectUrl).buildUpon().appendQueryParameter("authCode", authCode ?: "").build()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (!request.browser.isNullOrEmpty()) {
            intent.setPackage(request.browser)
        }
        runCatching { activity.startActivity(intent) }.onFailure {
            report(request.tenantId, AuthException.CODE_REDIRECT_ERROR, it.message)
        }
    }
}
