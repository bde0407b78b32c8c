/*
 * Preview dialog shown as a full-width bottom sheet. onCreate picks a no-title style, and
 * initViews only sizes and pins the window, with no content wiring.
 */
package com.beldanex.fans.uiwidget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.beldanex.fans.R;

/**
 * 图片预览框
 */
public class FansPicPreviewDialog extends FansDialog {

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.StandardShareDialog);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fans_pic_preview_layout;
    }

    /**
     * Width matches the parent, height wraps the layout, and gravity pins the window to the
     * bottom. getDialog is available because this runs from onCreateView.
     */
    @Override
    protected void initViews(View contentView) {
        if (contentView != null) {
            mContext = contentView.getContext();
        }
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

    }

    @Override
    protected void bindUIEvent() {

    }

    @Override
    protected void bindUTData() {

    }

}
