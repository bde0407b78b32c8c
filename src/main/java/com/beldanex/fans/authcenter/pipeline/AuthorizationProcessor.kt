/*
 * The pipeline's last step: opens the consent screen for the request (AuthorizationActivity with
 * the request as "extra_auth"), which asks the user and reports the outcome itself. It ends the
 * chain; without a context the screen cannot open and the step fails with -10007.
 */
package com.beldanex.fans.authcenter.pipeline

import android.app.Activity
import android.content.Intent
import com.beldanex.fans.authcenter.auth.AuthorizationActivity
import com.beldanex.fans.authcenter.auth.AuthorizationFragment
import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.authcenter.meta.Request

class AuthorizationProcessor : AuthProcessor {

    override suspend fun process(request: Request): Boolean {
        val context = request.context ?: throw AuthException(AuthException.CODE_ERROR, "no context")
        val intent = Intent(context, AuthorizationActivity::class.java)
        intent.putExtra(AuthorizationFragment.EXTRA_AUTH, request)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return true
    }
}
