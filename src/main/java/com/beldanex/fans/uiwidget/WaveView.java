/*
 * Draws a ripple of concentric circles at the view's centre. Each circle grows from the initial
 * radius to the maximum radius over mDuration milliseconds while it fades out. start() runs
 * mCreateCircle, which adds a circle and reposts itself every mSpeed milliseconds while the ripple
 * is running. onDraw paints the live circles, removes the expired ones, and schedules another
 * frame every 10 ms for as long as any circles remain. stop() lets the existing circles finish,
 * whereas stopImmediately() removes them at once.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    private float mInitialRadius;
    private float mMaxRadius;
    private boolean mMaxRadiusSet;
    /**
     * Unless setMaxRadius is called, the maximum radius is this fraction of half the smaller side.
     * A 200x300 view gives 200 * 0.85 / 2 = 85.
     */
    private float mMaxRadiusRate = 0.85f;

    private long mDuration = 2000;
    /**
     * The interval in milliseconds between new circles, also enforced by newCircle as the minimum
     * gap between creations.
     */
    private int mSpeed = 500;
    private List<Circle> mCircleList = new ArrayList<>();
    private long mLastCreateTime;

    private boolean mIsRunning;
    private Interpolator mInterpolator = new LinearInterpolator();
    private Paint mPaint;
    private Context mContext;

    private Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while running, so stop() ends the chain when the
            // pending post next fires.
            if (mIsRunning) {
                newCircle();
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mContext = context;
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mContext = context;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!mMaxRadiusSet) {
            // The rate is applied only here, so a later setMaxRadiusRate call takes effect only at
            // the next size change.
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2.0f;
        }
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.mMaxRadiusRate = maxRadiusRate;
    }

    public void setColor(int colorId) {
        if (mContext != null && mPaint != null) {
            mPaint.setColor(ContextCompat.getColor(mContext, colorId));
        }
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // The first circle is created at once rather than after a delay.
            mCreateCircle.run();
        }
    }

    public void stop() {
        // The pending callback is not removed: it finds the flag false and does not repost.
        // Circles already on screen keep expanding until they expire.
        mIsRunning = false;
    }

    public void stopImmediately() {
        mIsRunning = false;
        mCircleList.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Circle> iterator = mCircleList.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();

            float radius = circle.getCurrentRadius();
            // The same clock as getCurrentRadius decides expiry, so a circle is removed once its
            // elapsed time reaches mDuration.
            if (System.currentTimeMillis() - circle.mCreateTime < mDuration) {
                mPaint.setAlpha(circle.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, mPaint);
            } else {
                iterator.remove();
            }
        }
        if (mCircleList.size() > 0) {
            // The 10 ms redraw loop ends by itself once the list is empty.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float initialRadius) {
        this.mInitialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.mMaxRadius = maxRadius;
        mMaxRadiusSet = true;
    }

    public void setSpeed(int speed) {
        this.mSpeed = speed;
    }

    private class Circle {

        private long mCreateTime = System.currentTimeMillis();

        int getAlpha() {
            // The alpha follows how far the radius has travelled, passed through the interpolator.
            // With the linear default, a circle halfway out gives 255 - 0.5 * 255 = 127.5, which
            // truncates to 127.
            float percent = (getCurrentRadius() - mInitialRadius) / (mMaxRadius - mInitialRadius);
            return (int) (255 - (mInterpolator.getInterpolation(percent) * 255));
        }

        float getCurrentRadius() {
            // The elapsed fraction of the duration drives the radius. For example, 500 ms into
            // 2000 ms gives 0.25, and with a radius going from 10 to 85 that yields 10 + 0.25 * 75
            // = 28.75.
            float percent = (System.currentTimeMillis() - mCreateTime) * 1.0f / mDuration;

            return mInitialRadius + mInterpolator.getInterpolation(percent) * (mMaxRadius - mInitialRadius);
        }
    }

    private void newCircle() {
        long time = System.currentTimeMillis();
        // This gap check drops circles requested within mSpeed of the last one, which covers a
        // start() issued while an older post is still pending.
        if (time - mLastCreateTime < mSpeed) {
            return;
        }
        Circle circle = new Circle();
        mCircleList.add(circle);
        invalidate();
        mLastCreateTime = time;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        // Passing null falls back to linear interpolation, so the drawing code can always call
        // mInterpolator.
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }
}
