/*
 * Runs a logging approval-check lambda, defines a coroutine exception handler, and drives paged
 * loading for a grid. loadMore records the section's item count, loads the next page on
 * Dispatchers.Default, then on the main thread notifies the adapter of the inserted range and sets
 * the footer to NORMAL or END.
 */
package com.beldanex.fans.biz.tab3

import com.beldanex.fans.util.logDebug
import com.beldanex.kui.BaseRecyclerView
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MetaGalleryDecorator {
    val checkApprovalStatusFun: () -> Unit = {
        logDebug("tab3", "checkGalleryMetadataApprovalStatusFun")
    }

    private fun runApprovalCheck() {
        checkApprovalStatusFun()
    }

    /**
     * The key passed in is the one under which this element is stored and looked up in a coroutine
     * context.
     */
    internal class ApprovalStatusErrorHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            "checkApprovalStatus error:${exception}"
        }
    }



    inner class RecyclerViewListener {
    // RecyclerView的监听器，主要负责分页的刷新数据
        private suspend fun loadMore() {
            // Read before loading because it is where new items start: 20 items before and 30
            // after gives notifyItemRangeInserted(20, 10).
            val startPos = dataProvider.sectionOf(kind).items().size
            withContext(Dispatchers.Default) {
                dataProvider.sectionOf(kind).loadNextPage()

            }
            //执行完加载更多完成，通知更新数据
            withContext(Dispatchers.Main) {

                val newDataCount = dataProvider.sectionOf(kind).items().size
                // When no adapter is registered for kind, the safe call skips notification.
                ornamentAdapters[kind]?.notifyItemRangeInserted(startPos, newDataCount - startPos)
                if (dataProvider.sectionOf(kind).hasMore()) {
                    //还有下一页，重置加载状态
                    gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.NORMAL)
                } else {
                    //没有更多了
                    gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.END)
                }
            }
        }

        /**
         * 加载失败了
         */
        private fun showErrorFooter() {
            gridsByKind[kind]?.footerLoadingView?.changeLoadingStatus(BaseRecyclerView.DragLoadingState.ERROR)
        }

    }
}
