/*
 * Base dialog for the AR HUD: a square window near the bottom of the screen with a close control,
 * into which subclasses put the item's content. Before showing, callers set the item with setData
 * and a dismiss callback with setOnDismissListener. Subclasses override initViews, call super
 * first, and then read collectionItem and hudWidth. Dismissing, by the close control or by
 * cancelling, runs the stored callback and logs a click.
 */
package com.beldanex.fans.biz.argallery.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.beldanex.fans.R;
import com.beldanex.fans.basic.util.ScreenUtils;
import com.beldanex.kui.DensityUtils;
import com.beldanex.fans.biz.argallery.ui.CollectionItem;
import com.beldanex.fans.foundation.logger.SpmManager;
import com.beldanex.fans.uiwidget.dialog.FansDialog;

public class HUDDialog extends FansDialog implements View.OnClickListener {

    private ImageView bgIv;
    private RelativeLayout closeRl;
    private ImageView resetIv;
    protected CollectionItem collectionItem;
    private Context mContext;
    private DialogInterface.OnDismissListener onDismissListener;
    protected int hudWidth;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.HUDStyle);

        SpmManager.expose(this, "a2811.b44752.c110309");
        SpmManager.expose(this, "a2811.b44752.c110309.d228303");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.hud_layout;
    }

    @Override
    protected void initViews(View mainView) {
        if (mainView != null) {
            this.mContext = mainView.getContext();
        }
        setCancelable(true);

        // The side is the shorter screen edge minus 40dp, so the square fits in both portrait and
        // landscape. On a 1080 by 2340 pixel screen where 40dp is 120 pixels, hudWidth is 960.
        hudWidth = Math.min(ScreenUtils.getScreenHeight(mContext), ScreenUtils.getScreenWidth(mContext)) - DensityUtils.dp2px(40);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = hudWidth;
        lp.height = hudWidth;
        lp.gravity = Gravity.BOTTOM;
        // With bottom gravity, y lifts the window 80dp above the bottom edge.
        lp.y = DensityUtils.dp2px(80);

        window.setAttributes(lp);

        bgIv = mainView.findViewById(R.id.hud_bg_iv);
        closeRl = mainView.findViewById(R.id.hud_close_rl);
        resetIv = mainView.findViewById(R.id.hud_reset_iv);
    }

    /**
     * Holds one listener, called from onDismiss rather than registered on the Dialog; a later call
     * replaces the earlier listener.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setData(CollectionItem item) {
        this.collectionItem = item;
    }

    @Override
    protected void bindUTData() {

    }

    @Override
    protected void bindUIEvent() {
        closeRl.setOnClickListener(this);
        resetIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hud_close_rl) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.onDismissListener != null) {
            this.onDismissListener.onDismiss(dialog);
        }
        SpmManager.click(this, "a2811.b44752.c110309.d228303");
    }
}
