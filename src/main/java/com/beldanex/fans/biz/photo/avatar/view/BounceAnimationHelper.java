/*
 * Animates a bounce-back correction for two rectangles: a containee that must stay covered by a
 * container, with the moving one held within scale limits. adjustContainer and adjustContainee
 * copy the caller's rects and matrix, clamp the scale through adjustScale, then measure the
 * uncovered gap with adjustY and adjustX. If anything is off, start runs a 100 ms integer animator
 * from 0 to 10. Each frame's progress becomes an incremental translation and a multiplicative
 * scale factor sent to a BounceUpdateListener, so the listener applies small deltas rather than
 * absolute values. One animator and one set of scratch fields are shared, so each start cancels
 * the running bounce.
 */
package com.beldanex.fans.biz.photo.avatar.view;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.beldanex.fans.biz.photo.avatar.common.ReflectUtils;

public class BounceAnimationHelper {

    private static final String sTag = "BounceAnimationHelper";
    /**
     * Number of integer units the animator counts through; the total correction is split into this
     * many equal parts.
     */
    private static final int sStep = 10;

    /**
     * Per-unit translation and scale factor set by start; the update listener scales them by how
     * many units passed since the last frame.
     */
    private float mDeltaXStep;
    private float mDeltaYStep;
    private float mScaleBackStep;
    /**
     * Buffer that getScale fills with the nine matrix values, reused on every call.
     */
    private final float[] mTmpMatrixArray =  new float[9];
    private int mLastPercent = 0;
    private BounceUpdateListener mListener;
    private final ValueAnimator.AnimatorUpdateListener mUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (null == mListener) {
                return;
            }
            Integer percent = (Integer) animation.getAnimatedValue();
            if (null == percent) {
                return;
            }
            int p = percent;
            // Frames can skip values, so the change since the last reported value is used: going
            // from 3 to 6 gives step 3, passing 3 × mDeltaXStep and mScaleBackStep cubed. Over a
            // full run the steps add to 10, so the totals equal the deltas and scale given to
            // start.
            int step = p - mLastPercent;
            mLastPercent = percent;
            mListener.onUpdate(step * mDeltaXStep, step * mDeltaYStep, (float)Math.pow(mScaleBackStep, step));
        }
    };


    /**
     * Scratch copies of the caller's rects and matrices, so corrections are computed without
     * altering the objects passed in.
     */
    private final RectF mContainer = new RectF();
    private final Matrix mContainerMatrix = new Matrix();
    private final RectF mContainee = new RectF();
    private final Matrix mContaineeMatrix = new Matrix();

    private final ValueAnimator mPercentAnimator = ValueAnimator.ofInt(0, sStep);

    public BounceAnimationHelper() {
        mPercentAnimator.setDuration(100);
        mPercentAnimator.setRepeatCount(0);
        initAnimator();
    }

    // Makes sure the animator duration scale is not zero, otherwise the bounce would jump to its end.
    private void initAnimator(){
        String className = ValueAnimator.class.getName();
        // Reads the static, process-wide duration scale by reflection; a null result or 0 falls
        // back to 1, and any other value is written back unchanged.
        Float durationScale = (Float) ReflectUtils.invokeStaticMethod(className, "getDurationScale");
        if (durationScale == null || 0f == durationScale) {
            durationScale = 1f;
        }
        ReflectUtils.invokeStaticMethod(className, "setDurationScale", new Class[]{float.class}, new Object[]{durationScale});
    }

    public void start(float deltaX, float deltaY, float scaleback, BounceUpdateListener listener) {
        // stop clears the previous listener and resets mLastPercent to 0, so the first frame of
        // this run is measured from the start.
        stop();
        mDeltaXStep = deltaX / sStep;
        mDeltaYStep = deltaY / sStep;
        // Tenth root of the total scale, so ten units multiply back to it: scaleback 0.5 gives
        // about 0.933 per unit, and deltaX 30 gives 3 per unit.
        mScaleBackStep = (float) Math.pow(scaleback, 1f / sStep);
        mListener = listener;
        mPercentAnimator.addUpdateListener(mUpdateListener);
        mPercentAnimator.start();
    }

    public void stop() {
        mListener = null;
        // The animator is also rewound to play time 0, leaving it ready at value 0 for the next
        // start.
        mPercentAnimator.removeAllUpdateListeners();
        mPercentAnimator.cancel();
        mPercentAnimator.setCurrentPlayTime(0);
        mLastPercent = 0;
    }

    /**
     * Bounces the container back when its scale is out of the adjuster's limits
     * or it no longer covers the containee; otherwise nothing is animated.
     * @param containerMatrix containerMatrix should be Matrix ONLY!
     */
    public void adjustContainer(RectF container, RectF containee, Matrix containerMatrix,
            PointF pivot, RectAdjuter adjuter, BounceUpdateListener updateListener) {
        mContainer.set(container);
        mContainee.set(containee);
        mContainerMatrix.set(containerMatrix);
        // The scale is corrected first; adjustScale hands mContainer and the corrected matrix to
        // the adjuster's update, and adjustY and adjustX then read mContainer, so the gap is
        // measured on whatever the adjuster left in it.
        float scaleback = adjustScale(mContainer, mContainerMatrix, pivot, adjuter);
        boolean scaleChanged = 1.0f != scaleback;
        float deltaY = adjustY();
        float deltaX = adjustX();
        boolean xyChanged = 0.0f != deltaX || 0.0f != deltaY;
        if (scaleChanged | xyChanged) {
            start(deltaX, deltaY, scaleback, updateListener);
        }
    }

    public void adjustContainee(RectF container, RectF containee, Matrix containeeMatrix, PointF pivot,
        RectAdjuter adjuter, BounceUpdateListener updateListener) {

        mContainer.set(container);
        mContainee.set(containee);
        mContaineeMatrix.set(containeeMatrix);
        // adjust scale
        float scaleback = adjustScale(mContainee, mContaineeMatrix, pivot, adjuter);
        boolean scaleChanged = 1.0f != scaleback;
        float deltaY = adjustY();
        float deltaX = adjustX();
        boolean xyChanged = 0.0f != deltaX || 0.0f != deltaY;
        if (scaleChanged | xyChanged) {
            // The containee is what moves here, so the gap is negated: if it sticks out 20 past
            // the container's right edge, it is moved by −20.
            start(-deltaX, -deltaY, scaleback, updateListener);
        }
    }

    private float adjustX() {
        float delta;
        // A negative left gap means the container starts right of the containee and is returned as
        // is. Otherwise the right edges decide: container [−20, 80] around containee [0, 100]
        // gives 20, and a container covering both sides gives 0.
        delta = mContainee.left - mContainer.left;
        if (delta >= 0) {
            delta = mContainee.right - mContainer.right;
            if (delta >= 0) {
                return delta;
            }
            return 0f;
        }
        return delta;
    }

    private float adjustY() {
        float delta;
        // Same rule as adjustX, applied to the vertical edges.
        delta = mContainee.top - mContainer.top;
        if (delta >= 0) {
            delta = mContainee.bottom - mContainer.bottom;
            if (delta >= 0) {
                return delta;
            }
            return 0f;
        }
        return delta;
    }

    private float adjustScale(RectF container, Matrix containerMatrix, PointF pivot, RectAdjuter adjuter) {
        float scale = getScale(containerMatrix);
        float scaleback;
        // Clamps the current scale into [min, max] and returns the ratio needed to get there:
        // scale 3 with max 2 gives 2/3, which postScale applies around the pivot. A scale already
        // in range gives exactly 1 and leaves the matrix alone.
        if (scale > adjuter.getMaxScale()) {
            scaleback = adjuter.getMaxScale();
        } else if (scale < adjuter.getMinScale()) {
            scaleback = adjuter.getMinScale();
        } else {
            scaleback = scale;
        }
        scaleback = scaleback / scale;
        if (1.0f != scaleback) {
            LoggerFactory.getTraceLogger().debug(sTag, "onTouch scale wrong");
            containerMatrix.postScale(scaleback, scaleback, pivot.x, pivot.y);
        }
        // The adjuster is updated even when the scale was in range, so it always sees the copied
        // matrix before the gaps are measured.
        adjuter.update(container, containerMatrix);
        return scaleback;
    }

    public float getScale(Matrix matrix) {
        matrix.getValues(mTmpMatrixArray);
        float scalex = mTmpMatrixArray[Matrix.MSCALE_X];
        float skewy = mTmpMatrixArray[Matrix.MSKEW_Y];
        // Length of the matrix's first column, so rotation does not change the result: scale 2
        // rotated 90° has MSCALE_X 0 and MSKEW_Y 2, still giving 2.
        return (float) Math.sqrt(scalex * scalex + skewy * skewy);
    }

    /**
     * Supplies the scale limits and is handed the rect and matrix after the scale correction.
     */
    public interface RectAdjuter {
        float getMaxScale();
        float getMinScale();
        void update(RectF container, Matrix containerMatrix);
    }

    /**
     * Receives per-frame increments: a translation to add and a scale factor to multiply in.
     */
    public interface BounceUpdateListener {
        void onUpdate(float deltaX, float deltaY, float scale);
    }

}
