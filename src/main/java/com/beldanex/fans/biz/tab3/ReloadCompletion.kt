/*
 * Finishes a reload for one asset kind. For ornaments, when the space has changed, it pushes the
 * decorated list to the gallery and to the Lua side, then adds child views. Other kinds set the
 * skeleton, adapter and footer from the loaded collection.
 */
package com.beldanex.fans.biz.tab3

import com.alibaba.fastjson.JSONObject
import com.beldanex.kui.BaseRecyclerView
import com.beldanex.kui.Skeleton

fun MetaGalleryDecorator.reloadCompletion(kind: GalleryAssetKind) {
    if (kind == GalleryAssetKind.ORNAMENT) {
        if (isSpaceChanged) {
            (dataProvider.collectionOf(kind) as GalleryOrnamentAssetCollection).let {
                val allOrnaments = it.decoratedOrnaments()
                val decorated = dataProvider.gallery()
                decorated?.updateOrnaments(allOrnaments)
                val params = JSONObject()

                params["decoratedOrnamentList"] = allOrnaments
                params["spaceId"] = it.spaceId()
                params["isSpaceChanged"] = true
                luaOrnamentInvocation("NativeMessageManager", "OnLoadSpaceOrnaments", params)
            }
            // Reset so later ornament reloads skip the Lua message until the space changes again.
            isSpaceChanged = false
        }
        invokeAddOrnamentChildViews()
    } else {
        // An empty collection shows EMPTY_DATA instead of OK.
        if (dataProvider.collectionOf(kind).items().size > 0) {
            skeletonsByKind[kind]?.finishLoading(Skeleton.Status.OK, true)
        } else {
            skeletonsByKind[kind]?.finishLoading(Skeleton.Status.EMPTY_DATA, true)
        }
        ornamentAdapters[kind]?.notifyDataSetChanged()
        if (dataProvider.collectionOf(kind).hasMore()) {
            gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL)
        } else {
            gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.END)
        }
    }
}
