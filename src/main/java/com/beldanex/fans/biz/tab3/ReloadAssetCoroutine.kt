package com.beldanex.fans.biz.tab3

/**
 * Settles a collection after a reload: non-ornament kinds just finish.
 */
internal fun MetaGalleryDecorator.reloadAssets(assetKind: GalleryAssetKind) {
    if(assetKind == GalleryAssetKind.ORNAMENT) {
        // The cast throws if ORNAMENT maps to another collection type.
        val collection = dataProvider.assetCollection(assetKind) as GalleryOrnamentAssetCollection
        if (!isSpaceChanged) {
            // When the space is unchanged, selection resets to the main asset's text, or empty if
            // any link is null.
            collection.setSelectedText(dataProvider.currentGallery()?.space?.name ?: "")
            // E.g. 20 of 35 ornaments loaded shows more; 35 of 35 finishes.
            if (collection.ornamentItems().size < dataProvider.ornaments().size) {
                collection.showMore()
            } else {
                collection.finish()
            }
        } else {
            if (collection.ornamentItems().size < dataProvider.ornaments().size) {
                collection.showMore()
            } else {
                collection.finish()
            }
        }
    } else {
        dataProvider.assetCollection(assetKind).finish()
    }
}
