/*
 * The grid adapter of one asset kind: its rows are the assets the data provider's collection of
 * that kind has loaded so far, any of them can be selected, and more can be loaded while the
 * collection has further pages.
 */
package com.beldanex.fans.biz.tab3

class GalleryAssetAdapter(
    override val assetKind: GalleryAssetKind,
    private val dataProvider: DataProvider
) : GalleryGridView.GalleryAdapter() {

    override val cellStyle: DataProvider
        get() = dataProvider

    private val collection: GalleryAssetCollection
        get() = dataProvider.getCollection(assetKind)

    override fun getItemCount(): Int = collection.assets.size

    override fun getItem(position: Int): GalleryAsset = collection.assets[position]

    override fun isSelectable(position: Int): Boolean = position in 0 until itemCount

    override fun canLoadMore(): Boolean = collection.hasMore()
}
