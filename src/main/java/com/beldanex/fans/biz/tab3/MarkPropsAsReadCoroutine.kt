/*
 * Sends every pending prop id to the repository, clearing them only after that suspend call
 * returns.
 */
package com.beldanex.fans.biz.tab3

internal suspend fun MetaGalleryDecorator.markPropsAsRead() {
    repository.markPropsRead(*pendingPropIds.toTypedArray())
    pendingPropIds.clear()
}
