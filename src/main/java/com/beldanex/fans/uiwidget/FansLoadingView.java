/*
 * Spins the view's background drawable by rotating the whole view a few degrees per frame while in
 * MODE_REFRESH, scheduling a redraw every 10 ms until paused. Visibility drives the animation:
 * being visible at construction or after setVisibility restarts spinning through setMode, and any
 * other visibility pauses it.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.beldanex.fans.R;

/*
 * 基础的加载
 */
public class FansLoadingView extends View {
    /**
     * In this mode onDraw draws normally and the view keeps whatever rotation it last had.
     */
    public static final int MODE_SILENCE = 0;
    public static final int MODE_REFRESH = 1;

    /**
     * One full turn in degrees.
     */
    private int mMaxProgress = 360;
    private int mProgress = 0;
    private int mode;
    private boolean firstLoading = false;

    /**
     * Stops onDraw from scheduling the next frame; a frame already queued still draws once.
     */
    private boolean paused;

    public FansLoadingView(Context context) {
        super(context);
        init();
    }

    public FansLoadingView(Context context, AttributeSet attr) {
        super(context,attr);
        init();
    }

    public FansLoadingView(Context context, AttributeSet attr, int defstyle) {
        super(context,attr,defstyle);
        init();
    }

    private void init() {
        setBackgroundResource(R.drawable.fans_loading);
        checkVisibility(getVisibility());
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The angle grows by 8 each frame, 0, 8, … 360, then resets to 0, so one turn takes 46
        // frames, about 460 ms plus drawing time.
        if (mode == MODE_REFRESH) {
            if (mProgress >= mMaxProgress) {
                mProgress = 0;
            } else {
                mProgress = mProgress + 8;
            }
            setRotation(mProgress);
            if (!paused) {
                postInvalidateDelayed(10);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * 设置播放模式
     * @param Mode 播放模式，MODE_REFRESH 时开始旋转
     */
    public void setMode(int Mode) {
        // Entering MODE_REFRESH restarts from angle 0; clearing paused and invalidating starts the
        // onDraw loop again.
        this.mode = Mode;
        if (this.mode == MODE_REFRESH) {
            mProgress = 0;
            firstLoading = true;
        }
        this.paused = false;
        invalidate();
    }

    public void pause() {
        this.paused = true;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void setVisibility(int visibility) {
        // Runs after super so the mode follows the new state; INVISIBLE and GONE both pause.
        super.setVisibility(visibility);
        checkVisibility(visibility);
    }

    private void checkVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            setMode(MODE_REFRESH);
        } else {
            pause();
        }
    }
}
