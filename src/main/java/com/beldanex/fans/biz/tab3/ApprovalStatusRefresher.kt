/*
 * Extension on MetaGalleryDecorator that only delegates to refreshDescView, with no other work.
 */
package com.beldanex.fans.biz.tab3

internal fun MetaGalleryDecorator.refreshApprovalStatus() {
    refreshDescView()
}
