/*
 * Lets a layout be dragged vertically inside a parent view while still passing every touch on to
 * its children. During a move it shifts its own top and bottom by the finger's offset, but only
 * while both edges stay within the parent's measured height. On release it clamps the final bottom
 * and stores it as a ConstraintLayout bottom margin, so the next layout keeps the position.
 * Dragging works only after setParentView, and the view's layout params must be
 * ConstraintLayout.LayoutParams.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;

public class FansDragView extends RelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;

    public FansDragView(Context context) {
        super(context);
    }

    public FansDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FansDragView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Touch Y in this view's own coordinates at ACTION_DOWN; it is not updated during moves.
     */
    public float lastTouchY;
    public View parentView;
    /**
     * Bottom edge from the latest move or release, recorded even when a move is rejected.
     */
    public int currentBottom;

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (changeQuickRedirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, "10312", new Class[]{MotionEvent.class}, Boolean.TYPE);
            if (proxyResult.isSupported) {
                return (Boolean) proxyResult.result;
            }
        }

        if (parentView == null) {
            return super.dispatchTouchEvent(event);
        }
        // getY is relative to this view, which moves with the finger, so the offset from the down
        // position is the movement since the last shift. A down at 50 followed by the finger
        // moving 10 px lower reads 60, a gap of 10; after the shift, the same finger position
        // reads 50 again.
        final float currentY = event.getY();
        final float gap = currentY - lastTouchY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                int newTop = (int) (getTop() + gap);
                int newBottom = (int) (getBottom() + gap);
                currentBottom = newBottom;
                // A move that would push either edge outside the parent is ignored, leaving the
                // view where it was.
                if (newTop < 0 || newBottom > parentView.getMeasuredHeight())
                    break;
                setTop(newTop);
                setBottom(newBottom);
                break;
            case MotionEvent.ACTION_UP:
                // The release position is clamped so the bottom is at least this view's own height
                // and at most the parent's height. With a parent of 1000, a height of 200 and a
                // bottom of 150, the bottom becomes 200 and the margin 800.
                newBottom = (int) (getBottom() + gap);
                if (newBottom < getMeasuredHeight()) {
                    newBottom = getMeasuredHeight();
                } else {
                    if (newBottom > parentView.getMeasuredHeight()) {
                        newBottom = parentView.getMeasuredHeight();
                    }
                }
                //设置新位置
                currentBottom = newBottom;
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
                params.bottomMargin = parentView.getMeasuredHeight() - newBottom;
                setLayoutParams(params);
                break;
            default:
        }
        return super.dispatchTouchEvent(event);
    }
}
