/*
 * Lets the user long-press and drag RecyclerView items in all four directions, with swiping turned
 * off. Each move is forwarded as a pair of adapter positions to the CallbackItemTouch given at
 * construction.
 */
package com.beldanex.fans.biz.gallery.draganddrop.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.beldanex.fans.biz.gallery.draganddrop.interfaces.CallbackItemTouch;

public class GalleryItemTouchHelperCallback extends ItemTouchHelper.Callback {
    CallbackItemTouch callbackItemTouch;

    public GalleryItemTouchHelperCallback(CallbackItemTouch callbackItemTouch){
        this.callbackItemTouch = callbackItemTouch;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag= ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;  //上下左右
        // Only drag flags are set for the drag state, which matches swiping being disabled.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,dragFlag);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // This returns true on every move, so the helper always accepts the target. Reordering the
        // data and notifying the adapter is left to the callback.
        callbackItemTouch.itemTouchOnMove(viewHolder.getAdapterPosition(),target.getAdapterPosition());
        return true;
    }
}
