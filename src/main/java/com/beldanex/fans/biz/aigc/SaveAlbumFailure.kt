/*
 * Shows the save-error toast, then reports false through the caller's result callback.
 */
package com.beldanex.fans.biz.aigc

import androidx.fragment.app.FragmentActivity
import com.beldanex.fans.R
import com.beldanex.fans.util.ToastUtil2

suspend fun saveAlbumFailure(
    fragmentActivity: FragmentActivity,
    result: (Boolean) -> Unit,
) {
    ToastUtil2.showToast(fragmentActivity, fragmentActivity.getString(R.string.save_error))
    result(false)
}
