/*
 * Closes the peek sheet if it is open, dismisses the dialog, shows a save-success toast and sets
 * the cover view to mode 0.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.R
import com.beldanex.fans.util.ToastUtil2

internal suspend fun FansEngineFragment.finishMainCoverSave() {
    if (peekSheet.isShowing) {
        peekSheet.close()
    }
    dismissDialog()
    ToastUtil2.showSuccess(
        this.getString(R.string.gallery_save_success),
    )
    mainCoverView.mode = 0
}
