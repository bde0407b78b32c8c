package com.beldanex.fans.biz.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.beldanex.fans.biz.gallery.draganddrop.adapter.GalleryItemTouchHelperCallback;
import com.beldanex.fans.biz.gallery.draganddrop.interfaces.CallbackItemTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BA-18: a long press drags a gallery item in any of the four grid directions (no swipe), and each
 * move the touch helper accepts is handed to the drag screen's callback, which moves the item.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryDragReorderTest {

    static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CallbackItemTouch {
        final List<String> items = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // As GalleryDragFragment.itemTouchOnMove does.
        @Override
        public void itemTouchOnMove(int oldPosition, int newPosition) {
            items.add(newPosition, items.remove(oldPosition));
            notifyItemMoved(oldPosition, newPosition);
        }
    }

    @Test
    public void dragMovesTheItemAndSwipeIsOff() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView rv = new RecyclerView(root.getContext());
        rv.setLayoutManager(new GridLayoutManager(root.getContext(), 4));
        Adapter adapter = new Adapter();
        rv.setAdapter(adapter);
        root.addView(rv, new FrameLayout.LayoutParams(400, 400));
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 400);

        GalleryItemTouchHelperCallback callback = new GalleryItemTouchHelperCallback(adapter);
        RecyclerView.ViewHolder first = rv.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder third = rv.findViewHolderForAdapterPosition(2);

        int flags = callback.getMovementFlags(rv, first);
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        assertEquals(ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, drag), flags);
        assertTrue(callback.isLongPressDragEnabled());
        assertFalse(callback.isItemViewSwipeEnabled());

        assertTrue(callback.onMove(rv, first, third));
        assertEquals(Arrays.asList("B", "C", "A", "D"), adapter.items);
    }
}
