// Stand-in for the AntUI icon view: shows either an icon-font glyph (as text) or an image.
package com.alipay.mobile.antui.iconfont;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.mobile.antui.basic.AUImageView;

public class AUIconView extends FrameLayout {
    private final TextView iconText;
    private final AUImageView imageView;

    public AUIconView(Context context) {
        super(context);
        iconText = new TextView(context);
        iconText.setGravity(Gravity.CENTER);
        addView(iconText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView = new AUImageView(context);
        imageView.setVisibility(View.GONE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The glyph is set as plain text in the TextView's default typeface, as this stub loads no
     * icon font.
     */
    public void setIconfontUnicode(String unicode) {
        iconText.setText(unicode);
        iconText.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    public void setIconfontSize(float px) {
        iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setIconfontColor(int color) {
        iconText.setTextColor(color);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
        iconText.setVisibility(View.GONE);
    }

    public AUImageView getImageView() {
        return imageView;
    }

    public void setImageViewSize(int px) {
        LayoutParams params = (LayoutParams) imageView.getLayoutParams();
        params.width = px;
        params.height = px;
        imageView.setLayoutParams(params);
    }
}
