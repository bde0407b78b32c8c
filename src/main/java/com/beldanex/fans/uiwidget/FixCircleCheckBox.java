/*
 * Draws a checkbox whose unchecked state also shows a thin outlined circle over the normal
 * rendering, while the checked state shows only what the superclass draws. The 1dp stroke paint is
 * built once in the constructor. The circle's bounds are kept in a cached rectangle that onDraw
 * rebuilds only when the view's width changes.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.beldanex.fans.R;
import com.beldanex.fans.util.DimenUtil;

public class FixCircleCheckBox extends AppCompatCheckBox {
    private int width = -1;
    private Paint mCircleShader;
    private RectF mCircleInfo;

    public FixCircleCheckBox(Context context) {
        this(context, null);
    }

    public FixCircleCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixCircleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mCircleShader = new Paint();
        mCircleShader.setStrokeWidth(DimenUtil.dp2px(getContext(), 1.0F));
        mCircleShader.setAntiAlias(true);
        mCircleShader.setColor(getResources().getColor(R.color.zero_point_six_white));
        mCircleShader.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When checked, the outline is skipped and the bounds are not updated, so a width change
        // made while checked is only picked up at the next unchecked draw.
        if (isChecked()) {
            return;
        }
        // The bounds are a square derived from the width alone, inset by one stroke width on each
        // side; the height is ignored. For example, width 48 px and stroke 2 px give the rectangle
        // (2, 2, 46, 46).
        if (getWidth() != width) {
            width = getWidth();
            if (mCircleInfo == null) {
                mCircleInfo = new RectF();
            }
            mCircleInfo.left = mCircleShader.getStrokeWidth();
            mCircleInfo.top = mCircleInfo.left;
            mCircleInfo.right = width - mCircleShader.getStrokeWidth();
            mCircleInfo.bottom = mCircleInfo.right;
        }
        if (mCircleInfo != null && mCircleShader != null) {
            canvas.drawArc(mCircleInfo, 0, 360, false, mCircleShader);
        }
    }
}
