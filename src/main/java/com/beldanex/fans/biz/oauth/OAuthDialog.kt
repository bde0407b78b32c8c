/*
 * Shows a bottom-anchored OAuth consent dialog and reports the resulting auth code to a
 * caller-supplied OAuthCallback. Callers fill the public text properties and tenant/redirect
 * settings, and these can be set before or after the view exists because initView copies the
 * stored values into the views. Tapping apply runs authorize, which requests a code from
 * UserService off the main thread and stores it before dismissing. Every dismissal, whether by
 * cancel or by success, ends in onDismiss, which hands the callback the stored code or null.
 */
package com.beldanex.fans.biz.oauth

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.framework.service.network.facade.scope.user.UserService
import com.beldanex.fans.framework.service.network.facade.scope.user.request.MobileAuthBaseRequest
import com.beldanex.fans.uicontroller.WebViewActivity
import com.beldanex.fans.uiwidget.clip.CircleImageView
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.LoadingDialog

import com.beldanex.fans.util.ServiceLocator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import report.ArEventReporter

import com.beldanex.fans.foundation.logger.SpmTracker
import com.beldanex.fans.framework.NativeResult

/**
 * Settings must be applied before the user taps apply, since authorize reads tenantId and
 * redirectUrl only at that moment.
 */
class OAuthDialog : FansDialog() {

    private val tag = "OAuth"

    private var isvNameView: TextView? = null
    private var contentView: TextView? = null
    private var avatarView: CircleImageView? = null
    private var userNameView: TextView? = null
    private var userDescView: TextView? = null
    private var cancelButton: TextView? = null
    private var applyButton: TextView? = null
    private var agreementView: TextView? = null

