/*
 * Lays items out horizontally, and a LinearSnapHelper settles flings on the item nearest the
 * middle. When scrolling stops, onScrollStateChanged turns the snapped item into a selection
 * through selectPosition. selectPosition stores the position, smooth-scrolls to it and redraws.
 * onLayout pads both ends, and onDraw circles the selected child. selectedPosition is the one
 * piece of state shared by scrolling, drawing and the listener.
 */
package com.netease.insightar.commonbase.widgets.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.insightar.R;
import com.netease.insightar.base.util.ArUtils;

/**
 * Horizontal strip whose chosen item stands in the middle inside a ring. An item becomes chosen
 * through selectPosition or when a fling comes to rest on it; either way the listener hears of it.
 */
public class StickerSelectView extends RecyclerView {
    /**
     * Finds the view nearest the middle when a fling or drag comes to rest.
     */
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SelectViewListeners.OnItemSelectedListener listener;
    /**
     * NO_POSITION until something is chosen, so onDraw draws no ring at first.
     */
    private int selectedPosition = NO_POSITION;

    public StickerSelectView(Context context) {
        this(context, null);
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Lets items draw inside the side padding that onLayout adds.
        setClipToPadding(false);
        snapHelper.attachToRecyclerView(this);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke, which onDraw also adds to the ring radius.
        ringPaint.setStrokeWidth(ArUtils.dip2px(context, 3));
        ringPaint.setColor(context.getResources().getColor(R.color.insight_default_select_border_color));
    }

    public void setOnItemSelectedListener(SelectViewListeners.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Chooses the item, scrolls it to the middle and tells the listener, even if it was chosen already. */
    public void selectPosition(int position) {
        // Stored even when out of the adapter's range. Such a position is not scrolled to, but it
        // is still reported.
        selectedPosition = position;
        LayoutManager lm = getLayoutManager();
        if (lm != null && position >= 0 && position < lm.getItemCount()) {
            LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                    // Shifts the view's centre onto the box's centre. For a box from 0 to 1000 and
                    // a view from 100 to 200, this gives 500 - 150 = 350.
                    return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                }
            };
            scroller.setTargetPosition(position);
            lm.startSmoothScroll(scroller);
        }
        // Redraws so the ring moves to the new item at once, before the scroll ends.
        invalidate();
        if (listener != null) {
            // The view is null whenever the item is off screen, including while the smooth scroll
            // is still moving it in.
            listener.onItemSelected(lm == null ? null : lm.findViewByPosition(position), position);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Acts only when scrolling has stopped, not on every frame.
        if (state != SCROLL_STATE_IDLE || getLayoutManager() == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(getLayoutManager());
        int position = snapView == null ? NO_POSITION : getChildAdapterPosition(snapView);
        // After selectPosition's own scroll ends, the snapped item equals selectedPosition, so the
        // listener is not told twice.
        if (position != NO_POSITION && position != selectedPosition) {
            selectPosition(position);
        }
    }

    /** Pads both ends so the first and the last item can reach the middle. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // Centres the first child, e.g. a 1080 px wide strip with a 200 px item gets 440 px on
            // each side.
            int side = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            // setPadding requests another layout, so padding is set only when it changes, to avoid
            // an endless layout loop.
            if (side != getPaddingLeft()) {
                setPadding(side, getPaddingTop(), side, getPaddingBottom());
            }
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        // When the selected item is not laid out, no ring is drawn.
        View selected = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(selectedPosition);
        if (selected != null) {
            // Adding the stroke width places the ring just outside the item's inscribed circle.
            float radius = Math.min(selected.getWidth(), selected.getHeight()) / 2f;
            c.drawCircle((selected.getLeft() + selected.getRight()) / 2f, (selected.getTop() + selected.getBottom()) / 2f,
                    radius + ringPaint.getStrokeWidth(), ringPaint);
        }
    }
}
