/*
 * Saves the ID card visibility choice. On success it updates the cached gallery and calls
 * introduceEdit, then ends the skeleton's loading on the main thread.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.kui.Skeleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MetaGalleryDecorator.idCardShowChange(isShow: Boolean, idCardShow: Skeleton) {
    var refreshProfileResult = true
    // Any Exception from the request counts as failure, and then the local gallery and
    // introduceEdit are left untouched.
    try {
        repository.updateIDCardShow(isShow)
    } catch (t: Exception) {
        refreshProfileResult = false
    }
    if (refreshProfileResult) {
        if (dataProvider.gallery() != null) {
            dataProvider.gallery()!!.setIDCardShow(isShow)
        }
        introduceEdit.invoke("IDCard")
    }
    withContext(Dispatchers.Main) {
        idCardShow.finishLoading(Skeleton.Status.OK, true)
        // Roll the switch back when the request failed
        if (!refreshProfileResult) {
            descView?.setIDCardShow(!isShow)
        }
    }
}