    private var redirectUrl: String? = null
    private var tenantId: String? = null
    /**
     * Stays null unless a request succeeds, so a null result in the callback means no code was
     * obtained.
     */
    private var authCode: String? = null
    private var oauthCallback: OAuthCallback? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_oauth
    }

    /**
     * Runs once the layout is inflated and binds each view, then pushes in any property values
     * assigned earlier.
     */
    override fun initView(view: View?) {
        dialog?.let {
            val window = it.window
            window?.decorView?.setPadding(0, 0, 0, 0)
            val attributes = window?.attributes
            // Tablets get a wrap-content window with extra padding, and phones get a full-width
            // sheet, both pinned to the bottom.
            if (ScreenUtils.isTablet(context)) {
                attributes?.width = WindowManager.LayoutParams.WRAP_CONTENT
                attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
                // Converts dp to px with rounding, e.g. density 2.0 gives 20 * 2 + 0.5 = 40.5,
                // truncated to 40 px.
                view?.setPadding(
                    (AppContextHolder.getContext().resources.displayMetrics.density * 20f + 0.5).toInt(),
                    (AppContextHolder.getContext().resources.displayMetrics.density * 10f + 0.5).toInt(),
                    (20 * AppContextHolder.getContext().resources.displayMetrics.density + 0.5).toInt(),
                    (AppContextHolder.getContext().resources.displayMetrics.density * 10f + 0.5).toInt()
                )
            } else {
                attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            attributes?.gravity = Gravity.BOTTOM
            window?.attributes = attributes
        }

        // Back press and outside taps are ignored, so only the cancel and apply paths can close
        // the dialog.
        isCancelable = false

        isvNameView = view?.findViewById(R.id.oauth_isv_name_tv)
        contentView = view?.findViewById(R.id.oauth_content_tv)
        avatarView = view?.findViewById(R.id.oauth_user_iv)
        userNameView = view?.findViewById(R.id.oauth_user_name_tv)
        userDescView = view?.findViewById(R.id.oauth_user_desc_tv)
        cancelButton = view?.findViewById(R.id.oauth_button_cancel)
        applyButton = view?.findViewById(R.id.oauth_button_apply)
        agreementView = view?.findViewById(R.id.oauth_user_agreement_tv)
        isvNameView?.text = isvName
        contentView?.text = content
        avatarView?.setImageUrl(avatarUrl)
        userNameView?.text = userName
        userDescView?.text = userDesc

        context?.let {
            val content = it.getString(R.string.oauth_view_for_agreement)
            val contentSpan = SpannableString(content)
            val color = ContextCompat.getColor(it, R.color.zero_point_three_white)
            // Colors only the first two characters of the agreement string, so the resource text
            // must be at least two characters long.
            contentSpan.setSpan(
                ForegroundColorSpan(color), 0, 2,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            agreementView?.text = contentSpan
        }

        SpmTracker.expose(view, "a2811.b61231.c315029")
        SpmTracker.expose(applyButton, "a2811.b61231.c315029.d334113")
        SpmTracker.expose(cancelButton, "a2811.b61231.c315029.d334114")
        SpmTracker.expose(agreementView, "a2811.b61231.c315029.d337638")
    }

    override fun initData() {}

    override fun initListener() {
        agreementView?.setOnClickListener {
            openAgreementPage()
            SpmTracker.click(agreementView, "a2811.b61231.c315029.d337638")
        }
        // Dismissing here leaves authCode unchanged, normally null, so onDismiss reports no code.
        cancelButton?.setOnClickListener {
            dismiss()
            SpmTracker.click(cancelButton, "a2811.b61231.c315029.d334114")
            ArEventReporter.track("oauth_cancel")
        }
        applyButton?.setOnClickListener {
            authorize()
            SpmTracker.click(applyButton, "a2811.b61231.c315029.d334113")
        }
    }

    /**
     * Each setter updates its view when one is bound, and the backing field keeps the value for
     * initView if the view is not bound yet.
     */
    var isvName: String = ""
        set(value) {
            isvNameView?.text = value
            field = value
        }

    var content: String = ""
        set(value) {
            contentView?.text = value
            field = value
        }

    var avatarUrl: String = ""
        set(value) {
            avatarView?.setImageUrl(value)
            field = value
        }

    var userName: String = ""
        set(value) {
            userNameView?.text = value
            field = value
        }

    var userDesc: String = ""
        set(value) {
            userDescView?.text = value
            field = value
        }

    fun setTenantId(tenantId: String?) {
        this.tenantId = tenantId
    }

    fun getRedirectUrl(): String? {
        return redirectUrl
    }

    fun setRedirectUrl(redirectUrl: String?) {
        this.redirectUrl = redirectUrl
    }

    fun setOAuthCallback(oauthCallback: OAuthCallback) {
        this.oauthCallback = oauthCallback
    }

    /**
     * Shows a loading dialog only while the fragment is attached to an activity, then does the RPC
     * on Dispatchers.Default. Exceptions thrown there go to OAuthErrorHandler, which dismisses the
     * loader.
     */
    fun authorize() {
        val progressDialog = activity?.let {
            LoadingDialog(it)
        }
        progressDialog?.show()

        lifecycleScope.launch(Dispatchers.Default + OAuthErrorHandler(progressDialog, this@OAuthDialog)) {
            val userService = ServiceLocator.getInstance().getService(UserService::class.java)
            val req = MobileAuthBaseRequest()

            req.tenantId = tenantId

            // An empty redirect is treated like a missing one, so the request field keeps its
            // default value.
            if (!getRedirectUrl().isNullOrEmpty()) {
                req.redirectUrl = getRedirectUrl()
            }

            val authCodeVO = userService.authorizedAndFetchAuthCode(req)

            withContext(Dispatchers.Main) {
                progressDialog?.dismiss()
            }

            // Only status 10000 counts as success; any other status shows the server message or a
            // fixed fallback and leaves the dialog open for another try.
            if (authCodeVO.bizStatusCode != NativeResult.BIZ_STATUS_CODE_SUCCESS) {
                ToastUtil2.showToast(authCodeVO.bizStatusMessage ?: "授权失败，请稍后重试")
                ArEventReporter.track("oauth_click", mapOf(
                    "code" to authCodeVO.bizStatusCode.toString(),
                    "message" to authCodeVO.bizStatusMessage,
                ))
            } else {
                // authCode is assigned before dismiss() so that onDismiss, which reads it, reports
                // the new code.
                withContext(Dispatchers.Main) {
                    authCode = authCodeVO.authCode
                    dismiss()
                }
                ArEventReporter.track("oauth_click", mapOf("code" to "0"))
            }
        }
    }

    fun openAgreementPage() {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("userAgreeType", "gotoOAuthProfile")
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SpmTracker.pageCreate(this, "a2811.b61231")
    }

    override fun onDestroy() {
        super.onDestroy()
        SpmTracker.pageDestroy(this)
    }

    /**
     * Every close path ends here, so the callback fires exactly once per dismissal with the code
     * or null.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        oauthCallback?.onAuthResult(authCode)
    }

    override fun onPause() {
        super.onPause()
        SpmTracker.pagePause(this, "a2811.b61231")
    }

    override fun onResume() {
        super.onResume()
        SpmTracker.pageResume(this, "a2811.b61231")
    }

    interface OAuthCallback {
        fun onAuthResult(code: String?)
    }

}
