/*
 * Steps for arranging selected collectibles into the fragment's current gallery: submitting the
 * selection and preparing its items, showing and dismissing loading, and writing items onto cards.
 */
package com.beldanex.fans.biz.tab3

import android.app.Activity
import com.beldanex.fans.R
import com.beldanex.fans.biz.tab3.base.CollectibleCategory
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.beldanex.fans.util.ModelHelper
import com.beldanex.fans.util.ToastUtil2
import kotlin.jvm.internal.Ref

suspend fun FansEngineFragment.onSelectStepLoadItems(
    rpcRes: Ref.ObjectRef<Any?>,
    selectedId: Array<String>,
    selected: Array<CollectibleItem>
) {
    // The submit result goes back through the ref because this suspend function itself returns
    // nothing.
    rpcRes.element = RepositoryFactory.repository.submitArrange(selectedId)
    selected.filter { it.type != CollectibleCategory.MODEL }.forEach {
        if (it.type == CollectibleCategory.AR) {
            it.model = ModelHelper.loadModel(it.modelUrl)
        } else {
            it.renderer.prepare { }
        }
    }

}

fun FansEngineFragment.onSelectStepShowLoading(activity: Activity) {
    showLoadingDialog(activity)
}

fun FansEngineFragment.onSelectStepFinish(activity: Activity) {
    dismissDialog()
    activity.finish()
}

fun FansEngineFragment.onSelectStepApply(items: Array<CollectibleItem>) {
    galleryStore.gallery?.getCardItems()?.forEachIndexed { i, card ->
        // Cards take items by index: with 3 items and 5 cards, cards 3 and 4 are cleared, and
        // items beyond the card count are dropped.
        if (i < items.size) {
            card.setItem(items[i])
        } else {
            card.setItem(null)
        }
    }
    ToastUtil2.showToast(getString(R.string.gallery_arrange_success))
    mainCoverView.displayFinished()
}
