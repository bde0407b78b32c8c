package com.beldanex.fans.foundation.attribute

import android.app.Activity
import com.alipay.mobile.nebula.util.H5Utils
import com.beldanex.fans.LauncherLink
import com.alipay.mobile.nebulacore.appcenter.H5AppProviderImpl
import com.alipay.mobile.nebulacore.core.H5ServiceImpl
import com.alipay.mobile.nebulacore.web.H5WebViewImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Each fingerprint request is answered to its own caller, also when the page of an earlier one is reused. */
@RunWith(RobolectricTestRunner::class)
class BrowserUtilTest {
    @Test
    fun secondRequestOnHeldPageGetsItsOwnAnswer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        H5Utils.setContext(activity) // the container's context outlives earlier tests
        // addPreset registers app 68680001, so getVersion gives the version directory the script
        // file is written under.
        val provider = H5AppProviderImpl.getInstance().apply { addPreset("none.zip", "68680001", "1") }
        File(activity.filesDir, "h5apps/68680001/${provider.getVersion("68680001")}/www").mkdirs()
        File(activity.filesDir, "h5apps/68680001/${provider.getVersion("68680001")}/www/fingerprint.umd.min.js").writeText("x")
        val answers = mutableListOf<String>()
        val page = { H5ServiceImpl.getInstance().topH5Page }

        BrowserUtil.getVisitorIdAndFingerprintInfo(activity) { id, _ -> answers.add("first $id") }
        // waitFor polls until the top H5 page's web view client is FingerprintWebViewClient, the
        // client the answer URL is sent to.
        LauncherLink.waitFor { page()?.webView?.webViewClient?.javaClass?.simpleName == "FingerprintWebViewClient" }
        val webView = page()!!.webView as H5WebViewImpl
        webView.webViewClient.shouldOverrideUrlLoading(webView, "beldanex://fingerprint?visitor_id=v1")
        BrowserUtil.getVisitorIdAndFingerprintInfo(activity) { id, _ -> answers.add("second $id") }
        // Waiting for evaluated JavaScript on the held web view ensures the second request has
        // reached the page before v2 is sent.
        LauncherLink.waitFor { shadowOf(webView.webView).lastEvaluatedJavascript != null }
        webView.webViewClient.shouldOverrideUrlLoading(webView, "beldanex://fingerprint?visitor_id=v2")

        assertEquals(listOf("first v1", "second v2"), answers)
    }
}
