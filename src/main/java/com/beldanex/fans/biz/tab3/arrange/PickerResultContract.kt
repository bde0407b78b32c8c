/*
 * The picker's "next step": hands the picked collectibles to the sort screen (CollectibleSortActivity
 * reads them from its static field) and answers true when the sort screen saved (its result code
 * 1001), so the picker closes too.
 */
package com.beldanex.fans.biz.tab3.arrange

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.beldanex.fans.biz.tab3.CollectibleItem

class PickerResultContract : ActivityResultContract<ArrayList<CollectibleItem>?, Boolean?>() {
    override fun createIntent(context: Context, input: ArrayList<CollectibleItem>?): Intent {
        CollectibleSortActivity.collectibles = input
        return Intent(context, CollectibleSortActivity::class.java)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == RESULT_SAVED

    companion object {
        /** The sort screen's own result code for a saved order. */
        const val RESULT_SAVED = 1001
    }
}
