/*
 * Draws an image view with a thin outlined circle on top of whatever the FansImageView superclass
 * draws, in every state. The 1dp stroke paint is built once in the constructor. The circle's
 * bounds are cached and rebuilt in onDraw only when the view width changes.
 */
package com.beldanex.fans.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.beldanex.fans.R;
import com.beldanex.fans.util.DimenUtil;

public class FixCircleImageView extends FansImageView {
    private int width = -1;
    private Paint mCircleShader;
    private RectF mCircleInfo;

    public FixCircleImageView(Context context) {
        this(context, null);
    }

    public FixCircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // The square is inset one stroke width from the left and top and sized from the width
        // only. For example, width 60 px and stroke 3 px give (3, 3, 57, 57); a view taller than
        // it is wide gets the circle in its top part.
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
