/*
 * Host activity for a pop-up web page. start turns a link into intent extras and opens the page
 * with a slide-up animation, and finish plays the opposite slide. Results from activities that the
 * page starts are passed to the H5 result manager so the page can receive them.
 */
package com.beldanex.fans.biz.main.bottom

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.alipay.mobile.nebula.activity.H5ActivityResultManager
import com.beldanex.fans.R
import com.beldanex.fans.basic.FansBaseActivity
import com.beldanex.fans.basic.util.AppContextHolder

class PopUpWebViewActivity : FansBaseActivity<PopUpWebViewFragment>() {

    override fun getFragmentClass(): Class<out PopUpWebViewFragment> {
        return PopUpWebViewFragment::class.java
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.fans_h5_slide_in_top, R.anim.fans_h5_slide_out_bottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        H5ActivityResultManager.getInstance().sendResult(requestCode, resultCode, data);
    }

    override fun allowsSwipeBack(): Boolean {
        return true
    }

    companion object {

        fun start(activity: Activity, linkUrl: String) {
            val intent = Intent(activity, PopUpWebViewActivity::class.java)
            // Query parameters of linkUrl become the extras that
            // PopUpWebViewFragment.readArguments reads; a null bundle starts the activity without
            // extras, and the fragment then finishes it.
            val bundle = AppContextHolder.uriToBundle(Uri.parse(linkUrl))
            bundle?.apply {
                intent.putExtras(this)
            }
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.fans_h5_slide_in_bottom, R.anim.fans_h5_slide_out_top)
        }
    }
}
