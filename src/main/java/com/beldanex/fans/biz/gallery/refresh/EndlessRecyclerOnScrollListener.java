/*
 * Drives paging for a vertically scrolling RecyclerView. onScrolled records whether the latest
 * scroll moved toward later items, and onScrollStateChanged combines that flag with position or
 * offset checks to call the subclass's onLoadMore.
 */
package com.beldanex.fans.biz.gallery.refresh;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 向上滑动且最后一个完全显示的item已过半时
        if (manager.findLastCompletelyVisibleItemPosition() > (manager.getItemCount() / 2) && isSlidingUpward) {
            onLoadMore();// 加载更多
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE && isBottom(recyclerView)){
            onLoadMore();// 加载更多
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Positive dy means the content moved toward later items. Zero or negative dy clears the
        // flag.
        isSlidingUpward = dy > 0 ? true : false;
    }

    /**
     * 判断是否滑动到到底
     */
    private boolean isBottom(RecyclerView recyclerView) {
        if(recyclerView == null) return false;
        //已滚动的距离
        int offset = recyclerView.computeVerticalScrollOffset();
        //可见区域的高度
        int extent = recyclerView.computeVerticalScrollExtent();
        //所有item的总高度
        int range = recyclerView.computeVerticalScrollRange();
        // Counts as the end once the scrolled distance plus the visible height reaches the total
        // content height.
        return offset + extent >= range;
    }

    /**
     * May run on several state changes in a row, so implementations should cope with repeated
     * calls.
     */
    public abstract void onLoadMore();
}
