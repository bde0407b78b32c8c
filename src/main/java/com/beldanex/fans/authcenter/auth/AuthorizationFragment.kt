/*
 * Shows a consent screen for an authorization request passed in the fragment arguments, then
 * reports the outcome through AuthReporter. On view inflation it hides the content, shows a
 * loading dialog, loads the tenant detail on the IO dispatcher and binds it. The confirm button
 * then fetches an auth code in the same way. Every coroutine runs with AuthExceptionHandler, which
 * reports failures and closes the screen. A listener registered in onCreate and removed in
 * onDestroy aborts an unfinished authorization when the app goes to the background, and leaving
 * reopens home whenever it is missing from the activity stack.
 */
package com.beldanex.fans.authcenter.auth

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldanex.fans.R
import com.beldanex.fans.authcenter.meta.AuthException
import com.beldanex.fans.authcenter.meta.Request
import com.beldanex.fans.basic.ActivityStackManager
import com.beldanex.fans.basic.FansUTFragment
import com.beldanex.fans.basic.util.ActivityUtil
import com.beldanex.fans.basic.util.AuthEventBus
import com.beldanex.fans.basic.util.AuthEventBus.AuthEventListener
import com.beldanex.fans.basic.util.AuthEventTracker
import com.beldanex.fans.framework.NativeResult
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAuthBaseRequest
import com.beldanex.fans.framework.service.network.facade.scope.user.result.OauthCodeResult
import com.beldanex.fans.framework.service.network.facade.scope.user.result.TenantAuthDetailResult
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.uicontroller.HomeActivity
import com.beldanex.fans.uicontroller.WebViewActivity
import com.beldanex.kui.LoadingDialog
import authresult.AuthReporter
import com.beldanex.fans.util.ServiceLocator
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import databinding.FragmentAuthBinding
import com.beldanex.fans.foundation.logger.SpmTracker

class AuthorizationFragment : FansUTFragment() {

    /**
     * Lazy so the arguments are read on first use, after they are attached. The value is null when
     * the argument is missing or not a Request, and every request field sent to the service is
     * then null.
     */
    private val requestLazy = lazy(::provideLazyRequest)
    private val authListener = provideAuthListener()
    /**
     * Lazy because the dialog needs requireActivity, which only works once the fragment is
     * attached.
     */
    private val loadingDialogLazy = lazy(::provideLoadingDialog)
    private val exceptionHandler = provideExceptionHandler()

    /**
     * Set only after an auth code arrives, so a later trip to the background no longer reports the
     * flow as aborted.
     */
    var authSucceeded = false

    /**
     * Shared exit for success, background abort and errors. It dismisses the dialog only while the
     * activity is alive and opens home if it is not in the stack, so the user still has a screen
     * to land on. It then finishes the host activity, so it must run while the fragment is
     * attached.
     */
    internal fun dismissAndFinish() {
        if (loadingDialog.isShowing && ActivityUtil.isAlive(activity)) {
            loadingDialog.dismiss()
        }
        if (isHomeAbsent()) {
            PageRouteManager.goHome(requireActivity())
        }
        requireActivity().finish()
    }

    private fun provideExceptionHandler() = AuthExceptionHandler(this)

    private val loadingDialog: LoadingDialog
        get() = loadingDialogLazy.value

    private fun provideLoadingDialog() = LoadingDialog(requireActivity())

    internal val authRequest: Request?
        get() = requestLazy.value

    private fun provideLazyRequest(): Request? = arguments?.getSerializable(EXTRA_AUTH) as? Request

    private fun provideAuthListener(): AuthEventListener {
        return object : AuthEventListener {
            override fun onAppBackground() {
                AuthEventTracker.onAppBackground(this)
                // Leaving the app before success counts as an abort and closes the screen; after
                // success this does nothing.
                if (!authSucceeded) {
                    AuthReporter.notifyFailure(authRequest?.tenantId, AuthException.CODE_ENTER_BACKGROUND, "auth abort")
                    SpmTracker.click(this@AuthorizationFragment, "a2811.b120868.c403091.d541381")
                    dismissAndFinish()
                }
            }

            override fun onAppForeground() {
                AuthEventTracker.onAppForeground(this)
                // On return to the foreground, a missing home page is opened and this screen is
                // finished, which also covers a success that left the screen open.
                if (isHomeAbsent()) {
                    activity?.apply {
                        PageRouteManager.goHome(this)
                        finish()
                    }
                }
            }
        }
    }

    private fun isHomeAbsent(): Boolean {
        return !ActivityStackManager.getInstance().contains(HomeActivity::class.java)
    }

    /**
     * Wraps the service call, which returns its result directly, in a suspending function; callers
     * run it on Dispatchers.IO.
     */
    private suspend fun fetchTenantDetail(): TenantAuthDetailResult {
        return suspendCancellableCoroutine { cancellableContinuation ->
            val userService =
                ServiceLocator.getInstance().getService(UserService::class.java)
            val request = MobileAuthBaseRequest()
            request.tenantId = authRequest?.tenantId
            request.redirectUrl = authRequest?.redirectUrl
            val result = userService.queryTenantAuthDetail(request)
            // Resumes only if the caller has not been cancelled in the meantime.
            if (cancellableContinuation.isActive) {
                // Any bizStatusCode other than 10000 becomes an AuthException with code -10004 and
                // message "code,message". For example, status 20001 with message "denied" gives
                // "20001,denied", which the exception handler reports.
                if (result.bizStatusCode != NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                    cancellableContinuation.resumeWithException(
                        AuthException(
                            AuthException.CODE_TENANT_ERROR,
                            "${result.bizStatusCode},${result.bizStatusMessage}"
                        )
                    )
                } else {
                    cancellableContinuation.resume(result)
                }
            }
        }
    }

