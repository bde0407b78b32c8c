/*
 * Hosts GalleryIntroduceFragment. Callers open it through start, which passes type and content as
 * intent extras. The result callback is kept in a companion field rather than the intent, and it
 * is cleared when the activity is destroyed while finishing.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.content.Intent
import com.beldanex.fans.basic.FansBaseActivity
import model.TextValue

class GalleryIntroduceActivity : FansBaseActivity<GalleryIntroduceFragment>() {

    interface IntroduceCallback {
        fun onSubmit(text: String, data: TextValue<String>, groupId: String?, groupName: String?)
    }

    companion object{
        /**
         * This is a single static slot, so a second start replaces the earlier callback. It is
         * also null again after any instance's onDestroy while finishing.
         */
        var callback : IntroduceCallback? = null

        fun start(
            context: Context,
            type: String,
            content: String,
            introduceCallback: IntroduceCallback
        ) {
            GalleryIntroduceActivity.callback = introduceCallback
            val intent = Intent(context, GalleryIntroduceActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("content", content)

            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            callback = null
        }
    }

    override fun getFragmentClass(): Class<out GalleryIntroduceFragment> {
        return GalleryIntroduceFragment::class.java
    }

    /**
     * Returning false means this screen does not skip login.
     */
    override fun shouldSkipLogin(): Boolean {
        return false
    }
}
