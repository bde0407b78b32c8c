/*
 * Builds a fixed-height horizontal list row whose icon and label are created lazily on first
 * access. Each is inserted at an index that keeps the order icon, label, then a stretching spacer,
 * whichever getter is called first.
 */
package com.beldanex.kui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

public class ListBasicItemView extends LinearLayout {

    private TextView textView;
    private TextView detailTextView;
    private ImageView imageView;
    private View rightView;

    private boolean showsDisclosureIndicator;

    public ListBasicItemView(Context context) {
        super(context);
        commonInit();
    }

    /**
     * The row matches the parent's width, is 60dp tall and has 15dp of horizontal padding and none
     * vertically.
     */
    private void commonInit(){
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,KUI.DP(60));
        lp.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(lp);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(KUI.DP(15),0,KUI.DP(15),0);
    }

    public ImageView getImageView() {
        if(imageView == null){
            // Children are built from KUI's stored context, so KUI.init must have run before this
            // getter is called.
            imageView = new ImageView(KUI.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(KUI.DP(20),KUI.DP(20));
            lp.rightMargin = KUI.DP(10);
            imageView.setLayoutParams(lp );
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // the image always sits in front of the text
            addView(imageView,0);
        }
        return imageView;
    }

    /**
     * The label goes after the icon if there is one. A zero-width Space with weight 1 then takes
     * the remaining width and pushes anything added later to the right edge. Example: with an icon
     * the children become icon 0, label 1, space 2; without one they become label 0 and space 1,
     * and a later icon call still inserts at 0.
     */
    public TextView getTextView() {
        if(textView == null){
            textView = new TextView(KUI.getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            addView(textView,imageView==null?0:1);

            Space space = new Space(KUI.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,-1);
            lp.weight = 1;
            space.setLayoutParams(lp);
            addView(space,imageView==null?1:2);
        }
        return textView;
    }
}
