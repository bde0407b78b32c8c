/*
 * Turns single taps on a RecyclerView into item clicks by feeding every touch event the list sees
 * through a gesture detector and, on a tap, resolving the row under the finger to its holder and
 * adapter position. It observes touches without consuming them, so scrolling and the rows' own
 * click handling keep working.
 */
package com.beldanex.fans.basic.listcontrol;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        public void onItemClick(RecyclerView.ViewHolder view, int position);
    }

    private GestureDetectorCompat gestureDetectorCompat;

    public ItemClickListener(final RecyclerView recyclerView,
                             final OnItemClickListener clickListener) {

        gestureDetectorCompat = new GestureDetectorCompat(recyclerView.getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Taps on empty space between or after rows find no child and are ignored.
                    View childView = recyclerView.findChildViewUnder(e.getX(),
                        e.getY());
                    if (childView != null && clickListener != null) {
                        RecyclerView.ViewHolder childViewHolder = recyclerView.getChildViewHolder(
                            childView);
                        if (null != childViewHolder) {
                            // getChildAdapterPosition can return RecyclerView.NO_POSITION while
                            // adapter changes are pending.
                            clickListener.onItemClick(
                                childViewHolder,
                                recyclerView.getChildAdapterPosition(childView));
                        }
                    }
                    return true;
                }


            });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        gestureDetectorCompat.onTouchEvent(e);

        // Returning false leaves the event stream with the RecyclerView and its children.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
