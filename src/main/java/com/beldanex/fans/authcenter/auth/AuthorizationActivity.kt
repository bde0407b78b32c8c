/*
 * Shows an AuthorizationFragment under a titled toolbar with no back button, for a Request passed
 * in the serializable "extra_auth" extra. onCreate marks the window secure. A back press closes
 * the screen, reports a user rejection with code -10003 for the request's tenant unless the
 * authorization already succeeded, and records a click.
 */
package com.beldanex.fans.authcenter.auth

import android.os.Bundle
import android.view.WindowManager
import com.beldanex.fans.R
import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.authcenter.meta.Request
import com.beldanex.fans.basic.FansBaseActivity
import authresult.AuthReporter
import com.beldanex.fans.foundation.logger.SpmTracker

class AuthorizationActivity : FansBaseActivity<AuthorizationFragment>() {
    /**
     * This is null when the extra is missing or is not a Request, and the rejection report then
     * sends a null tenantId.
     */
    private val request: Request? by lazy {
        intent?.getSerializableExtra("extra_auth") as? Request
    }
    override fun getThemeResId(): Int {
        return R.style.FansLoginTheme
    }

    override fun getFragmentClass(): Class<out AuthorizationFragment> {
        return AuthorizationFragment::class.java
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun getTitleResId(): Int {
        return R.string.auth_activity_title
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun shouldShowBackButton(): Boolean {
        return false
    }

    override fun onBackPressed() {
        super.onBackPressed()
        if (mBaseFragment?.authSucceeded != true) {
            AuthReporter.report(request?.tenantId, AuthException.CODE_USER_REJECT, "user reject")
        }
        SpmTracker.trackClick(this, "a2811.b120868.c403091.d541381")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }
}
