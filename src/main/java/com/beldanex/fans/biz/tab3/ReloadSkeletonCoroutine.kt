package com.beldanex.fans.biz.tab3

/** Starts the loading skeleton of the given kind; returns null when there is none. */
internal fun MetaGalleryDecorator.reloadSkeleton(assetKind: GalleryAssetKind): Unit? {
    // A kind missing from skeletonsByKind yields null rather than throwing.
    return skeletonsByKind[assetKind]?.startLoading()
}
