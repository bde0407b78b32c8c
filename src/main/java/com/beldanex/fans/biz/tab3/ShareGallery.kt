/*
 * Finishes a share once the caller has filled the Ref holders: it dismisses the progress dialog,
 * reports a network error or a missing image or link as a toast, and otherwise builds a ShareModel
 * and starts sharing with a ShareResultCallback, which zeroes lastShareStartTime again.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.R
import com.beldanex.fans.foundation.share.ShareFactory
import com.beldanex.fans.foundation.share.ShareModel
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.LoadingDialog

import kotlin.jvm.internal.Ref

suspend fun GalleryMainCoverLayout.shareGallery(
    progress: Ref.ObjectRef<LoadingDialog?>,
    netWorkError: Ref.ObjectRef<String?>,
    img: Ref.ObjectRef<String?>,
    shareLink: Ref.ObjectRef<String?>,
    mTitle: Ref.ObjectRef<String?>,
    subTitle: Ref.ObjectRef<String?>,
    galleryId: String) {
    // When the layout is detached nothing runs, not even the dialog dismissal.
    if (isAttachedToWindow) {
        progress.element?.dismiss()
        if (!netWorkError.element.isNullOrEmpty()) {
            ToastUtil2.showError(netWorkError.element)
            return
        }

        val imgUrl = img.element
        val jumpUrl = shareLink.element
        if (imgUrl.isNullOrEmpty()) {
            ToastUtil2.showToast("系统繁忙，请稍后再试")
            return
        }
        if (jumpUrl.isNullOrEmpty()) {
            ToastUtil2.showToast("系统繁忙，请稍后再试")
            return
        }
        // The time is stamped only after all checks pass, so a toast path leaves the earlier
        // value.
        lastShareStartTime = System.currentTimeMillis();
        val shareModel = ShareModel().also {
            it.imageUrl = imgUrl
            // The fallback applies only on null, so an empty title is kept as it is.
            it.title = mTitle.element ?: resources.getString(R.string.fans_found_an_interesting_gallery)
            it.description = subTitle.element ?: resources.getString(R.string.fans_desc_interactive_in_meta)
            it.link = shareLink.element
            it.style = "standard_v2"
            it.bizType = "MetaGalleryShare"
            it.bizScene = "MetaGalleryShare"
            it.extKey = "shareExt"
            it.source = "SOURCE_NATIVE"
        }
        ShareFactory.getShareManagerInstance(hostActivity, shareModel, ShareResultCallback(this, galleryId)).share()
    }
}
