/*
 * Loads collectibles page by page from the repository, maps them to CollectibleItem, and tracks
 * the next page number and whether more pages exist. It also manages a capped selection list that
 * is stored statically on CollectiblePickerActivity, so it is shared with that screen. Call reset
 * before reloading from the start, then call loadPage repeatedly while hasMore is true.
 */
package com.beldanex.fans.biz.tab3.arrange

import com.beldanex.fans.R
import com.beldanex.fans.basic.util.AppContextHolder
import com.beldanex.fans.biz.arrecording.CollectibleSearchOptions
import com.beldanex.fans.biz.tab3.CollectibleItem
import com.beldanex.fans.biz.tab3.Utils
import com.beldanex.fans.biz.tab3.dal.RepositoryFactory
import com.beldanex.fans.util.ToastUtil2

class DataCollection {
    var nextPage: Int = 1
    var pageSize: Int = 20
    var hasMore: Boolean = true
    var maxSelection = 17

    // Backed by the list kept in CollectiblePickerActivity, created there on first use
    val selection: ArrayList<CollectibleItem> by lazy {
        CollectiblePickerActivity.collectibles ?: run {
            val newList = ArrayList<CollectibleItem>()
            CollectiblePickerActivity.collectibles = newList
            newList
        }
    }

    val selectedItems: ArrayList<CollectibleItem> = ArrayList()

    fun loadPage(options: CollectibleSearchOptions?): ArrayList<CollectibleItem> {
        // The paging cursor is sent with the query, and only the first component of the repository
        // result is used.
        val page = RepositoryFactory.repository.queryCollectibles(options, nextPage, pageSize).first
        val list = ArrayList<CollectibleItem>()
        page.getItems().forEach {
            list.add(Utils.CollectibleMapper.toCollectibleItem(it))
        }

        hasMore = page.hasMore()
        // The next page comes from the page number the server reports, not from a local counter,
        // so a reply for page 3 sets nextPage to 4.
        nextPage = page.getPageNum() + 1
        return list
    }

    fun reset() {
        nextPage = 1
        hasMore = true
    }

    fun toggleSelection(item: CollectibleItem) {
        // Membership uses equals, so the same item toggles between being added and being removed.
        if (selection.indexOf(item) < 0) {
            // Adding is refused at the cap: with maxSelection items already chosen, the toast
            // shows the cap and the list is left unchanged. Removing an item is always allowed.
            if (selection.size >= maxSelection) {
                ToastUtil2.show(AppContextHolder.getContext().getString(R.string.fans_arrange_max_select_toast, maxSelection))
                return
            }
            selection.add(item)
        } else {
            selection.remove(item)
        }
    }

    /**
     * This stays true until a loadPage call succeeds, and becomes true again after reset.
     */
    fun isFirstPage(): Boolean {
        return nextPage == 1
    }
}
