/*
 * Turns an image view slowly and lets it pause at its current angle and then resume from there. A
 * RotateAnimation subclass stores the latest animated angle in interpolatedAngle. Pausing adds
 * that angle to currentAngle, and onDraw rotates the canvas by currentAngle about the measured
 * center, so the image stays where it stopped. A new start runs a fresh turn from 0 to 360 degrees
 * on top of that stored offset, and stopping sets the offset back to zero.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import java.util.concurrent.TimeUnit;

public class FansRotateImageView extends FansImageView{

    private boolean isRotating = false;
    private CustomizedRotateAnimation rotateAnimation;
    /**
     * Angle reached in the running cycle, between 0 and 360 degrees, written by the animation on
     * each frame.
     */
    private float interpolatedAngle;
    /**
     * Offset from earlier pauses that onDraw applies to every frame.
     */
    private float currentAngle;
    private int viewHeight;
    private int viewWidth;

    public FansRotateImageView(Context context) {
        super(context);
        init();
    }

    public FansRotateImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init(){
        isRotating = false;
        interpolatedAngle = 0;
        currentAngle = 0;
        viewHeight = 0;
        viewWidth = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is rotated before the image is drawn so that the stored offset applies to it;
        // the center comes from the size recorded in onMeasure.
        canvas.rotate(currentAngle, viewWidth / 2f, viewHeight / 2f);
        super.onDraw(canvas);
    }

    public void startRotate(){
        if(!isRotating){
            // One full turn every 12 seconds, which is 30 degrees per second, repeated without
            // end.
            rotateAnimation = new CustomizedRotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // 设置动画一次执行时长
            rotateAnimation.setDuration(TimeUnit.SECONDS.toMillis(12));
            // 设置动画匀速运动
            rotateAnimation.setInterpolator(new LinearInterpolator());
            // 设置动画一直重复执行
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            startAnimation(rotateAnimation);
            isRotating = true;
        }
    }

    public void pauseRotate(){
        if(isRotating) {
            // For example, a pause 3 seconds into a cycle gives an interpolatedTime of 0.25, which
            // adds 90 degrees to the offset.
            currentAngle += interpolatedAngle;
            // 停止Imageview旋转动画
            rotateAnimation.cancel();
            invalidate();
            isRotating = false;
        }
    }

    public void stopRotate(){
        // Unlike a pause, stopping drops the stored offset, so the image returns to its upright
        // position.
        currentAngle = 0f;
        clearAnimation();
        isRotating = false;
        invalidate();
    }


    /**
     * Declared as an inner class so that it can write interpolatedAngle on the enclosing view.
     */
    public class CustomizedRotateAnimation extends RotateAnimation{

        public CustomizedRotateAnimation(float fromDegrees, float toDegrees, int pivotXType,
                                         float pivotXValue, int pivotYType, float pivotYValue) {
            super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            interpolatedAngle = 360f * interpolatedTime;
        }
    }
}
