/*
 * Applies a successful card use: the returned count goes to both the gallery and the layout, and
 * the returned text refreshes the card, whose display text is then shown.
 */
package com.beldanex.fans.biz.tab3

import android.view.View

import com.beldanex.fans.R
import com.beldanex.fans.util.ToastUtil2

/**
 * 使用卡片成功后更新卡片数量与状态文案
 */
suspend fun GalleryMainCoverLayout.applyDupingCardResult(result: Pair<Int, String>, leaveCard: GalleryCardItem) {
    gallery?.updateHeatUpCardCount(result.first)
    unUsedHeatUpCard = result.first
    leaveCard.updateDesc(result.second)
    hotDupingStateText?.text = leaveCard.displayText()
    hotDupingStateText?.visibility = View.VISIBLE
    ToastUtil2.showMessage(resources.getString(R.string.gallery_use_duping_card_succeed))
}
