/*
 * The kinds of asset a gallery space is decorated with, one decoration tab each: the space itself,
 * its floor, wallpaper and pedestals, the ornaments placed in it and the medals on show.
 */
package com.beldanex.fans.biz.tab3

enum class GalleryAssetKind {
    SPACE,
    FLOOR,
    WALLPAPER,
    PEDESTAL,
    ORNAMENT,
    MEDAL
}
