/*
 * Shows the gallery-save success toast, then reports true through the caller's result callback.
 */
package com.beldanex.fans.biz.aigc

import androidx.fragment.app.FragmentActivity
import com.beldanex.fans.R
import com.beldanex.fans.util.ToastUtil2

suspend fun saveAlbumSuccess(
    fragmentActivity: FragmentActivity,
    result: (Boolean) -> Unit,
) {
    ToastUtil2.showToast(fragmentActivity, fragmentActivity.getString(R.string.gallery_save_success))
    result(true)
}
