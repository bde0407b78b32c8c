/*
 * Mutable settings holder for one toast, read by ToastHelper; each setter returns this, so calls
 * can be chained. The defaults are no icon (-1), centred with zero offsets, duration 0 and no
 * text.
 */
package com.beldanex.fans.uiwidget.toast;

import android.view.Gravity;

public class ToastInfo {

    private int drawableRes;
    private int gravity;
    private int xOffset;
    private int yOffset;
    private String tips;
    private int mDuration;

    public ToastInfo() {
        // -1 fails ToastHelper's positive-id test, so a new instance shows the text-only layout
        // until setDrawableRes is given a real id.
        drawableRes = -1;
        // 0 is the value of Toast.LENGTH_SHORT, and ToastHelper passes it straight to setDuration.
        mDuration = 0;
        buildNormalStyle();
    }

    public ToastInfo setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToastInfo setXOffset(int xOffset) {
        this.xOffset = xOffset;
        return this;
    }

    public ToastInfo setYOffset(int yOffset) {
        this.yOffset = yOffset;
        return this;
    }

    public ToastInfo setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getTips() {
        return tips;
    }

    public ToastInfo setTips(String tips) {
        this.tips = tips;
        return this;
    }

    private void buildNormalStyle() {
        gravity = Gravity.CENTER;
        xOffset = 0;
        yOffset = 0;
    }

    public ToastInfo setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public int getDuration() {
        return mDuration;
    }
}
