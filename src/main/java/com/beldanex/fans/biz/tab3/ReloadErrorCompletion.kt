/*
 * Marks a failed reload of one asset kind: the skeleton shows an error state and the grid footer
 * shows ERROR.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.foundation.exception.NetworkTrafficLimitingException
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.kui.Skeleton

fun MetaGalleryDecorator.reloadErrorCompletion(kind: GalleryAssetKind, t: Throwable) {
    // Traffic limiting and an unavailable network get their own states; any other throwable falls
    // back to SYSTEM_ERROR.
    skeletonsByKind[kind]?.finishLoading(
        when (t) {
            is NetworkTrafficLimitingException -> Skeleton.Status.NETWORK_LIMIT
            is NetworkUnavailableException -> Skeleton.Status.NETWORK_ERROR
            else -> Skeleton.Status.SYSTEM_ERROR
        }, true
    )
    gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.ERROR)
}