    /**
     * Runs only after a successful fetch. It reveals the hidden root, fills in the tenant and user
     * details and wires the buttons.
     */
    private fun bindTenantDetail(viewBinding: FragmentAuthBinding, result: TenantAuthDetailResult) {
        viewBinding.root.isVisible = true
        viewBinding.tenantAvatar.setImageUrl(result.tenantAvatar)
        viewBinding.tenantName.text = result.tenantName

        viewBinding.avatar.setImageUrl(result.avatar)
        viewBinding.nickName.text = result.nickName

        viewBinding.scopeList.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        // A null scope list shows an empty list instead of failing.
        viewBinding.scopeList.adapter = ScopeAdapter(result.scopeDescriptions ?: emptyList())

        // Reject reports a failure and finishes directly, without dismissAndFinish, so home is not
        // reopened here.
        viewBinding.rejectButton.setOnClickListener {
            AuthReporter.notifyFailure(authRequest?.tenantId, AuthException.CODE_USER_REJECT, "user reject")
            SpmTracker.click(this@AuthorizationFragment, "a2811.b120868.c403091.d541381")
            requireActivity().finish()
        }
        viewBinding.confirmButton.setOnClickListener {
            startAuthorization()
            SpmTracker.click(this@AuthorizationFragment, "a2811.b120868.c403091.d541368")
        }
        context?.apply {
            val sp = SpannableString(getString(R.string.auth_user_agreement))
            // Colors only the first two characters, so the agreement string must be at least two
            // characters long or setSpan throws.
            sp.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white_40)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            viewBinding.agreementText.text = sp
        }
        viewBinding.agreementText.setOnClickListener  {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("userAgreeType", "gotoUseProfile")
            startActivity(intent)
        }
        // 暴光
        SpmTracker.expose(this, "a2811.b120868.c403091")
        SpmTracker.expose(this, "a2811.b120868.c403091.d541381")
        SpmTracker.expose(this, "a2811.b120868.c403091.d541368")
    }

    override fun getLayoutId(): Int = R.layout.fragment_auth

    override fun onViewInflated(view: View, savedInstanceState: Bundle?) {
        // exceptionHandler receives any failure from the fetch, including AuthException, and
        // closes the screen.
        lifecycleScope.launch(exceptionHandler) {
            val viewBinding = FragmentAuthBinding.bind(view)
            // The content stays hidden until bindTenantDetail shows it, so a failed load never
            // shows a half-filled screen.
            viewBinding.root.isVisible = false
            loadingDialog.show()

            // async followed at once by await only moves the fetch onto IO and resumes on the
            // lifecycleScope dispatcher.
            val tenantDetailResult = async(Dispatchers.IO) {
                fetchTenantDetail()
            }.await()

            // Reached only on success; on failure, dismissAndFinish in the handler dismisses the
            // dialog.
            loadingDialog.dismiss()

            bindTenantDetail(viewBinding, tenantDetailResult)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept registered for the fragment's whole lifetime, matched by unregister in onDestroy.
        AuthEventBus.getInstance().register(authListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        AuthEventBus.getInstance().unregister(authListener)
    }

    /**
     * Same load-then-report pattern as onViewInflated, using the auth code fetch.
     */
    private fun startAuthorization() {
        lifecycleScope.launch(exceptionHandler) {
            loadingDialog.show()

            val authCodeResult = async(Dispatchers.IO) {
                fetchAuthCode()
            }.await()

            loadingDialog.dismiss()
            // Set before reporting so that a later background event does not also report an abort.
            authSucceeded = true

            AuthReporter.notifySuccess(requireActivity(), authCodeResult.authCode, authRequest)

            // Close right away only when the home page is already in the stack
            if (!isHomeAbsent()) {
                // When home is missing the screen stays open, and onAppForeground opens home and
                // finishes on the next return to the foreground.
                dismissAndFinish()
            }
        }
    }

    /**
     * Works like fetchTenantDetail but calls authorizedAndFetchAuthCode and also forwards
     * extParams. A status other than 10000 becomes an AuthException with code -10009.
     */
    private suspend fun fetchAuthCode(): OauthCodeResult {
        return suspendCancellableCoroutine { cancellableContinuation ->
            val userService =
                ServiceLocator.getInstance().getService(UserService::class.java)
            val request = MobileAuthBaseRequest()
            request.tenantId = authRequest?.tenantId
            request.redirectUrl = authRequest?.redirectUrl
            request.extParams = authRequest?.extParams
            val result = userService.authorizedAndFetchAuthCode(request)
            if (cancellableContinuation.isActive) {
                if (result.bizStatusCode != NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                    cancellableContinuation.resumeWithException(
                        AuthException(
                            AuthException.CODE_AUTH_FAIL,
                            "${result.bizStatusCode},${result.bizStatusMessage}"
                        )
                    )
                } else {
                    cancellableContinuation.resume(result)
                }
            }
        }
    }

    override fun getPageSpmId(): String = "a2811.b120868"

    override fun isTrackPage(): Boolean = true

    companion object {
        /**
         * Argument key under which the caller must put a serializable Request.
         */
        const val EXTRA_AUTH = "extra_auth"
    }
}
