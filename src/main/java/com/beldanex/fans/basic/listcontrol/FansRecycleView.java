/*
 * RecyclerView subclass that passes each of the three standard view constructors straight to the
 * parent and adds no behaviour, so it can be created from code or XML.
 */
package com.beldanex.fans.basic.listcontrol;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class FansRecycleView extends RecyclerView {
    public FansRecycleView(Context context) {
        super(context);
    }

    public FansRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FansRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
