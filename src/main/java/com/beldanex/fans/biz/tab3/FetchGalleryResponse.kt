/*
 * Loads the stored gallery response into the caller's holder.
 */
package com.beldanex.fans.biz.tab3

import kotlin.jvm.internal.Ref

internal fun FansEngineFragment.fetchGalleryResponse(
    response: Ref.ObjectRef<Any?>,
) {
    response.element = galleryStore.loadResponse()
}
